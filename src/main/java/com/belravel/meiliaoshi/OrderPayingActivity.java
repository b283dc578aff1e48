/*
 * Shows one order's details and lets the user pay it with either Alipay or WeChat Pay. onCreate
 * reads the order id from the launching intent and the customer id from the "config" preferences.
 * It wires the two payment checkboxes so at most one is ticked, then starts getDataFromServer,
 * whose response parseData stores in detailData and shows on screen. Paying first asks the server
 * for a pay configuration ("payType" "1" for Alipay, "2" for WeChat), then hands it to that SDK;
 * the Alipay result returns from a worker thread through mHandler, which on status "9000" notifies
 * the server and opens PayOk. The pay button is disabled while a payment is starting and
 * re-enabled on each failure path.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.alipay.PayResult;
import com.belravel.meiliaoshi.domain.AlipayData;
import com.belravel.meiliaoshi.domain.OrderDetailData;
import com.belravel.meiliaoshi.domain.WeiXinPayData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付页面
 */
public class OrderPayingActivity extends Activity {

	private ImageView headPic;
	private TextView orderNum;
	private TextView proName;
	private TextView proTime;
	private TextView proDev;
	private TextView appointTime;
	private TextView appointAddress;
	private TextView phoneNumber;
	private TextView totalPrice;
	private CheckBox rbAlipay;
	private Button btPay;
	/**
	 * Set once in onCreate and sent as "orderId" with every request this page makes.
	 */
	private String orderId;
	/**
	 * Stays null until parseData succeeds; the pay button refuses to start a payment while it is
	 * null.
	 */
	private OrderDetailData detailData;
	/**
	 * Read with default "0" here, while the other methods reread the same key with default "-1"
	 * into a local of the same name.
	 */
	private String customerId;
	private CheckBox weixinPay;
	/**
	 * Static handle to the live page, set in onCreate and cleared in onDestroy.
	 */
	public static OrderPayingActivity instance=null;
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_order_paying);
		instance=this;
		
		// Callers must start this activity with an "orderId" string extra, because getExtras() is
		// dereferenced directly.
		orderId = getIntent().getExtras().getString("orderId");
		
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		customerId = sp.getString("customerId", "0");

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		
		orderNum = (TextView) findViewById(R.id.orderNum);
		proName = (TextView) findViewById(R.id.tv_title);
		proTime = (TextView) findViewById(R.id.pro_time);
		proDev = (TextView) findViewById(R.id.pro_dev);
		appointTime = (TextView) findViewById(R.id.appoint_time);
		appointAddress = (TextView) findViewById(R.id.appoint_address);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		totalPrice = (TextView) findViewById(R.id.total_price);
		headPic = (ImageView) findViewById(R.id.iv_pic);
		rbAlipay = (CheckBox) findViewById(R.id.rb_alipay);
		// Alipay is preselected, so pressing pay straight after loading uses Alipay.
		rbAlipay.setChecked(true);
		btPay = (Button) findViewById(R.id.bt_pay);

		weixinPay = (CheckBox) findViewById(R.id.rb_weixinpay);
		RelativeLayout zhifubaokuang=(RelativeLayout)findViewById(R.id.zhifubaokuang);
		// Tapping anywhere on the row toggles its checkbox; the change listeners below then keep
		// the two choices exclusive.
		zhifubaokuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rbAlipay.isChecked()) {
					rbAlipay.setChecked(false);
				}else {
					rbAlipay.setChecked(true);
				}				
			}
		});
		
		RelativeLayout weixinzhifukuang=(RelativeLayout)findViewById(R.id.weixinzhifukuang);
		weixinzhifukuang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (weixinPay.isChecked()) {
					weixinPay.setChecked(false);
				}else {
					weixinPay.setChecked(true);
				}
			}
		});
		
		
		// Ticking one box clears the other, but unticking leaves the other alone, so both can end
		// unticked; the pay button answers that case with a toast.
		rbAlipay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					weixinPay.setChecked(false);
				}
			}
		});
		
		weixinPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbAlipay.setChecked(false);
				}
			}
		});
		

		// The request is asynchronous, so the pay listener below is attached before any order
		// detail can arrive.
		getDataFromServer();

		btPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailData != null) {
					if (rbAlipay.isChecked()) {
						// Disabling the button before the request blocks a second request; every
						// failure callback restores it.
						btPay.setClickable(false);
						btPay.setText("支付界面打开中...");
						getAlipayDataAndPay();
					} else if (weixinPay.isChecked()) {
						btPay.setClickable(false);
						btPay.setText("支付界面打开中...");
						getWeiXinPayDataAndPay();
					}else {
						Toast.makeText(OrderPayingActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					}
				} else {
					System.out.println("空指针");
				}
			}
			
			
		});
		
	}


	/**
	 * 支付成功后调用的方法
	 */
	protected void payOkCallServer() {
		// Fire-and-forget notice that the Alipay payment succeeded; both callbacks are empty, so a
		// failed request is not retried or reported. It is called only from mHandler on status
		// "9000".
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		String customerId = sp.getString("customerId", "-1");

		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("customerId", customerId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-app.example/ml-api/customer/pay/client-pay-success",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}


	/**
	 * 调用微信支付
	 */
	protected void getWeiXinPayDataAndPay() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		Editor edit = sp.edit();
		// Written with commit(), which is synchronous, so these keys already hold this order
		// before the request is sent, even if the request later fails.
		edit.putString("weixinpayOrderId", orderId);
		edit.putString("isPackPay","no");
		edit.commit();

		String token = sp.getString("token", "-1");

		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		// "payType" selects the channel: "2" here, "1" in getAlipayDataAndPay; the same endpoint
		// serves both.
		params.addBodyParameter("payType", "2");
		params.addBodyParameter("isExt", "0");
		params.addBodyParameter("orderId", orderId);

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-app.example/ml-api/customer/pay/get-pay-config",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							WeiXinPayData weiXinPayData = gson.fromJson(
									responseInfo.result, WeiXinPayData.class);

							// A resCode of "100" marks success, as in parseData; any other code
							// takes the toast branch.
							if (weiXinPayData.resCode.equals("100")) {
								
								IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderPayingActivity.this, null);
								// 将该app注册到微信
								msgApi.registerApp(weiXinPayData.data.appid);
								
								PayReq request = new PayReq();
								request.appId = weiXinPayData.data.appid;
								request.partnerId = weiXinPayData.data.partnerid;
								request.prepayId= weiXinPayData.data.prepayid;
								// The WeChat SDK expects the fixed package value "Sign=WXPay" for
								// app payments; the other fields are copied one-to-one from the
								// server reply.
								request.packageValue = "Sign=WXPay";
								request.nonceStr= weiXinPayData.data.noncestr;
								request.timeStamp= weiXinPayData.data.timestamp;
								request.sign= weiXinPayData.data.sign;
								// sendReq only hands the request to WeChat, and no result returns
								// to this page, so the button is simply re-enabled after 5000 ms
								// whatever happens.
								msgApi.sendReq(request);
								
								// 等待5s后恢复支付按钮
								btPay.postDelayed(new Runnable() {
									@Override
									public void run() {
										OrderPayingActivity.this.btPay.setClickable(true);
										OrderPayingActivity.this.btPay.setText("确认支付");
									}
								}, 5000);
							} else {
								Toast.makeText(OrderPayingActivity.this,
										"支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
								OrderPayingActivity.this.btPay.setClickable(true);
								OrderPayingActivity.this.btPay.setText("确认付款");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(OrderPayingActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT)
						.show();
						OrderPayingActivity.this.btPay.setClickable(true);
						OrderPayingActivity.this.btPay.setText("确认付款");
					}
				});
	}

	/**
	 * 调用支付宝支付
	 */
	protected void getAlipayDataAndPay() {
		String token = getSharedPreferences("config", MODE_PRIVATE).getString(
				"token", "-1");
		// Same request as the WeChat path except "payType" "1"; the customer id comes from the
		// field set in onCreate.
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("payType", "1");
		params.addBodyParameter("isExt", "0");
		params.addBodyParameter("orderId", orderId);

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-app.example/ml-api/customer/pay/get-pay-config",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							AlipayData alipayData = gson.fromJson(
									responseInfo.result, AlipayData.class);

							if (alipayData.resCode.equals("100")) {
								// The server-built config string is passed to PayTask.pay
								// unchanged.
								final String alipayString = alipayData.data.configString;
								// 调用支付宝支付
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// PayTask.pay blocks until the user leaves the Alipay
										// screen, so it runs on a new thread and posts the raw
										// result to mHandler, since views may only be touched on
										// the main thread.
										PayTask alipay = new PayTask(
												OrderPayingActivity.this);
										String result = alipay
												.pay(alipayString);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else {
								Toast.makeText(OrderPayingActivity.this,
										"支付失败,请稍候再试", Toast.LENGTH_SHORT).show();
								
								
								OrderPayingActivity.this.btPay.setClickable(true);
								OrderPayingActivity.this.btPay.setText("确认付款");
								
								
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(OrderPayingActivity.this, "支付失败,请稍候再试", Toast.LENGTH_SHORT)
						.show();
						
						OrderPayingActivity.this.btPay.setClickable(true);
						OrderPayingActivity.this.btPay.setText("确认付款");						
					}
				});
	}

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Handled in the switch below, but nothing on this page sends it.
	 */
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * update views and show dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw Alipay result string; only its status drives the
				// branches below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					
					// 调用服务器回调,告知服务器订单支付成功
					payOkCallServer();
					
					// PayOk opens straight after the server notice is sent, without waiting for
					// that request to finish.
					Intent intent=new Intent(OrderPayingActivity.this,PayOk.class);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// Status "8000" means the result is still pending; the dialog closes the
						// page when confirmed.
						new AlertDialog.Builder(OrderPayingActivity.this).setTitle("提示").setMessage("支付结果确认中")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();						
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						new AlertDialog.Builder(OrderPayingActivity.this)
						.setTitle("提示").setMessage("支付失败")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
						
					}
					// Runs for every status other than "9000", including "8000", since only the
					// success branch finishes the page at once.
					OrderPayingActivity.this.btPay.setClickable(true);
					OrderPayingActivity.this.btPay.setText("确认付款");
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object the message carries, concatenated after the prefix.
				Toast.makeText(OrderPayingActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 从服务器获取订单详情数据
	 */
	private void getDataFromServer() {

		// Reads its own token and customer id (default "-1") instead of the field set in onCreate.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		String customerId = sp.getString("customerId", "-1");

		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("customerId", customerId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-app.example/ml-api/customer/order/get-order-detail",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String rawData = responseInfo.result;
						// A null body skips parsing, so detailData stays null and the pay button
						// stays inert.
						if (rawData != null) {
							parseData(rawData);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(OrderPayingActivity.this, "解析订单详情错误", Toast.LENGTH_SHORT)
						.show();
						// Without order details there is nothing to pay, so a network failure
						// closes the page.
						finish();
					}
				});
	}

	/**
	 * 解析获取到的订单详情数据集
	 * 
	 * @param rawData
	 */
	protected void parseData(String rawData) {
		Gson gson = new Gson();
		detailData = gson.fromJson(rawData, OrderDetailData.class);
		// Only a parsed object whose resCode is not "100" closes the page; a null result skips
		// both blocks, leaving the views empty and payment blocked.
		if (detailData != null && !"100".equals(detailData.resCode)) {
			Toast.makeText(OrderPayingActivity.this, "解析订单详情错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (detailData != null) {
			orderNum.setText(detailData.data.orderNum);
			proName.setText(detailData.data.productName);
			// The duration gets a minutes suffix, so a timeConsume of 60 shows as "60分钟".
			proTime.setText(detailData.data.timeConsume + "分钟");
			proDev.setText(detailData.data.deviceName);
			appointTime.setText(detailData.data.appointTime);
			appointAddress.setText(detailData.data.appointAddress);
			phoneNumber.setText(detailData.data.customerMobile);
			// shouldPay is shown exactly as the server sent it, with no formatting.
			totalPrice.setText(detailData.data.shouldPay);

			// BitmapUtils fetches the image named by headPic and puts it into the view.
			BitmapUtils bitmap = new BitmapUtils(this);
			bitmap.display(headPic, detailData.data.headPic);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points at this page, so a newer instance is
		// not wiped by an older one being destroyed.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
