/*
 * Lets the user pick a service city, then opens HomeActivity and finishes. Three paths all write
 * the same keys to the "config" preferences (firstlook false, cityName, cityId): the located-city
 * button, a fixed Beijing button and a list of cities fetched from the server. A location client
 * started in onCreate reports the device's city through MyLocationListener, which puts the city
 * name on the located-city button and stops the client. The list arrives asynchronously through
 * getCityData and parseCityData, which fill cityData and only then attach the adapter.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.CityDataDomain;
import com.umeng.analytics.MobclickAgent;

public class LocationActivity extends Activity {
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    private ListView cityList;
    private Button locationCity;
    /**
     * Null until the city list response is parsed. The adapter is set only in parseCityData, so
     * before then the list has no rows and item clicks cannot reach this field.
     */
    private CityDataDomain cityData;
    /**
     * Last non-empty city name delivered by the location listener.
     */
    private String City;
    private Button beijing;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location);
        cityList = (ListView) findViewById(R.id.lv_city);
        locationCity = (Button) findViewById(R.id.bt_location_city);
        beijing = (Button) findViewById(R.id.bt_beijing);

        locationCity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button text doubles as state. Only the exact strings "北京市" and "成都市" map to
                // stored ids "1" and "2"; any other located city gets a prompt to pick from the
                // list instead.
                if (locationCity.getText().toString().trim().equals("定位中...")) {
                    Toast.makeText(LocationActivity.this, "定位中，请稍等", Toast.LENGTH_SHORT).show();
                } else if (locationCity.getText().toString().trim().equals("北京市")) {
                    //在配置文件中保存第一次进入界面
                    SharedPreferences sp = getSharedPreferences("config",
                            Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the city is stored before HomeActivity is
                    // started and can read it.
                    Editor editor = sp.edit();
                    editor.putBoolean("firstlook", false);
                    editor.putString("cityName", "北京");
                    editor.putString("cityId", "1");
                    editor.commit();
                    //页面跳转
                    Intent intent = new Intent(LocationActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (locationCity.getText().toString().trim().equals("成都市")) {
                    //在配置文件中保存第一次进入界面
                    SharedPreferences sp = getSharedPreferences("config",
                            Context.MODE_PRIVATE);
                    Editor editor = sp.edit();
                    editor.putBoolean("firstlook", false);
                    editor.putString("cityName", "成都");
                    editor.putString("cityId", "2");
                    editor.commit();
                    Intent intent = new Intent(LocationActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LocationActivity.this, "请选择下方开通城市", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Stores Beijing the same way as the located-city branch, whatever the located city is.
        beijing.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //在配置文件中保存第一次进入界面
                SharedPreferences sp = getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putBoolean("firstlook", false);
                editor.putString("cityName", "北京");
                editor.putString("cityId", "1");
                editor.commit();
                //页面跳转
                Intent intent = new Intent(LocationActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //获取地理位置信息
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Address data is requested so that getCity() can return a name. With a 1000 ms scan span
        // results keep arriving every second until the listener or onDestroy stops the client.
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        // 设置坐标类型
        // 返回的定位结果是百度经纬度,默认值gcj02
        int span = 1000;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
        mLocationClient.setLocOption(option);
        //         开启定位
        mLocationClient.start();
        // Asks for a fix right after start instead of waiting for the first scan interval.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }

        //得到服务器获得的城市列表
        getCityData();
        //listView的点击事件
        cityList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SharedPreferences sp = getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putBoolean("firstlook", false);
                // position indexes dataList directly, matching the order the adapter renders rows
                // in.
                editor.putString("cityName", cityData.data.dataList.get(position).cityName);
                editor.putString("cityId", cityData.data.dataList.get(position).cityId);
                editor.commit();
                Intent intent = new Intent(LocationActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getCityData() {
        HttpUtils http = new HttpUtils();
        // A POST with no parameters. A null response is skipped; on failure a toast is shown and
        // the list stays empty.
        http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/ml-api/customer/account/get-city-list",
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo != null) {
                            parseCityData(responseInfo.result);
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        Toast.makeText(LocationActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected void parseCityData(String result) {
        Gson gson = new Gson();
        // Gson fills data.dataList, whose entries supply the cityName and cityId read by the
        // adapter and the click handler.
        cityData = gson.fromJson(result, CityDataDomain.class);
        cityList.setAdapter(new CityAdapter());
    }

    /**
     * The row count is the size of dataList. getItem and getItemId return placeholders because the
     * click handler reads dataList by position itself. getView inflates a fresh row on every call
     * rather than reusing convertView.
     */
    public class CityAdapter extends BaseAdapter {
        public int getCount() {
            return cityData.data.dataList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(LocationActivity.this, R.layout.city_list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.city_item_text);
            tv.setText(cityData.data.dataList.get(position).cityName);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops the client when no city was ever received and the listener never stopped it.
        mLocationClient.stop();//停止定位
    }

    /**
     * 定位
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stops after the first non-empty city, so the button keeps that value and later scans
            // do not overwrite it.
            if (location != null) {
                City = location.getCity();
                if (!TextUtils.isEmpty(City)) {
                    locationCity.setText(City);
                    mLocationClient.stop();
                }
            }
        }
    }
}
