/*
 * Lets the user choose an address and returns it to the calling activity through setResult, then
 * finishes. One source is a list of saved addresses fetched from the server for the stored cityId;
 * the other is a Baidu POI search in the stored cityName, driven by typing. Input of two or more
 * characters starts a city search whose results arrive in onGetPoiResult, refill the shared list
 * and feed MyAddressSearchAdapter. Tapping a saved address returns code 108 with its stored
 * fields; tapping a search hit returns code 2 with coordinates and a name-address string.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.OldAddressData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends Activity implements OnClickListener,
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	private static final String TAG = SearchAddressActivity.class.getSimpleName();
	/**
	 * The search adapter is created on the first successful search and is reused afterwards
	 * through notifyDataSetChanged.
	 */
	private MyAddressSearchAdapter seachAdpter = null;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	private ArrayAdapter<String> sugAdapter = null;

	/**
	 * onGetPoiResult and MyAddressSearchAdapter share this list, which is cleared and refilled in
	 * place, so the adapter always reads the current results.
	 */
	private List<PoiInfo> list;

	ImageView imv_back;
	AutoCompleteTextView search_key;
	TextView tv_confirm;
	String cityName = "北京";
	private ListView lv;
	private String cityId;
	/**
	 * This is set by the server callback, and both MyOldAddressAdapter and the saved-address click
	 * listener read it, so neither can run before the reply is parsed.
	 */
	private OldAddressData oldAddressData;
	private ListView oldAddressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before the layout is inflated and before
		// PoiSearch.newInstance is called later in onCreate.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题

		setContentView(R.layout.activity_search_address);
		// 获取城市id
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Without stored values, the screen searches with cityId "1" and cityName 北京.
		cityId = sp.getString("cityId", "1");
		cityName = sp.getString("cityName", "北京");

		imv_back = (ImageView) findViewById(R.id.imv_back);
		search_key = (AutoCompleteTextView) findViewById(R.id.et_search_key);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		oldAddressList = (ListView) findViewById(R.id.lv_old_address);

		// The request starts before the click listener is attached, but the list gets an adapter
		// only in the callback, so no clicks can arrive before the listener exists.
		getOldAddressFromServer();
		// 填写地址
		oldAddressList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 收起键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(SearchAddressActivity.this.getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// position indexes dataList directly because MyOldAddressAdapter shows dataList in
				// its original order.
				String addressDetail = oldAddressData.data.dataList.get(position).addressDetail;
				String addressPoi = oldAddressData.data.dataList.get(position).addressPoi;
				String addressId = oldAddressData.data.dataList.get(position).addressId;
				String latitude = oldAddressData.data.dataList.get(position).latitude;
				String longitude = oldAddressData.data.dataList.get(position).longitude;

				Intent intent = new Intent();
				intent.putExtra("oldAddressDetail", addressDetail);
				intent.putExtra("oldAddressPoi", addressPoi);
				intent.putExtra("oldAddressId", addressId);
				intent.putExtra("oldLatitude", latitude);
				intent.putExtra("oldLongitude", longitude);
				// 将数据返回给调用页面
				setResult(108, intent);
				SearchAddressActivity.this.finish();

			}
		});
		lv = (ListView) findViewById(R.id.lv_near);
		// 填写地址
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(SearchAddressActivity.this.getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				double latitude = list.get(position).location.latitude;
				double longitude = list.get(position).location.longitude;
				// A hit named "A" at address "B" is returned as "A-B".
				String address = list.get(position).name + "-" + list.get(position).address;
				Intent intent = new Intent();
				// Coordinates are sent as strings through String.valueOf, matching the string
				// extras used for saved addresses.
				intent.putExtra("BaiduLatitude", String.valueOf(latitude));
				intent.putExtra("BaiduLongitude", String.valueOf(longitude));
				intent.putExtra("BaiduAddress", address);
				// 将数据返回给调用页面
				setResult(2, intent);
				SearchAddressActivity.this.finish();
			}
		});

		imv_back.setOnClickListener(this);
		search_key.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				// For example, typing "a" clears any shown results without searching, while "ab"
				// starts a search; the null checks cover input that arrives before the first
				// result.
				if (cs.length() <= 1) {
					if (list != null && seachAdpter != null) {
						list.clear();
						seachAdpter.notifyDataSetChanged();
					}
					return;
				} else {
					/**
					 * 在当前城市内搜索POI，结果在onGetPoiResult()中更新
					 */
					mPoiSearch.searchInCity(
							new PoiCitySearchOption().city(cityName).keyword(cs.toString()).pageNum(0).pageCapacity(10));
				}
			}
		});

		// The text watcher above reads mPoiSearch, which is assigned here; typing can only happen
		// after onCreate returns, so the field is set by then.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		list = new ArrayList<PoiInfo>();

	}

	// 从服务器获得历史地址列表
	private void getOldAddressFromServer() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String customerId = sp.getString("customerId", "0");
		String token = sp.getString("token", "-1");

		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("cityId", cityId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.service.example/ml-api/customer/account/get-address-list",
				params.getSecretParams(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							oldAddressData = gson.fromJson(responseInfo.result, OldAddressData.class);
							// The adapter is attached only for resCode "100"; for any other code
							// the saved-address list stays empty.
							if (oldAddressData.resCode.equals("100")) {
								oldAddressList.setAdapter(new MyOldAddressAdapter());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// For "not found" the method returns and leaves the previous results on screen; error
		// codes other than the three handled are ignored.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			Toast.makeText(this, "当前城市未找到", Toast.LENGTH_SHORT).show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (list != null) {
				list.clear();
				// The list is refilled in place rather than replaced, because
				// MyAddressSearchAdapter reads the field list on every call.
				list.addAll(result.getAllPoi());
			}
			if (seachAdpter == null) {
				seachAdpter = new MyAddressSearchAdapter();
				lv.setAdapter(seachAdpter);
			} else {
				seachAdpter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}
		sugAdapter.clear();
		// Suggestions with a null key are skipped; the rest replace the adapter's previous
		// contents.
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
			if (info.key != null) {
				sugAdapter.add(info.key);
			}
		}
		sugAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image is the only view routed here; it hides the keyboard before finishing, as
		// the list clicks do.
		case R.id.imv_back:
			// 收起键盘
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			this.finish();
			break;

		}
	}

	/**
	 * This adapter reads the activity's list field live, so its count and rows follow each clear
	 * and refill without being rebuilt.
	 */
	public class MyAddressSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Recycled row views keep their ViewHolder in the view's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(SearchAddressActivity.this, R.layout.search_address_item, null);
				vh = new ViewHolder();
				vh.tv_address = (TextView) convertView.findViewById(R.id.tv_add);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_add_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(list.get(position).name);
			vh.tv_address.setText(list.get(position).address);
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView tv_name;
		public TextView tv_address;
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// This releases the PoiSearch created in onCreate.
		mPoiSearch.destroy();
	}

	/**
	 * Rows come straight from oldAddressData.data.dataList; getItem and getItemId return
	 * placeholders because the click listener reads dataList by position.
	 */
	public class MyOldAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return oldAddressData.data.dataList.size();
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
			// A new row view is inflated on every call; convertView is not reused here.
			View view = View.inflate(SearchAddressActivity.this, R.layout.old_address_item, null);
			TextView tv = (TextView) view.findViewById(R.id.oldaddress);
			// A row shows its POI and detail joined by "--", for example "Mall--Room 3".
			String address = oldAddressData.data.dataList.get(position).addressPoi + "--"
					+ oldAddressData.data.dataList.get(position).addressDetail;
			tv.setText(address);
			return view;
		}

	}
}
