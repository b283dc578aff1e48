/*
 * Shows the coupons the signed-in customer can apply to one product, and hands the chosen coupon
 * back to the screen that opened it. onCreate reads the product id from the launching intent, sets
 * up the back button and the list click, and then calls getDataFromServer. That method posts the
 * customer id and product id with token-based params, and its asynchronous callback passes the
 * response body to parseData. parseData stores the parsed response in couponData and attaches
 * CanUseCouponAdapter. The adapter and the item click both index into couponData.data.dataList, so
 * a row position always refers to the same coupon in both.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.domain.CanUseCouponData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

public class MyCanUseCouponActivity extends Activity{

	/**
	 * Holds the last parsed server response. It is set in parseData before any adapter is
	 * attached, and both the adapter and the item click handler read it.
	 */
	private CanUseCouponData couponData;
	private ProgressBar waitPro;
	private ListView couponList;
	/**
	 * Holds the product id from the "proId" extra. It is sent as productId so the coupon list is
	 * requested for that product.
	 */
	private String proId;
	private Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_can_use_coupon);
		// getExtras() needs the launching intent to carry extras that include a "proId" string.
		proId = getIntent().getExtras().getString("proId");
		waitPro = (ProgressBar) findViewById(R.id.wait_pro);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		couponList = (ListView) findViewById(R.id.lv_coupon_list);
		// A row can only be clicked once parseData has attached an adapter, so couponData is
		// filled by then. The clicked position indexes dataList directly because getView uses the
		// same index.
		couponList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("couponPrice", couponData.data.dataList.get(position).price);
				intent.putExtra("couponName", couponData.data.dataList.get(position).couponName);
				intent.putExtra("couponId", couponData.data.dataList.get(position).couponId);
				// The caller receives result code 4 with the coupon's price, name and id as
				// extras.
				setResult(4, intent);
				finish();
			}
		});
		// Called last, so the listeners and the progress bar are ready before the asynchronous
		// response arrives.
		getDataFromServer();
	}
	
	private void getDataFromServer() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Customer id and token come from the "config" preferences, and both fall back to "-1"
		// when nothing is stored.
		String customerId = sp.getString("customerId", "-1");
		String token = sp.getString("token", "-1");
		// RequestParamsSecret is built from the token, and getSecretParams() below produces the
		// params that are actually sent.
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("productId", proId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				"http://api.salon-booking.example/ml-api/customer/coupon/get-coupon-list",
				params.getSecretParams(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(responseInfo != null){
							parseData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// Every path that ends the wait hides the progress bar: this network
						// failure and both branches of parseData.
						waitPro.setVisibility(View.GONE);
						Toast.makeText(MyCanUseCouponActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	protected void parseData(String result) {
		Gson gson = new Gson();
		couponData = gson.fromJson(result, CanUseCouponData.class);
		// A resCode of "100" means success. Any other code shows a retry toast and leaves the list
		// empty.
		if(couponData.resCode.equals("100")){
			waitPro.setVisibility(View.GONE);
			// An empty dataList gets a "no usable coupons" toast instead of an adapter, so the
			// list stays blank.
			if(couponData.data.dataList.size() == 0){
				Toast.makeText(MyCanUseCouponActivity.this, "无可用优惠券", Toast.LENGTH_SHORT).show();
			}else{
				couponList.setAdapter(new CanUseCouponAdapter());
			}
		}else{
			waitPro.setVisibility(View.GONE);
			Toast.makeText(MyCanUseCouponActivity.this, "获取失败请重新尝试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Binds each dataList entry to a coupon card. getItem and getItemId return placeholders
	 * because the click handler reads dataList by position.
	 */
	public class CanUseCouponAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return couponData.data.dataList.size();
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
			ViewHolder holder;
			// Child views are inflated and cached only when no recycled row is passed in. A
			// recycled row reuses the ViewHolder stored in its tag.
			if(convertView == null){
				convertView = View.inflate(MyCanUseCouponActivity.this, R.layout.new_coupon_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.price = (TextView) convertView.findViewById(R.id.coupon_price);
				holder.time = (TextView) convertView.findViewById(R.id.coupon_time);
				holder.desc = (TextView) convertView.findViewById(R.id.coupon_desc);
				holder.backColor = (LinearLayout) convertView.findViewById(R.id.backcolor);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// defaultColor selects the card background from red, blue or yellow. Any other value
			// leaves the view's current background in place.
			if(couponData.data.dataList.get(position).defaultColor.equals("red")){
				holder.backColor.setBackgroundResource(R.drawable.couponred);
			} else if(couponData.data.dataList.get(position).defaultColor.equals("blue")){
				holder.backColor.setBackgroundResource(R.drawable.couponblue);
			} else if(couponData.data.dataList.get(position).defaultColor.equals("yellow")){
				holder.backColor.setBackgroundResource(R.drawable.couponyellow);
			}
			
			holder.name.setText(couponData.data.dataList.get(position).couponName);
			holder.price.setText(couponData.data.dataList.get(position).price);
			holder.time.setText(couponData.data.dataList.get(position).endTime);
			holder.desc.setText(couponData.data.dataList.get(position).couponDes);
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder{
		public TextView name;
		public TextView price;
		public TextView time;
		public LinearLayout backColor;
		public TextView desc;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent sees when this screen starts
		// and stops.
		MobclickAgent.onResume(this);	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);	
	}

}
