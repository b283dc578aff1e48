/*
 * Lets the user pick a delivery address, either from a saved list fetched from the server or by
 * typing a new one. Typing in the auto-complete field sends a forward geocode; a successful result
 * stores its latitude and longitude and starts a reverse geocode, whose POI addresses refill the
 * suggestion list. Confirming signs the entered fields plus the stored coordinates and posts them
 * to the add-address endpoint. Both a tapped saved row and an accepted new address end the
 * activity with result code 2 and the same extra keys: newAddress, newAddressDetail, addressId,
 * longitude and latitude.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.AddAddressData;
import com.belravel.meiliaoshi.domain.OldAddressData;
import com.belravel.meiliaoshi.utils.MD5;
import com.belravel.meiliaoshi.utils.RandomString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddressActivity extends Activity {

	private EditText addressOfStreet;
	private Button confirm;
	private ListView oldAddress;
	private AutoCompleteTextView autoAddress;
	private ArrayAdapter<String> twoAdapter;
	/**
	 * Owns the single GeoCoder whose listener handles both the forward and the reverse lookups; it
	 * is released in onDestroy.
	 */
	private GeoCoder mSearch;
	/**
	 * Backing list for the suggestion adapter, cleared and refilled on each reverse-geocode
	 * result; it is created at the end of onCreate.
	 */
	private ArrayList<String> twoaddresslist;
	private String customerId;
	/**
	 * Stays null until the saved-address response is parsed, so row clicks before then do nothing.
	 */
	private OldAddressData oldAddressData;
	/**
	 * Both coordinates start at 0.0 and change only on a successful forward geocode, so confirming
	 * before any lookup sends "0.0".
	 */
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before the layout is inflated and before GeoCoder.newInstance
		// is called further down.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		oldAddress = (ListView) findViewById(R.id.lv_old_address);
		oldAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (oldAddressData != null) {
					Intent intent = new Intent();
					intent.putExtra("newAddress", oldAddressData.data.dataList
							.get(position).addressPoi);
					intent.putExtra("newAddressDetail",
							oldAddressData.data.dataList.get(position).addressDetail);
					intent.putExtra("addressId", oldAddressData.data.dataList.get(position).addressId);
					intent.putExtra("longitude", oldAddressData.data.dataList.get(position).longitude);
					intent.putExtra("latitude", oldAddressData.data.dataList.get(position).latitude);
					AddressActivity.this.setResult(2, intent);
					finish();
				}
			}
		});
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Falls back to "-1" when no customer id was stored, and that value is still sent to the
		// server.
		customerId = sp.getString("customerId", "-1");
		// The request is asynchronous; the list view it fills is already bound on the line above,
		// so the callback can set its adapter.
		getOldAddressFromServer();
		addressOfStreet = (EditText) findViewById(R.id.et_number_of_street);
		confirm = (Button) findViewById(R.id.bt_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			private String token;

			@Override
			public void onClick(View v) {
				final String newAddress = autoAddress.getText().toString();
				final String newAddressDetail = addressOfStreet.getText()
						.toString();
				// Only rejects input when both fields are empty; one filled field is enough to
				// submit.
				if (TextUtils.isEmpty(newAddress) && TextUtils.isEmpty(newAddressDetail)) {
					Toast.makeText(AddressActivity.this, "输入地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences sp = getSharedPreferences("config",
						MODE_PRIVATE);
				// The token is read only to finish the signature string; it is never sent as a
				// parameter of its own.
				token = sp.getString("token", "-1");
				String customerId = sp.getString("customerId", "-1");
				String nonceStr = RandomString.getRandomString(10);
				String Timestamp = String.valueOf(System.currentTimeMillis());
				String addressPoi = autoAddress.getText().toString();
				String addressDetail = addressOfStreet.getText().toString();
				final String Latitude = String.valueOf(latitude);
				final String Longitude = String.valueOf(longitude);
				// The city id is fixed at "1", the same value the saved-address request uses.
				String cityId = "1";
				// 准备Map集合
				Map<String, String> sortMap = new TreeMap<String, String>();
				// The TreeMap orders keys alphabetically, so the string signed is
				// addressDetail=..&addressPoi=..&cityId=1&customerId=..&latitude=..&longitude=..&nonceStr=..&timestamp=..&
				// with the token appended, whatever order the puts are in.
				sortMap.put("customerId", customerId);
				sortMap.put("nonceStr", nonceStr);
				sortMap.put("timestamp", Timestamp);
				sortMap.put("addressDetail", addressDetail);
				sortMap.put("addressPoi", addressPoi);
				sortMap.put("latitude", Latitude);
				sortMap.put("longitude", Longitude);
				sortMap.put("cityId", cityId);
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : sortMap.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					sb.append(key + "=" + value + "&");
				}
				sb.append(token);
				String Sign = MD5.MD5(sb.toString());
				// 发送网络请求
				RequestParams params = new RequestParams();
				// The body carries the same eight values that were signed plus the sign, so the
				// fields hashed and the fields sent must be kept in step.
				params.addBodyParameter("sign", Sign);
				params.addBodyParameter("customerId", customerId);
				params.addBodyParameter("nonceStr", nonceStr);
				params.addBodyParameter("timestamp", Timestamp);
				params.addBodyParameter("addressPoi", addressPoi);
				params.addBodyParameter("addressDetail", addressDetail);
				params.addBodyParameter("latitude", Latitude);
				params.addBodyParameter("longitude", Longitude);
				params.addBodyParameter("cityId", cityId);
				HttpUtils http = new HttpUtils();
				// Every response is parsed as AddAddressData; codes other than "777" and "100"
				// leave the screen unchanged with no message.
				http.send(
						HttpRequest.HttpMethod.POST,
						"http://api.service.example/ml-api/customer/account/add-address",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo != null) {
									Gson gson = new Gson();
									AddAddressData addAddressData = gson
											.fromJson(responseInfo.result,
													AddAddressData.class);
									if (addAddressData != null) {
										if (addAddressData.resCode
												.equals("777")) {
											// Code "777" shows a toast and empties both fields so
											// the user types a new address.
											Toast.makeText(AddressActivity.this, "改地址不在服务区，请重新输入", Toast.LENGTH_SHORT).show();
											autoAddress.setText("");
											addressOfStreet.setText("");
										}
										else if (addAddressData.resCode
												.equals("100")) {
											// Code "100" hides the keyboard, then returns the text
											// captured when the button was pressed, the new
											// addressId and the coordinates as strings.
											InputMethodManager im=((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));  
									        im.hideSoftInputFromWindow(AddressActivity.this.getCurrentFocus()
									               .getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
											Intent intent = new Intent();
											intent.putExtra("newAddress",
													newAddress);
											intent.putExtra("newAddressDetail",
													newAddressDetail);
											intent.putExtra("addressId",
													addAddressData.data.addressId);
											intent.putExtra("longitude",
													Longitude);
											intent.putExtra("latitude", Latitude);
											AddressActivity.this.setResult(2, intent);
											AddressActivity.this.finish();
										}
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On a network failure both fields are cleared as well, so the
								// user must retype the address.
								Toast.makeText(AddressActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
								autoAddress.setText("");
								addressOfStreet.setText("");
							}
						});
			}
		});
		mSearch = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			private List<PoiInfo> addlist2;

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
					// The coordinates are taken here, before the reverse lookup, so they match the
					// last text that geocoded successfully and not whichever suggestion is later
					// chosen.
					latitude = result.getLocation().latitude;
					longitude = result.getLocation().longitude;
					if (result.getLocation() != null) {
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(result.getLocation()));
					}
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {

				} else {
					// A new adapter is built over the same list each time rather than updating the
					// old one in place.
					addlist2 = result.getPoiList();
					if (addlist2 != null) {
						if (twoaddresslist != null) {
							twoaddresslist.clear();
						}
						// Duplicate addresses are skipped, so two POIs sharing one address string
						// produce a single suggestion.
						for (int i = 0; i < addlist2.size(); i++) {
							if (!twoaddresslist.contains(addlist2.get(i).address)) {
								twoaddresslist.add(addlist2.get(i).address);
							}
						}
						twoAdapter = new ArrayAdapter<String>(
								AddressActivity.this,
								android.R.layout.simple_list_item_1,
								twoaddresslist);
						autoAddress.setAdapter(twoAdapter);
						twoAdapter.notifyDataSetChanged();
						twoAdapter.notifyDataSetInvalidated();
					}
				}

			}
		};
		mSearch.setOnGetGeoCodeResultListener(listener);
		autoAddress = (AutoCompleteTextView) findViewById(R.id.autoaddress);
		autoAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field fires no lookup; every other edit starts a geocode, so
				// results can arrive out of order.
				if (s.length() > 0) {
					// The lookup is limited to the city string set here, whatever is typed.
					mSearch.geocode(new GeoCodeOption().city("北京")
							.address(s.toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Starts with an empty suggestion list so the field has an adapter before any lookup
		// returns.
		twoaddresslist = new ArrayList<String>();
		twoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, twoaddresslist);
		autoAddress.setAdapter(twoAdapter);
	}

	/**
	 * Fetches the saved addresses for the current customerId and city "1"; a failure only prints
	 * the stack trace, leaving the list empty.
	 */
	private void getOldAddressFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("cityId", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.service.example/ml-api/customer/account/get-address-list",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							paseData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
				});
	}

	/**
	 * Parses the saved-address response and binds the list only on resCode "100"; any other code
	 * shows a toast and leaves the list unbound, although oldAddressData still holds the parsed
	 * object for row clicks.
	 */
	protected void paseData(String result) {
		Gson gson = new Gson();
		oldAddressData = gson.fromJson(result, OldAddressData.class);
		if (oldAddressData.resCode.equals("100")) {
			oldAddress.setAdapter(new MyOldAddressAdapter());
		} else {
			Toast.makeText(AddressActivity.this, "常用地址无法解析", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reads rows straight from oldAddressData.data.dataList, so it is only set once that object
	 * has parsed with code "100".
	 */
	public class MyOldAddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return oldAddressData.data.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in the click listener, so getItem and getItemId are
			// not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row; convertView is ignored.
			View view = View.inflate(AddressActivity.this, R.layout.simple_item,
					null);
			TextView tv = (TextView) view.findViewById(R.id.oldaddress);
			StringBuilder sb = new StringBuilder();
			// Each row reads addressPoi and addressDetail joined by "--", for example a POI "A"
			// and detail "3-201" show as "A--3-201".
			sb.append(oldAddressData.data.dataList.get(position).addressPoi)
					.append("--")
					.append(oldAddressData.data.dataList.get(position).addressDetail);
			String address = sb.toString();
			tv.setText(address);
			return view;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired here with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the GeoCoder created in onCreate, so no lookup can be started after this.
		mSearch.destroy();
	}
}
