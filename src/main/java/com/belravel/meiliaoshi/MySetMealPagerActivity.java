/*
 * Shows the service packs the customer owns, with the remaining and total uses of each. From here
 * the customer can book a pack's product or browse more packs. onCreate sets up the back and
 * browse buttons, reads the customer id and calls getDataFromServer, which posts a token-based
 * request. When the response has resCode "100", the parsed MySetMealData is shown through
 * MySetMealAdapter. Each row's order button opens DetailsActivity for that pack's product and
 * closes this screen.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.domain.MySetMealData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

public class MySetMealPagerActivity extends Activity {

	private ListView mySetMealListview;
	private SharedPreferences sharedPreferences;
	private MySetMealData mySetMealData;
	private String customerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_set_meal_pager);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button getMoreSetMeal = (Button) findViewById(R.id.get_more_setmeal);
		getMoreSetMeal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetMealPagerActivity.this,SetMealListPagerActivity.class);
				startActivity(intent);
				// Finishing after starting the pack list removes this screen from the back stack,
				// so Back from the pack list does not return here.
				finish();
			}
		});
		mySetMealListview = (ListView) findViewById(R.id.my_set_meal_lv);
		// Falls back to "0" when no customer id is stored.
		customerId = getSharedPreferences("config", MODE_PRIVATE).getString(
				"customerId", "0");
		getDataFromServer();
	}

	private void getDataFromServer() {
		String token = getSharedPreferences("config", MODE_PRIVATE).getString("token", "-1");
		// RequestParamsSecret is built from the token, and getSecretParams() supplies the params
		// that are actually sent.
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-booking.example/ml-api/customer/pack/get-customer-pack-list",
				params.getSecretParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response is ignored without any message.
						if (responseInfo != null) {
							Gson gson = new Gson();
							mySetMealData = gson.fromJson(
									responseInfo.result, MySetMealData.class);
							// The literal-first comparison also treats a missing resCode as a
							// failure.
							if ("100".equals(mySetMealData.resCode)) {
								mySetMealListview.setAdapter(new MySetMealAdapter());
							} else {
								Toast.makeText(MySetMealPagerActivity.this, "获取失败请重新尝试", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(MySetMealPagerActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Builds one row per owned pack from mySetMealData. getItem and getItemId are placeholders.
	 */
	public class MySetMealAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mySetMealData.data.dataList.size();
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
			// Every call inflates a new row and ignores convertView, so no view state carries over
			// between positions.
			View view = View.inflate(MySetMealPagerActivity.this,
					R.layout.my_set_meal_item, null);
			TextView name = (TextView) view.findViewById(R.id.setmeal_name);
			TextView price = (TextView) view.findViewById(R.id.setmeal_price);
			TextView canUseTimes = (TextView) view
					.findViewById(R.id.canusetime);
			TextView allTimes = (TextView) view.findViewById(R.id.alltimes);
			name.setText(mySetMealData.data.dataList.get(position).packName);
			// Unit suffixes are added to the values, so packPrice 199 shows "199元" and unUseNum 3
			// shows "3次".
			price.setText(mySetMealData.data.dataList.get(position).packPrice
					+ "元");
			canUseTimes.setText(mySetMealData.data.dataList.get(position).unUseNum + "次");
			allTimes.setText(mySetMealData.data.dataList.get(position).allNum + "次");

			// Copied to a final local so the click listener can look up this row's pack when it
			// runs later.
			final int usePosition = position;
			Button order = (Button) view.findViewById(R.id.order);
			order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySetMealPagerActivity.this,DetailsActivity.class);
					// The pack's productId is passed in the "ProId" extra, spelled with a capital
					// P.
					intent.putExtra("ProId", mySetMealData.data.dataList.get(usePosition).productId);
					startActivity(intent);
					finish();
				}
			});
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause below, so the analytics agent tracks this screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
