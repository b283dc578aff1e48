/*
 * Lists service packs for the saved city. It fetches server pages one after another and collects
 * them into a single SetMealItemData, attaching the list adapter only when the paging chain ends.
 * onCreate reads the city, wires the item click and back button, then starts the chain. Each
 * successful response triggers the next request until a page holds something other than exactly 10
 * entries. The adapter and the click handler both read the shared allSetMealItemData, and tapping
 * a row opens DetailsActivity with that pack's fields.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.SetMealItemData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

public class SetMealListPagerActivity extends Activity {

	private ProgressBar pb;
	/**
	 * Holds every pack loaded so far; it is null until the first response, and later pages are
	 * appended to its dataList.
	 */
	private SetMealItemData allSetMealItemData;
	private ListView setMealListView;
	private String cityId;
	/**
	 * Next page to request; it starts at 1 and goes up after every successful response.
	 */
	int pageNumber = 1;
	private int pagerNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setmeal_pager);
		SharedPreferences sp = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Read once here, so every page in one chain uses the same city; it falls back to "1" when
		// none is saved.
		cityId = sp.getString("cityId", "1");
		setMealListView = (ListView) findViewById(R.id.setmeal_listview);
		setMealListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SetMealListPagerActivity.this,
						DetailsActivity.class);
				// Rows exist only after the adapter is set, which happens after allSetMealItemData
				// is filled, so the lookup by position matches the row tapped.
				intent.putExtra(
						"ProId",
						allSetMealItemData.data.dataList.get(position).productPackId);
				// Marks the detail screen as a pack rather than a single product, passed along
				// with the pack's times, price and name.
				intent.putExtra("isSigle", false);
				intent.putExtra("packTimes",
						allSetMealItemData.data.dataList.get(position).times);
				intent.putExtra("packPrice",
						allSetMealItemData.data.dataList.get(position).packPrice);
				intent.putExtra("packName",
						allSetMealItemData.data.dataList.get(position).packName);
				startActivity(intent);
			}
		});
		pb = (ProgressBar) findViewById(R.id.progressBar);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDataFromServer();
	}

	private void getDataFromServer() {
		SharedPreferences sp = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Missing credentials fall back to "-1" instead of stopping the request.
		String token = sp.getString("token", "-1");
		String customerId = sp.getString("customerId", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("cityId", cityId);
		params.addBodyParameter("pageNum", String.valueOf(pageNumber));
		params.addBodyParameter("customerId", customerId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/ml-api/customer/pack/get-pack-list",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response does nothing, so the chain stops and the progress bar
						// stays visible.
						if (responseInfo != null) {
							Gson gson = new Gson();
							// The first response always triggers a second request whatever its
							// size, so at least two pages are fetched before the list appears.
							if (allSetMealItemData == null) {
								allSetMealItemData = gson.fromJson(
										responseInfo.result,
										SetMealItemData.class);
								pageNumber++;
								System.out.println("____________"
										+ String.valueOf(allSetMealItemData)
										+ "____________");
								getDataFromServer();
							} else {
								SetMealItemData  newData = gson.fromJson(
										responseInfo.result,
										SetMealItemData.class);
								// Appending keeps the server's order across pages.
								allSetMealItemData.data.dataList.addAll(newData.data.dataList);
								pageNumber++;
								// a full page of 10 means there may be more to load
								if (newData.data.dataList.size()==10) {
									System.out.println("_____更多的套餐_______"
											+ String.valueOf(allSetMealItemData)
											+ "____________");
									// For example, 23 packs arrive as pages of 10, 10 and 3: each
									// of the first two triggers another request, and the page of 3
									// ends the chain with all 23 shown.
									getDataFromServer();
								}else{
									System.out.println("_______加载页面_____"
											+ String.valueOf(allSetMealItemData)
											+ "____________");
									// The adapter is attached and the progress bar hidden only
									// here; a total that is an exact multiple of 10 ends on one
									// more, empty page.
									setMealListView
									.setAdapter(new MySetMealListAdapter());
									pb.setVisibility(View.INVISIBLE);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Toast.makeText(SetMealListPagerActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
						// 显示已加载的套餐
						if (allSetMealItemData != null) {
							setMealListView.setAdapter(new MySetMealListAdapter());
						}
						// The progress bar is hidden on every failure, whether or not anything was
						// loaded.
						pb.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * Reads allSetMealItemData directly and assumes it and its dataList are non-null, which holds
	 * because it is only attached after a page has been parsed.
	 */
	public class MySetMealListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allSetMealItemData.data.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click handler looks items up by
			// position itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder myViewHolder;
			// Only a new row is inflated and has its child views cached in a ViewHolder tag;
			// recycled rows reuse those references, so every field is rebound below.
			if (convertView == null) {
				view = View.inflate(SetMealListPagerActivity.this,
						R.layout.setmeal_item, null);
				myViewHolder = new ViewHolder();
				myViewHolder.packTitle = (TextView) view
						.findViewById(R.id.tv_desc);
				myViewHolder.priceSingle = (TextView) view
						.findViewById(R.id.tv_price);
				myViewHolder.times = (TextView) view.findViewById(R.id.times);
				myViewHolder.packName = (TextView) view
						.findViewById(R.id.tv_title);
				myViewHolder.headPic = (ImageView) view
						.findViewById(R.id.iv_pic);
				view.setTag(myViewHolder);
			} else {
				view = convertView;
				myViewHolder = (ViewHolder) view.getTag();
			}
			myViewHolder.packTitle
					.setText(allSetMealItemData.data.dataList.get(position).packTitle);
			myViewHolder.priceSingle
					.setText(allSetMealItemData.data.dataList.get(position).priceSingle);
			// Shown with an x prefix, so a times value of 5 reads "x5".
			myViewHolder.times
					.setText("x" + allSetMealItemData.data.dataList.get(position).times);
			myViewHolder.packName
					.setText(allSetMealItemData.data.dataList.get(position).packName);
			// A new BitmapUtils is created for every row bound.
			BitmapUtils bit = new BitmapUtils(SetMealListPagerActivity.this);
			bit.display(myViewHolder.headPic,
					allSetMealItemData.data.dataList.get(position).headPic);

			return view;
		}

	}

	/**
	 * Caches one row's child views so findViewById runs only when a row is inflated.
	 */
	public static class ViewHolder {
		public TextView packTitle;
		public TextView packName;
		public TextView priceSingle;
		public ImageView headPic;
		public TextView times;
		public TextView productPackId;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with the onPause call below so Umeng analytics tracks this screen's foreground
    	// time.
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
