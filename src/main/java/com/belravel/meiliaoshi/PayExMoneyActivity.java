/*
 * Pays an order's extra charge through either Alipay or WeChat, chosen with two check boxes that
 * the listeners keep mutually exclusive. The pay button disables itself and posts customer id,
 * order id, a pay type and isExt=1 to the server's pay-config endpoint. For Alipay, the returned
 * config string goes to PayTask on a background thread, and its raw result is posted to mHandler,
 * which either notifies the server and opens PayOk or shows a dialog and finishes. For WeChat, the
 * order id and an isPackPay flag are written to preferences before the request, and the reply's
 * fields are packed into a PayReq and sent. The HTTP failure branches and the non-"100" reply
 * branches restore the button so the user can retry.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.alipay.PayResult;
import com.belravel.meiliaoshi.domain.AlipayData;
import com.belravel.meiliaoshi.domain.WeiXinPayData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class PayExMoneyActivity extends Activity {
	private CheckBox alipay,weixinpay;
	private TextView exPayLabel;
	private Button pay ;
	/**
	 * orderId and extPay come from the launching intent; customerId comes from the "config"
	 * preferences and is "0" when none is stored.
	 */
	private String orderId;
	private String customerId;
	private String extPay;
	
	 /**
	  * These are the Message.what values that mHandler switches on; with SDK_PAY_FLAG, obj carries
	  * the unparsed string returned by PayTask.pay.
	  */
	 private static final int SDK_PAY_FLAG = 1;

	 private static final int SDK_CHECK_FLAG = 2;
	 
	 
	 /**
		 * 支付宝客户端支付
		 */
		private Handler mHandler = new Handler() {
			// mHandler is built while the activity is constructed on the main thread, so this runs
			// there and can touch views and start activities even though the message was sent from
			// payThread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// The notification is asynchronous and its callbacks ignore the outcome,
						// so PayOk opens whether or not the server receives it.
						payOkCallServer();
						// 支付成功，跳转到结果界面
						Intent intent = new Intent(PayExMoneyActivity.this,PayOk.class);
						
						startActivity(intent);
						// Finishing here means that pressing back from PayOk does not land on this
						// payment screen again.
						PayExMoneyActivity.this.finish();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认,
						if (TextUtils.equals(resultStatus, "8000")) {
							new AlertDialog.Builder(PayExMoneyActivity.this).setTitle("提示")
									.setMessage("支付结果确认中").setPositiveButton("确定", new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											PayExMoneyActivity.this.finish();
										}
									}).show();
						} else {
							// 其他值判断为支付失败
							new AlertDialog.Builder(PayExMoneyActivity.this).setTitle("提示").setMessage("支付失败")
									.setPositiveButton("确定", new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											PayExMoneyActivity.this.finish();
										}
									}).show();
						}
						
						// The button is restored as soon as the dialog is shown, but the dialog's
						// only button finishes the activity.
						pay.setClickable(true);
						pay.setText("确认付款");

					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(PayExMoneyActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			};
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.activity_pay_ex_money);
		
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The default "0" differs from the "-1" that payOkCallServer falls back to for the same
		// key.
		customerId = sp.getString("customerId", "0");
		
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		extPay = intent.getStringExtra("extPay");
		
		exPayLabel = (TextView) findViewById(R.id.tv_ex_pay);
		// If the caller passed no extPay, the label reads 附加费：null元, because string concatenation
		// renders null as "null".
		exPayLabel.setText("附加费："+ extPay+"元");
		// 初始化视图组件
		alipay = (CheckBox) findViewById(R.id.ex_alipay);
		weixinpay = (CheckBox) findViewById(R.id.ex_weixinpay);
		
		// 支付宝
		alipay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						weixinpay.setChecked(false);
					}
				}
			});
		// 微信支付
		weixinpay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alipay.setChecked(false);
				}
			}
		});
		// This is set after both listeners are attached, so Alipay starts selected and its
		// listener also clears the WeChat box.
		alipay.setChecked(true);
		// 返回按钮
		Button back =  (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayExMoneyActivity.this.finish();
			}
		});
		pay = (Button)findViewById(R.id.bt_pay);
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 如果支付宝被选中
				if (alipay.isChecked()) {
					// Making the button unclickable until a callback restores it keeps repeated
					// taps from sending duplicate pay-config requests.
					pay.setClickable(false);// 设置按钮不可点击
					pay.setText("支付界面打开中");
					getDataThenUseAlipay();
				} else if (weixinpay.isChecked()) {
					pay.setClickable(false);
					pay.setText("支付界面打开中");
					getDataThenUseWeixinPay();
				}else {
					// This is reached only when the user has unchecked the selected box, leaving
					// neither method chosen.
					Toast.makeText(PayExMoneyActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
			}

			
		});
	}

	/*
	 * 调起微信支付
	 */
	protected void getDataThenUseWeixinPay() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 记下订单编号
		Editor edit = sp.edit();
		// commit() writes synchronously, so the order id and isPackPay="no" are stored before the
		// request is sent and before the WeChat app is opened.
		edit.putString("weixinpayOrderId", orderId);
		edit.putString("isPackPay", "no");
		edit.commit();

		// The token falls back to "-1" when none is stored; RequestParamsSecret receives it and
		// produces the params sent with the request.
		String token = sp.getString("token", "-1");
		final RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		// This uses the same endpoint as the Alipay path; only payType differs, "2" here and "1"
		// there.
		params.addBodyParameter("payType", "2");
		params.addBodyParameter("isExt", "1");
		params.addBodyParameter("orderId", orderId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/ml-api/customer/pay/get-pay-config",
				params.getSecretParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Gson gson = new Gson();
							WeiXinPayData weiXinPayData = gson.fromJson(response.result, WeiXinPayData.class);
							// All three server calls in this class that check a reply treat
							// resCode "100" as success; any other code shows the failure toast.
							if (weiXinPayData.resCode.equals("100")) {
								IWXAPI msgApi = WXAPIFactory.createWXAPI(PayExMoneyActivity.this, null);
								// 将该app注册到微信
								msgApi.registerApp(weiXinPayData.data.appid);
								PayReq request = new PayReq();
								request.appId = weiXinPayData.data.appid;
								request.partnerId = weiXinPayData.data.partnerid;
								request.prepayId = weiXinPayData.data.prepayid;
								request.packageValue = "Sign=WXPay";
								request.nonceStr = weiXinPayData.data.noncestr;
								request.timeStamp = weiXinPayData.data.timestamp;
								request.sign = weiXinPayData.data.sign;
								// sendReq hands the request to the WeChat app; this class does not
								// observe whether the payment succeeds.
								msgApi.sendReq(request);
								// The button reset and finish wait a fixed 5000 ms after sendReq,
								// posted so the main thread is not blocked meanwhile.
								pay.postDelayed(new Runnable() {
									@Override
									public void run() {
										pay.setClickable(true);
										pay.setText("确认支付");
										PayExMoneyActivity.this.finish();
									}
								}, 5000);
							} else {
								Toast.makeText(PayExMoneyActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
								pay.setClickable(true);
								pay.setText("确认付款");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PayExMoneyActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
						pay.setClickable(true);
						pay.setText("确认付款");
					}
				});

	}

	/*
	 * 告诉服务器支付已经完成
	 */
	protected void payOkCallServer() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		// This local customerId shadows the field and is read again from preferences, defaulting
		// to "-1" rather than "0".
		String customerId = sp.getString("customerId", "-1");

		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("customerId", customerId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/ml-api/customer/pay/client-pay-success",
				params.getSecretParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}
	/**
	 * 调取支付宝插件支付
	 */
	protected void getDataThenUseAlipay() {
		String token = getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("payType", "1");
		params.addBodyParameter("isExt", "1");
		params.addBodyParameter("orderId", orderId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/ml-api/customer/pay/get-pay-config",
				params.getSecretParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null) {
							Gson gson = new Gson();
							AlipayData alipayData = gson.fromJson(response.result, AlipayData.class);
							if (alipayData.resCode.equals("100")) {
								// The config string is passed to PayTask unchanged; the client
								// does not build or sign any order data itself.
								final String alipayString = alipayData.data.configString;
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										// PayTask.pay blocks until the Alipay flow returns, which
										// is why it runs on payThread instead of the main thread;
										// its result reaches the UI only through mHandler.
										PayTask alipay = new PayTask(PayExMoneyActivity.this);
										String result = alipay.pay(alipayString);
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();

							} else {
								Toast.makeText(PayExMoneyActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
								pay.setClickable(true);
								pay.setText("确认付款");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PayExMoneyActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
						pay.setClickable(true);
						pay.setText("确认付款");
					}
				});
	}
	@Override
	public void onResume(){
		super.onResume();
		// The analytics agent's resume and pause calls are paired across the lifecycle so it can
		// track this screen's sessions.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
