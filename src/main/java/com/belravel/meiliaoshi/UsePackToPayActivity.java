/*
 * Shows one order's details and lets the customer pay for it from a package. onCreate reads the
 * required orderId extra, binds the views and immediately requests the order detail. The pay
 * button posts orderId and customerId through RequestParamsSecret built from the saved token. On
 * result code "100" it reports success to a second endpoint without waiting for the reply, opens
 * PayOk and finishes. Any other pay code shows a retry toast and leaves the screen open, while a
 * failed detail request or a non-"100" detail result closes the screen.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.OrderDetailData;
import com.belravel.meiliaoshi.domain.UsePackToPayData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

public class UsePackToPayActivity extends Activity {

	private TextView orderNum;
	private TextView proName;
	private TextView proTime;
	private TextView proDev;
	private TextView appointTime;
	private TextView appointAddress;
	private TextView phoneNumber;
	private TextView totalPrice;
	/**
	 * Last parsed order-detail response, written only by getDataFromServer's callback.
	 */
	private OrderDetailData orderDetailData;
	private ImageView headPic;
	/**
	 * Key of the order being paid, sent in all three requests.
	 */
	private String orderId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_pack_to_pay);
		orderNum = (TextView) findViewById(R.id.orderNum);
		proName = (TextView) findViewById(R.id.tv_title);
		proTime = (TextView) findViewById(R.id.pro_time);
		proDev = (TextView) findViewById(R.id.pro_dev);
		appointTime = (TextView) findViewById(R.id.appoint_time);
		appointAddress = (TextView) findViewById(R.id.appoint_address);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		totalPrice = (TextView) findViewById(R.id.total_price);
		headPic = (ImageView) findViewById(R.id.iv_pic);
		// The launching intent must carry extras; getExtras() is dereferenced directly.
		orderId = getIntent().getExtras().getString("orderId");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		// The detail request starts before the pay button is wired, but the button needs only
		// orderId, so it works before the details arrive.
		getDataFromServer();// 从服务器获取数据
		Button usePackPay = (Button) findViewById(R.id.bt_pay);
		usePackPay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("config",
						Context.MODE_PRIVATE);
				// When config has no saved token or customerId, the literal "-1" is used for each.
				String token = sp.getString("token", "-1");
				String customerId = sp.getString("customerId", "-1");
				// The request is built from the token, and the parameters actually sent come from
				// getSecretParams().
				RequestParamsSecret params = new RequestParamsSecret(
						token);
				params.addBodyParameter("orderId", orderId);
				params.addBodyParameter("customerId", customerId);
				HttpUtils http = new HttpUtils();
				http.send(
						HttpRequest.HttpMethod.POST,
						"https://api.beauty-app.example/ml-api/customer/pay/use-pack-pay",
						params.getSecretParams(),
						new RequestCallBack<String>() {

							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo != null) {
									Gson gson = new Gson();
									UsePackToPayData usePackToPayData = gson
											.fromJson(
													responseInfo.result,
													UsePackToPayData.class);
									// Only the exact result code "100" counts as a successful
									// payment.
									if (usePackToPayData.resCode.equals("100")) {
										// The success report is sent without waiting for its
										// reply; navigation to PayOk proceeds at once.
										packPayOkCallServer();
										Intent intent = new Intent(
												UsePackToPayActivity.this,
												PayOk.class);
										startActivity(intent);
										finish();
									} else {
										Toast.makeText(
												UsePackToPayActivity.this,
												"支付失败，请重试", Toast.LENGTH_SHORT)
												.show();
									}

								}

							}

							public void onFailure(HttpException error,
									String msg) {
								error.printStackTrace();
							}
						});
			}
		});
	}

	/**
	 * @Title: packPayOkCallServer
	 * @Description: 使用套餐支付成功回传服务器
	 * @return void
	 */
	private void packPayOkCallServer() {
		// Plain RequestParams with only orderId; this call carries no token.
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://api.beauty-app.example/ml-api/customer/pay/client-pay-success",
				params,
				new RequestCallBack<String>() {

					// Both outcomes of the success report are ignored.
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * @Title: getDataFromServer
	 * @Description: 从服务器获取数据
	 * @return void
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.beauty-app.example/ml-api/customer/order/get-order-detail", params,
				new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							orderDetailData = gson.fromJson(
									responseInfo.result, OrderDetailData.class);
							// A parsed result with any code other than "100" shows a toast and
							// closes the screen; a null parse skips both branches.
							if (orderDetailData != null && !"100".equals(orderDetailData.resCode)) {
								Toast.makeText(UsePackToPayActivity.this, "网络错误，请稍候再试",
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
							if (orderDetailData != null) {
								// When the code is "100", data is read without a null check.
								orderNum.setText(orderDetailData.data.orderNum);
								proName.setText(orderDetailData.data.productName);
								// Appends the minutes suffix, so a timeConsume of 60 is shown as
								// "60分钟".
								proTime.setText(orderDetailData.data.timeConsume
										+ "分钟");
								proDev.setText(orderDetailData.data.deviceName);
								appointTime
										.setText(orderDetailData.data.appointTime);
								appointAddress
										.setText(orderDetailData.data.appointAddress);
								phoneNumber
										.setText(orderDetailData.data.customerMobile);
								totalPrice.setText(orderDetailData.data.shouldPay);
								// BitmapUtils loads the headPic URL asynchronously into the
								// ImageView.
								BitmapUtils bitmap = new BitmapUtils(
										UsePackToPayActivity.this);
								bitmap.display(headPic,
										orderDetailData.data.headPic);
							}
						}
					}

					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(UsePackToPayActivity.this, "网络错误，请稍候再试",
								Toast.LENGTH_SHORT).show();
						// A transport failure on the detail request closes the screen after the
						// toast.
						finish();
					}
				});
	}

	/**********************************友盟分析**********************************************/
	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume/onPause pair brackets this screen's session for Umeng
		// analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
