/*
 * Lists the signed-in customer's orders and sends each one to payment or details depending on its
 * status. onCreate loads the customer id and token from the "config" preferences and calls
 * getDataFromServer, which builds a hand-signed POST for page 1. parseData receives the response,
 * keeps orderListData.data in mainDatalist and attaches MyOrderListAdapter. The adapter turns each
 * order's orderStatus into a status label and a styled action button. For unpaid and paid orders,
 * that button opens OrderPayingActivity or OrderPaidActivity with the orderId.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.OrderListData;
import com.belravel.meiliaoshi.domain.OrderListData.MainData;
import com.belravel.meiliaoshi.utils.MD5;
import com.belravel.meiliaoshi.utils.RandomString;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

public class MyOrderActivity extends Activity {

	private SharedPreferences sp;
	private Button btBack;
	/**
	 * The token is used only as the signing secret appended to the parameter string. It is never
	 * sent as a body parameter itself.
	 */
	private String token;
	private String customerId;
	private OrderListData orderListData;
	private ListView myOrderList;
	/**
	 * Holds the page data from the last successful response. The adapter reads only this field, so
	 * it must be assigned before setAdapter.
	 */
	private MainData mainDatalist;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		myOrderList = (ListView) findViewById(R.id.lv_my_order_list);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		customerId = sp.getString("customerId", "-1");
		// Missing preferences default to "-1", and the request is still sent with those values.
		token = sp.getString("token", "-1");
		btBack = (Button) findViewById(R.id.back);
		this.btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDataFromServer();
	}
	
	private void getDataFromServer() {
		// A fresh 10-character nonce and a millisecond timestamp make each signature differ, even
		// when the same query is repeated.
		String nonceStr = RandomString.getRandomString(10);
		String Timestamp = String.valueOf(System.currentTimeMillis());
		// The request is always for page 1.
		String pageNum = "1";
		// Sign: MD5 of the key-sorted parameters as "key=value&" pairs, followed by the token
		Map<String, String> sortMap = new TreeMap<String, String>();
		// Insertion order doesn't matter, because the TreeMap iterates keys in ascending order:
		// customerId, nonceStr, pageNum, timestamp. For example, the string becomes
		// customerId=7&nonceStr=<nonce>&pageNum=1&timestamp=<ts>& followed by the token.
		sortMap.put("customerId", customerId);
		sortMap.put("nonceStr", nonceStr);
		sortMap.put("timestamp", Timestamp);
		sortMap.put("pageNum", pageNum);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sortMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Every pair ends with '&', including the last one, so the token comes straight after
			// the final '&'.
			sb.append(key).append("=").append(value).append("&");
		}
		sb.append(token);
		// The four body parameters added below carry the same values that were hashed here. Any
		// parameter added to the body must also go into sortMap for the signature to cover it.
		String Sign = MD5.MD5(sb.toString());
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", Sign);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("nonceStr", nonceStr);
		params.addBodyParameter("timestamp", Timestamp);
		params.addBodyParameter("pageNum", pageNum);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.salon-booking.example/ml-api/customer/order/get-order-list",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String rawOrderListData = responseInfo.result;
						parseData(rawOrderListData);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// A failed request closes the screen after the toast. A non-"100" resCode
						// in parseData keeps the screen open instead.
						pb.setVisibility(View.INVISIBLE);
						Toast.makeText(MyOrderActivity.this , "解析失败,请重新尝试" ,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}

	protected void parseData(String rawOrderListData) {
		Gson gson = new Gson();
		orderListData = gson.fromJson(rawOrderListData, OrderListData.class);
		// The adapter is attached only for resCode "100". mainDatalist is assigned first because
		// getCount and getView read it.
		if (orderListData.resCode.equals("100")) {
			mainDatalist = orderListData.data;
			MyOrderListAdapter adapter = new MyOrderListAdapter();
			myOrderList.setAdapter(adapter);
			pb.setVisibility(View.INVISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			Toast.makeText(MyOrderActivity.this , "解析失败,请重新尝试" ,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * getItem and getItemId are placeholders. Rows are addressed by their position in
	 * mainDatalist.dataList.
	 */
	public class MyOrderListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mainDatalist.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the button listeners created below open this row's order, not
			// the order a recycled view showed earlier.
			final String orderId = mainDatalist.dataList.get(position).orderId;
			ViewHolder holder;
			// A new row is inflated and its views cached in a ViewHolder tag. A recycled row reads
			// its holder back from the tag.
			if(convertView == null){
				convertView = View.inflate(MyOrderActivity.this , R.layout.my_order_list_item, null);
				holder = new ViewHolder();
				holder.payOrNot = (Button) convertView.findViewById(R.id.pay_or_not);
				holder.leftButton = (Button) convertView.findViewById(R.id.left_bt);
				holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
				holder.orderNum = (TextView) convertView.findViewById(R.id.order_Id);
				holder.proName = (TextView) convertView.findViewById(R.id.tv_title);
				holder.proPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.headPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.proTime = (TextView) convertView.findViewById(R.id.pro_time);
				holder.proDev = (TextView) convertView.findViewById(R.id.pro_dev);
				holder.appointTime = (TextView) convertView.findViewById(R.id.appoint_time);
				holder.appointAddress = (TextView) convertView.findViewById(R.id.appoint_address);
				holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.orderNum.setText(mainDatalist.dataList.get(position).orderNum);
			holder.proName.setText(mainDatalist.dataList.get(position).productName);
			holder.proPrice.setText(mainDatalist.dataList.get(position).productPrice);
			// A BitmapUtils is created for every bound row, and it loads the order's headPic into
			// the image view.
			BitmapUtils bitMap = new BitmapUtils(MyOrderActivity.this);
			bitMap.display(holder.headPic, mainDatalist.dataList.get(position).headPic);
			// timeConsume is shown in minutes, so a value of 60 becomes "60分钟".
			holder.proTime.setText(mainDatalist.dataList.get(position).timeConsume + "分钟");
			holder.proDev.setText(mainDatalist.dataList.get(position).deviceName);
			holder.appointTime.setText(mainDatalist.dataList.get(position).appointTime);
			holder.appointAddress.setText(mainDatalist.dataList.get(position).appointAddress);
			holder.phoneNumber.setText(mainDatalist.dataList.get(position).customerMobile);
			// Each status branch below sets the button's text, colors and listener itself, because
			// a recycled row still carries the previous order's button setup.
			String orderStatus = mainDatalist.dataList.get(position).orderStatus;
			// 复用的条目可能被“订单完成”隐藏了按钮
			holder.payOrNot.setVisibility(View.VISIBLE);
			// Comparing from the literal side means a null orderStatus matches no branch instead
			// of throwing.
			if("un_pay".equals(orderStatus)){
				holder.tvOrderStatus.setText("未支付");
				holder.payOrNot.setText("去支付");
				// A red button with white text marks the statuses that still need a payment.
				holder.payOrNot.setBackgroundColor(Color.RED);
				holder.payOrNot.setTextColor(Color.WHITE);
				// An unpaid order's button opens OrderPayingActivity for this orderId.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("去支付喽。。。。。");
						Intent intent = new Intent(MyOrderActivity.this,OrderPayingActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				});
			}else if("has_pay".equals(orderStatus)){
				holder.tvOrderStatus.setText("已支付");
				holder.payOrNot.setText("查看详情");
				holder.payOrNot.setBackgroundResource(R.drawable.my_rectangle);
				holder.payOrNot.setTextColor(Color.BLACK);
				// A paid order's button opens OrderPaidActivity to show details for this orderId.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("查看详情喽。。。。。");
						Intent intent = new Intent(MyOrderActivity.this, OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				});
			}else if("un_ext_pay".equals(orderStatus)){
				holder.tvOrderStatus.setText("未支付附加费");
				holder.payOrNot.setText("支付附加费");
				holder.payOrNot.setBackgroundColor(Color.RED);
				holder.payOrNot.setTextColor(Color.WHITE);
				// The listener is replaced with one that does nothing, so a recycled row cannot
				// keep an earlier pay or details action. The branches that follow do the same.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if("artisan_start".equals(orderStatus)){
				// From the technician's departure through the end of service, the button only
				// reads "paid" in the neutral black-on-rectangle style.
				holder.payOrNot.setBackgroundResource(R.drawable.my_rectangle);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.tvOrderStatus.setText("技师已出发");
				holder.payOrNot.setText("已支付");
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if("service_begin".equals(orderStatus)){
				holder.payOrNot.setBackgroundResource(R.drawable.my_rectangle);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.tvOrderStatus.setText("服务已经开始");
				holder.payOrNot.setText("已支付");
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if("service_finish".equals(orderStatus)){
				holder.payOrNot.setBackgroundResource(R.drawable.my_rectangle);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.tvOrderStatus.setText("服务结束");
				holder.payOrNot.setText("已支付");
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if("cancel".equals(orderStatus)){
				holder.payOrNot.setBackgroundResource(R.drawable.my_rectangle);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.tvOrderStatus.setText("订单取消");
				holder.payOrNot.setText("订单取消");
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if("order_finish".equals(orderStatus)){
				// Finished orders hide both buttons. The payOrNot reset above makes that button
				// visible again when the row is reused.
				holder.tvOrderStatus.setText("订单完成");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the order row's child views so each is looked up once per inflated row.
	 */
	static class ViewHolder{
		public TextView tvOrderStatus;
		public Button payOrNot;
		public Button leftButton;
		public TextView orderNum;
		public TextView proName;
		public TextView proPrice;
		public ImageView headPic;
		public TextView proTime;
		public TextView proDev;
		public TextView appointTime;
		public TextView appointAddress;
		public TextView phoneNumber;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause below, so the analytics agent can measure time spent on this screen.
		MobclickAgent.onResume(this);	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}
}
