/*
 * Shows one order's details with a fee breakdown. The service fee and extra fee come from the
 * launching Intent, and their sum is shown with them. A status image and gray price text are
 * chosen from the order status string. onCreate binds views, wires the call and back buttons,
 * applies the status, then calls getDataFromServer, which sends a signed POST for the order
 * detail. On success parseData fills the remaining fields from the Gson result, wires the reorder
 * button and swaps the progress bar for the detail panel; on failure the screen closes after a
 * toast. onResume and onPause report each visit to the analytics agent.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.domain.OrderDetailData;
import com.belravel.meiliaoshi.utils.MD5;
import com.belravel.meiliaoshi.utils.RandomString;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class NewOrderPayExtActivity extends Activity {
	private TextView orderNum;
	private TextView proName;
	private TextView proTime;
	private TextView proDev;
	private TextView appointTime;
	private TextView appointAddress;
	private TextView phoneNumber;
	private ImageView headPic;
	private TextView totalPrice;
	private Button reOrder;
	private TextView totalPriceTextview;
	private TextView yuanTextview;
	private ImageView serviceStatus;
	private TextView tishi;
	private Button call;
	private TextView fuwufei;
	private TextView fujiafei;
	private TextView zongji;
	private ProgressBar pb;
	private LinearLayout dingdanDesc;

	/**
	 * Parsed server response; stays null until parseData runs after a successful reply.
	 */
	private OrderDetailData detailData;
	/**
	 * Product id taken from the response and read later by the reorder click handler.
	 */
	private String myProductId;
	/**
	 * 需要从getDataFromServer中向服务器提交请求的参数
	 */
	private String orderId;
	/**
	 * Status string from the Intent; picks which status image and gray state onCreate applies.
	 */
	private String orderStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_ext_new);

		/*
		 * 获取各种服务费用
		 */
		 fuwufei = (TextView) findViewById(R.id.new_item_fuwufei);
		 fujiafei= (TextView) findViewById(R.id.new_item_fujiafei);
		 zongji = (TextView) findViewById(R.id.new_item_zongji);

		pb = (ProgressBar) findViewById(R.id.dingdan_pb);
		dingdanDesc = (LinearLayout) findViewById(R.id.dingdan_desc);
		reOrder = (Button) findViewById(R.id.reOrder);
		serviceStatus = (ImageView) findViewById(R.id.service_status);
		orderNum = (TextView) findViewById(R.id.orderNum);
		proName = (TextView) findViewById(R.id.tv_title);
		proTime = (TextView) findViewById(R.id.pro_time);
		proDev = (TextView) findViewById(R.id.pro_dev);
		appointTime = (TextView) findViewById(R.id.appoint_time);
		appointAddress = (TextView) findViewById(R.id.appoint_address);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		headPic = (ImageView) findViewById(R.id.iv_pic);
		totalPriceTextview = (TextView) findViewById(R.id.total_price_textview);
		totalPrice = (TextView) findViewById(R.id.total_price);
		yuanTextview = (TextView) findViewById(R.id.yuantextview);
		tishi = (TextView) findViewById(R.id.tuikuanchenggong);
		call = (Button) findViewById(R.id.bt_call);
		// Dials the fixed number directly with ACTION_CALL rather than opening the dialer first.
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// All four extras are required. getExtras() is used without a null check, orderStatus is
		// compared with equals, and extPay and productPrice are parsed as floats below.
		orderId = getIntent().getExtras().getString("orderId");
		orderStatus = getIntent().getExtras().getString("orderStatus");
		String extPay = getIntent().getExtras().getString("extPay");
		String proPrice = getIntent().getExtras().getString("productPrice");
		/*
		 * 显示各项费用
		 */
		fuwufei.setText(proPrice);
		fujiafei.setText(extPay);
		// Sums the two fees as floats. For example "100" and "20.5" give "120.5", and "100" and
		// "20" give "120.0" because String.valueOf(float) keeps a decimal. A non-numeric value
		// throws NumberFormatException and a missing one throws NullPointerException.
		zongji.setText(String.valueOf(Float.valueOf(extPay)+Float.valueOf(proPrice)));
		
		// Each status changes only the status image and the price colours. Cancel keeps the
		// layout's default image but grays the price and shows the notice text and call button.
		// confirm_1, confirm_2 and any unknown status leave the screen as laid out.
		if (orderStatus.equals("has_pay")) {
			serviceStatus.setImageResource(R.drawable.zhifuchenggong);
		} else if (orderStatus.equals("artisan_start")) {
			serviceStatus.setImageResource(R.drawable.jishichufa);
		} else if (orderStatus.equals("service_begin")) {
			serviceStatus.setImageResource(R.drawable.kaishifuwu);
		} else if (orderStatus.equals("service_finish")) {
			serviceStatus.setImageResource(R.drawable.fuwujieshu);
		} else if (orderStatus.equals("cancel")) {
			totalPrice.setTextColor(Color.GRAY);
			totalPriceTextview.setTextColor(Color.GRAY);
			yuanTextview.setTextColor(Color.GRAY);
			tishi.setVisibility(View.VISIBLE);
			call.setVisibility(View.VISIBLE);
			tishi.setText("订单已经取消，欢迎您再次预约");
		} else if (orderStatus.equals("order_finish")) {
			serviceStatus.setImageResource(R.drawable.fuwujieshu);
		} else if (orderStatus.equals("refund_finish")) {
			totalPrice.setTextColor(Color.GRAY);
			totalPriceTextview.setTextColor(Color.GRAY);
			yuanTextview.setTextColor(Color.GRAY);
			serviceStatus.setImageResource(R.drawable.tuikuanwancheng);
		} else if (orderStatus.equals("req_refund")) {
			totalPrice.setTextColor(Color.GRAY);
			totalPriceTextview.setTextColor(Color.GRAY);
			yuanTextview.setTextColor(Color.GRAY);
			serviceStatus.setImageResource(R.drawable.tuikuanshenhezhong);
			tishi.setVisibility(View.VISIBLE);
			call.setVisibility(View.VISIBLE);
		} else if (orderStatus.equals("confirm_1")) {
		} else if (orderStatus.equals("confirm_2")) {
		}
		getDataFromServer();
	}

	private void getDataFromServer() {
		// If nothing is stored, token and customer id both fall back to "-1", and the request is
		// still signed and sent with those values.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		final String token = sp.getString("token", "-1");
		String customerId = sp.getString("customerId", "-1");
		// A fresh 10-character nonce and a millisecond timestamp go into both the signed text and
		// the request body, so each request's signature differs.
		String nonceStr = RandomString.getRandomString(10);
		String timeStamp = String.valueOf(System.currentTimeMillis());
		// TreeMap orders keys as customerId, nonceStr, orderId, timestamp. With that order the
		// signed text is "customerId=7&nonceStr=ab..&orderId=9&timestamp=1700..&" followed by the
		// token.
		Map<String, String> sortMap = new TreeMap<String, String>();
		sortMap.put("customerId", customerId);
		sortMap.put("nonceStr", nonceStr);
		sortMap.put("timestamp", timeStamp);
		sortMap.put("orderId", orderId);
		StringBuilder sb = new StringBuilder();
		// 使用迭代器
		Iterator<Entry<String, String>> it = sortMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "&");
		}
		// The token is appended after the trailing "&" and enters only the MD5 input; it is never
		// sent as a body parameter.
		sb.append(token);
		String sign = MD5.MD5(sb.toString());
		// The body carries the sign plus the same four values that were signed.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("nonceStr", nonceStr);
		params.addBodyParameter("timeStamp", timeStamp);
		params.addBodyParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.shop.example/ml-api/customer/order/get-order-detail", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String rawData = responseInfo.result;
						// A null body is ignored, which leaves the progress bar showing and the
						// details hidden.
						if (rawData != null) {
							parseData(rawData);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport error shows a short toast and closes the screen.
						error.printStackTrace();
						Toast.makeText(NewOrderPayExtActivity.this,
								"服务器无数据", Toast.LENGTH_SHORT).show();
						finish();

					}
				});
	}

	/*
	 * 解析从服务器得到的数据
	 */
	protected void parseData(String rawData) {
		Gson gson = new Gson();
		// Gson maps the body onto OrderDetailData; every displayed value is read from its data
		// member.
		detailData = gson.fromJson(rawData, OrderDetailData.class);
		if (detailData != null) {
			orderNum.setText(detailData.data.orderNum);
			proName.setText(detailData.data.productName);
			proTime.setText(detailData.data.timeConsume + "分钟");
			proDev.setText(detailData.data.deviceName);
			appointTime.setText(detailData.data.appointTime);
			appointAddress.setText(detailData.data.appointAddress);
			phoneNumber.setText(detailData.data.customerMobile);
			totalPrice.setText(detailData.data.productPrice);
			myProductId = detailData.data.productId;

			/*
			 * 再来一单 传递的是标志位和产品ID
			 */
			reOrder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewOrderPayExtActivity.this,
							DetailsActivity.class);
					intent.putExtra("ProId", myProductId);
					intent.putExtra("isSigle", true);
					startActivity(intent);
					finish();
				}
			});
			// BitmapUtils loads the headPic address into the image view.
			BitmapUtils bitmap = new BitmapUtils(this);
			bitmap.display(headPic, detailData.data.headPic);
			// Hiding the progress bar and showing the detail panel marks loading as finished.
			pb.setVisibility(View.GONE);
			dingdanDesc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
