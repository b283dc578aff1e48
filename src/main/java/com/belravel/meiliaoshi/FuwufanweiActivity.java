package com.belravel.meiliaoshi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.CityDataDomain;
import com.belravel.meiliaoshi.global.GlobalContants;

import java.util.ArrayList;

/**
 * 服务范围：已开通服务的城市
 */
public class FuwufanweiActivity extends Activity {
	private ListView cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fuwufanwei);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityList = (ListView) findViewById(R.id.lv_city);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, GlobalContants.GET_CITY_DATA, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CityDataDomain cityData = new Gson().fromJson(responseInfo.result, CityDataDomain.class);
				ArrayList<String> names = new ArrayList<String>();
				for (CityDataDomain.CityMainData.CityItem city : cityData.data.dataList) {
					names.add(city.cityName);
				}
				cityList.setAdapter(new ArrayAdapter<String>(FuwufanweiActivity.this,
						R.layout.city_list_item, R.id.city_item_text, names));
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(FuwufanweiActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
