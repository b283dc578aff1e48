/*
 * Phone-number login by SMS code. Tapping getCode checks the number's length, locks the number
 * field, starts a 60-second TimeCount and posts the number to request a code; only a resCode of
 * "100" sets canChecked and enables the login button. Login posts the saved number and the typed
 * code; on "100" it stores customerId, token, the number and isLogging=true in the "config"
 * preferences, which HomeActivity reads, and finishes. inputPhoneNumber is captured when the code
 * is requested, so login uses that number.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.CustomData;
import com.belravel.meiliaoshi.domain.VerifyCode;
import com.umeng.analytics.MobclickAgent;

/**
 * 手机验证码登陆界面
 */
public class LoggingActivity extends Activity {
	private Button getCode, deletNumber, back,logging;
	/**
	 * Set from the trimmed field each time a code is requested; sent again as "mobile" at login.
	 */
	private String inputPhoneNumber;
	private EditText phoneNumber, code;
	/**
	 * Registering a click listener makes a view clickable again, so this flag, not
	 * setClickable(false), is what keeps login from running before a code was issued.
	 */
	private boolean canChecked;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logging);
		// 手机号
		phoneNumber = (EditText) findViewById(R.id.et_phone_number);
		deletNumber = (Button) findViewById(R.id.bt_delet_number);
		// 验证码
		code = (EditText) findViewById(R.id.et_code);
		//获取验证码
		getCode = (Button) findViewById(R.id.bt_get_code);
		//登陆
		logging = (Button) findViewById(R.id.bt_logging);
		//返回
		back=(Button) findViewById(R.id.back);
		canChecked = false;
		logging.setClickable(false);
		// Grey marks the login button as inactive; it turns to the accent color once a code
		// request succeeds.
		logging.setBackgroundColor(Color.rgb(99, 99, 99));
		//检验验证码是否正确并登陆
		logging.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While no code has been issued a tap does nothing and shows no message.
				if (canChecked) {
					if (TextUtils.isEmpty(code.getText().toString())) {
						Toast.makeText(LoggingActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					}else{
						String inputCode=code.getText().toString();
							//验证码由服务器校验
							 RequestParams params = new RequestParams();
							 params.addBodyParameter("mobile", inputPhoneNumber);
							 params.addBodyParameter("verifyCode", inputCode);
							HttpUtils http = new HttpUtils();
							http.send(HttpRequest.HttpMethod.POST,
									 "https://api.shop.example/ml-api/customer/account/login",
									params,
									new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											String rawCustomData = responseInfo.result;
											Gson gson = new Gson();
											CustomData UserData = gson.fromJson(rawCustomData, CustomData.class);
											// Any resCode other than "100", including a missing
											// one, clears the code field and keeps the screen open
											// for another try.
											if (!"100".equals(UserData.resCode)) {
												Toast.makeText(LoggingActivity.this, "输入码错误,请重新输入，或重新获取验证码", Toast.LENGTH_SHORT).show();
												code.setText("");
											}else{
												SharedPreferences sp = getSharedPreferences("config",
														Context.MODE_PRIVATE);
												Editor editor = sp.edit();
												editor.putString("customerId", UserData.data.customerId);
												editor.putString("token", UserData.data.token);
												editor.putString("inputPhoneNumber", inputPhoneNumber);
												editor.commit();
												//已登陆标记
												editor.putBoolean("isLogging", true);
												editor.commit();
												//关闭当前Activity
												Toast.makeText(LoggingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
												LoggingActivity.this.finish();
											}
										}
										
										@Override
										public void onFailure(HttpException error, String msg) {
											Toast.makeText(LoggingActivity.this, "登录失败，请稍候再试", Toast.LENGTH_SHORT).show();
											// A network failure closes the screen without setting
											// isLogging, so the caller still sees a logged-out
											// state.
											LoggingActivity.this.finish();
											
										}
										
									});
					}
				}
				
			}
		});
		
		//关闭当前Activity
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoggingActivity.this.finish();
			}
		});

		//删除输入的电话号码
		deletNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNumber.setText("");
			}
		});

		getCode.setBackgroundColor(Color.rgb(87, 221, 207));
		//监听获取验证码的点击事件
		getCode.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 获取输入电话号码
				inputPhoneNumber = phoneNumber.getText().toString().trim();
				// Only the length is checked: "12345678901" passes, while a 10-character entry
				// fails and the field is cleared.
				if (isMobileNumber(inputPhoneNumber)) {
					phoneNumber.setEnabled(false);
					// Runs 60000 ms with a tick every 1000 ms; the button and delete button stay
					// disabled until onFinish.
					TimeCount timer = new TimeCount(60000, 1000);
					timer.start();
					//发送请求，获取验证码
					RequestParams params = new RequestParams();
					params.addBodyParameter("mobile", inputPhoneNumber);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"https://api.shop.example/ml-api/customer/account/get-verify-code",
							params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String resulet =responseInfo.result;
									Gson gson = new Gson();
									VerifyCode code = gson.fromJson(resulet, VerifyCode.class);
									// This local code is the parsed response and hides the
									// EditText field of the same name inside this callback.
									if (!"100".equals(code.resCode)) {
										Toast.makeText(LoggingActivity.this, "获取失败请重新尝试", Toast.LENGTH_SHORT).show();
										return;
									}
									canChecked=true;
									//已获取到验证码就可以点击登陆
									logging.setClickable(true);
									logging.setBackgroundColor(Color.rgb(87, 221, 207));
								}
								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(LoggingActivity.this, "获取失败请重新尝试", Toast.LENGTH_SHORT).show();

								}
							});
					// Shown right after the request is sent, before any response arrives.
					Toast.makeText(LoggingActivity.this, "验证码已发出，请等待",Toast.LENGTH_SHORT).show();
				} else {
					phoneNumber.setText("");
					Toast.makeText(LoggingActivity.this, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	public boolean isMobileNumber(String mobiles) {
		if (mobiles.length() == 11) {
			return true;
		} else {
			return false;
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Re-enables both buttons and the number field so a new code can be requested for the same
		 * or a changed number.
		 */
		public void onFinish() {// 计时完毕时触发
			getCode.setText("重新验证");
			getCode.setClickable(true);
			deletNumber.setClickable(true);
			phoneNumber.setEnabled(true);
			getCode.setBackgroundColor(Color.rgb(87, 221, 207));
		}

		/**
		 * Integer division shows whole seconds left, e.g. 59800 ms gives "59秒". Clickability is
		 * reset on every tick so both buttons stay disabled throughout the countdown.
		 */
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode.setClickable(false);
			deletNumber.setClickable(false);
			getCode.setText(millisUntilFinished / 1000 + "秒");
			getCode.setBackgroundColor(Color.rgb(99, 99, 99));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}
}
