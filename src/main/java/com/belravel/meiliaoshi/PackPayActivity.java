/*
 * Lets the user pay for a pack order through one of two payment providers and reacts to the
 * outcome. onCreate reads the pack and order details from the launching Intent, shows the name,
 * times and price, and wires two checkboxes that clear each other. Tapping pay disables the button
 * and posts the order id, customer id and a pay type to the server, whose JSON reply is parsed
 * with Gson into provider settings. The Alipay path runs PayTask on a worker thread and hands its
 * raw result to mHandler, which on success reports back to the server and opens PayOk. The WeChat
 * path sends a PayReq and re-enables the button after four seconds.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.alipay.PayResult;
import com.belravel.meiliaoshi.domain.AlipayData;
import com.belravel.meiliaoshi.domain.WeiXinPayData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class PackPayActivity extends Activity {
	private String dataOfPackName;
	private String dataOfPackPrice;
	private String dataOfPackTimes;
	private String dataOfPackId;
	/**
	 * Sent as orderPackId to every server request here; it stays null if the Intent has no
	 * orderPackId extra.
	 */
	private String dataOfPackOrderId;
	private TextView packName;
	private TextView packTime;
	private TextView packPrice;
	private CheckBox alipay;
	private CheckBox weixinpay;
	private Button pay;
	/**
	 * Public and static, so any code can reach it; it is set to the latest instance in onCreate
	 * and is not cleared anywhere in this class.
	 */
	public static PackPayActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_pack_pay);
		 instance = this;
		 Intent intent = getIntent();
		 dataOfPackId = intent.getStringExtra("packId");
		 dataOfPackName = intent.getStringExtra("packName");
		 dataOfPackPrice = intent.getStringExtra("packPrice");
		 dataOfPackTimes = intent.getStringExtra("packTimes");
		 dataOfPackOrderId = intent.getStringExtra("orderPackId");
		 Button back = (Button) findViewById(R.id.back);
		 back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 packName = (TextView) findViewById(R.id.pack_name);
		 packName.setText(dataOfPackName);
		 
		 packTime = (TextView) findViewById(R.id.pack_times);
		 // The unit suffix is appended directly, so a missing extra shows as "null次" by Java
		 // string concatenation.
		 packTime.setText(dataOfPackTimes+"次");
		 
		 packPrice = (TextView) findViewById(R.id.pack_price);
		 packPrice.setText(dataOfPackPrice+"元");//拼上元
		 
		 
		 alipay = (CheckBox) findViewById(R.id.pack_alipay);
		 weixinpay = (CheckBox) findViewById(R.id.pack_weixinpay);
		 RelativeLayout taocanzhifukuang = (RelativeLayout) findViewById(R.id.taocanzhifubaobaokuang);
		 // Tapping the whole row toggles the checkbox, and checking it this way still fires the
		 // change listener below, which unchecks the other box.
		 taocanzhifukuang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(alipay.isChecked()){
					alipay.setChecked(false);
				}else{
					alipay.setChecked(true);
				}
			}
		});
		 
		 RelativeLayout taocanweixinkuang = (RelativeLayout) findViewById(R.id.taocanweixinkuang);
		 taocanweixinkuang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(weixinpay.isChecked()){
					weixinpay.setChecked(false);
				}else{
					weixinpay.setChecked(true);
				}
			}
		});
		 // This is set before the change listener is attached, so the initial check does not run
		 // the listener.
		 alipay.setChecked(true);
		 // Each listener only clears the other box when its own box becomes checked. Unchecking
		 // never checks the other, so both boxes can end up unchecked, and the pay handler answers
		 // that case with a toast.
		 alipay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked == true){
						weixinpay.setChecked(false);
					}
				} 
			});
			
			weixinpay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked == true){
						alipay.setChecked(false);
					}
					
				}
			});
		 pay = (Button) findViewById(R.id.pack_pay);
		 pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alipay is tested first, though the listeners keep at most one box checked
				// anyway. The button is made unclickable before the request, so further taps are
				// ignored while the payment is being set up.
				if(alipay.isChecked()){
					 pay.setText("支付界面打开中");
					 pay.setClickable(false);
					getDataFromSeverThenPayByAlipay();
				}else if(weixinpay.isChecked()){
					 pay.setText("支付界面打开中");
					 pay.setClickable(false);
					getDataFromSeverThenPayByWeixin();
				}else{
					Toast.makeText(PackPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		 		 
	}
	
	/**
	 * 告诉服务器支付宝支付成功
	 */
	protected void payAlipayOkCallServer() {
		// Both token and customerId default to "-1" here, while the two fetch methods default
		// customerId to "0".
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String token = sp.getString("token", "-1");// 获取token值
		String userId = sp.getString("customerId", "-1");

		// Body parameters go into a RequestParamsSecret built from the token, and only what
		// getSecretParams() returns is sent.
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("orderPackId", dataOfPackOrderId);
		params.addBodyParameter("customerId", userId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.pack-pay.example/ml-api/customer/pay/plat-pay-success-pack",
				params.getSecretParams(), new RequestCallBack<String>() {

					// Both callbacks are empty, so this report never changes the UI; the handler
					// that calls it has already started PayOk.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}
	/**
	 * Requests WeChat payment parameters for the order with payType "2" and, when the reply's
	 * resCode is "100", passes them to the WeChat SDK.
	 */
	protected void getDataFromSeverThenPayByWeixin() {
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String customerId = sp.getString("customerId", "0");
		String token = sp.getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("payType", "2");// 选择支付类型
		params.addBodyParameter("orderPackId", dataOfPackOrderId);
		// The order id and the "yes" flag are written to the config preferences before the request
		// is sent; commit() writes them synchronously.
		Editor edit = sp.edit();
		edit.putString("OrderPackId", dataOfPackOrderId);
		edit.putString("isPackPay", "yes");
		edit.commit();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.pack-pay.example/ml-api/customer/pay/get-pay-config-pack",
				params.getSecretParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							WeiXinPayData weiXinPayData = gson.fromJson(
									responseInfo.result, WeiXinPayData.class);
							if (weiXinPayData.resCode.equals("100")) {
								// The SDK object is registered with the app id from the reply, and
								// every PayReq field is copied from the reply's data block except
								// packageValue, which is a fixed literal.
								final IWXAPI msgApi = WXAPIFactory
										.createWXAPI(PackPayActivity.this,
												null);
								msgApi.registerApp(weiXinPayData.data.appid);
								final PayReq request = new PayReq();
								request.appId = weiXinPayData.data.appid;
								request.partnerId= weiXinPayData.data.partnerid;
								request.prepayId= weiXinPayData.data.prepayid;
								request.packageValue = "Sign=WXPay";
								request.nonceStr= weiXinPayData.data.noncestr;
								request.timeStamp= weiXinPayData.data.timestamp;
								request.sign=weiXinPayData.data.sign;
								msgApi.sendReq(request);
								//微信支付信息一发出，4s后恢复支付按钮
								pay.postDelayed(new Runnable() {
									@Override
									public void run() {
										pay.setClickable(true);
										pay.setText("确认支付");
									}
								}, 4000);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Restores the button and tells the user the network request failed.
						pay.setText("确认付款");
						pay.setClickable(true);
						Toast.makeText(PackPayActivity.this, "网络错误，无法完成支付", Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
		
	}
		/**
		 * Sends the same request as the WeChat path but with payType "1"; the reply's configString
		 * is passed unchanged to PayTask.pay.
		 */
		protected void getDataFromSeverThenPayByAlipay() {
			SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String customerId = sp.getString("customerId", "0");
		String token = sp.getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("payType", "1");// 选择支付类型
		params.addBodyParameter("orderPackId", dataOfPackOrderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.pack-pay.example/ml-api/customer/pay/get-pay-config-pack",
				params.getSecretParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							final AlipayData alipayData = gson.fromJson(
									responseInfo.result, AlipayData.class);
							if (alipayData.resCode.equals("100")) {
								final String alipayString = alipayData.data.configString;
								// PayTask.pay blocks until the Alipay flow ends, so it runs on a
								// new thread. Its result string comes back through mHandler
								// because views may only be updated on the main thread.
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										PayTask alipay = new PayTask(
												PackPayActivity.this);// 支付宝
										String result = alipay.pay(alipayString);
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;// 支付完成标签
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								Toast.makeText(PackPayActivity.this, "支付失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		System.out.println("支付宝");
	}
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw Alipay result string in obj, and
	 * SDK_CHECK_FLAG shows obj in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
		private static final int SDK_CHECK_FLAG = 2;
		/**
		 * The no-argument Handler binds to the looper of the thread that creates the activity, the
		 * main thread, so handleMessage runs there.
		 */
		private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string, and only resultStatus decides which branch
				// runs.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String result = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success it reports to the server, opens PayOk and finishes. The break
					// leaves before the button reset below because the screen is closing.
					payAlipayOkCallServer();
					Intent intent = new Intent(PackPayActivity.this,
							PayOk.class);
					startActivity(intent);
					finish();
					break;
				} else if(TextUtils.equals(resultStatus, "8000")){
					// For "8000" the dialog's button finishes the activity. For any other status
					// the dialog's button only dismisses it, leaving the user on this screen.
					new AlertDialog.Builder(PackPayActivity.this)
					.setTitle("提示")
					.setMessage(
							"支付结果确认中")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
								

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				}else {
					new AlertDialog.Builder(PackPayActivity.this)
					.setTitle("提示")
					.setMessage(
							"支付失败")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
				}
				// Reached for every status except "9000", so the pay button is enabled again after
				// a pending or failed result.
				pay.setClickable(true);
				pay.setText("确认付款");
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PackPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		}
		};
		@Override
		public void onResume() {
		super.onResume();
			MobclickAgent.onResume(PackPayActivity.this); // 统计页面
		}
		
		public void onPause() {
		super.onPause();
			MobclickAgent.onPause(PackPayActivity.this);
		}
}
