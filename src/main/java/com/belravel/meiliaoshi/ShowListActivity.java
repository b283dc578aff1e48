/*
 * Shows the products of one of four categories chosen by radio buttons, fetching the first page
 * for the checked category each time the selection changes. A SelectItem extra from 1 to 4 picks
 * the starting category. After that, the check-change listener moves the visible indicator image
 * and starts a new request. Responses are parsed into the shared listData, which both the adapter
 * and the item click handler read. A reply is applied only if its category is still the last one
 * requested, and tapping a row opens DetailsActivity with the product id.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.belravel.meiliaoshi.domain.ShowListData;
import com.umeng.analytics.MobclickAgent;

public class ShowListActivity extends Activity {

	private ImageView huakuai1;
	private ImageView huakuai2;
	private ImageView huakuai3;
	private ImageView huakuai4;
	private RadioGroup rg;
	private RadioButton mb;
	private RadioButton st;
	private RadioButton sx;
	private RadioButton xb;
	/**
	 * The four productType values sent to the server; the xb button sends smx.
	 */
	private String smb = "mian_bu";
	private String sst = "shen_ti";
	private String ssx = "su_xing";
	private String smx = "mei_xiong";
	private ListView showList;
	private String cityId;
	/**
	 * Latest accepted response, replaced whole on each reply; the adapter reads it directly on
	 * every call.
	 */
	private ShowListData listData;
	/**
	 * Category of the most recent request, compared in onSuccess so that a reply to an earlier
	 * request arriving late is dropped.
	 */
	private String requestedType;
	/**
	 * Created on the first accepted reply and reused after that.
	 */
	private ShowListAdapter showListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showlist);
		 huakuai1 = (ImageView) findViewById(R.id.huadong1);
		 huakuai2 = (ImageView) findViewById(R.id.huadong2);
		 huakuai3 = (ImageView) findViewById(R.id.huadong3);
		 huakuai4 = (ImageView) findViewById(R.id.huadong4);
		 rg = (RadioGroup) findViewById(R.id.rg_group);
		 mb = (RadioButton) findViewById(R.id.rb_mb);
		 st = (RadioButton) findViewById(R.id.rb_st);
		 sx = (RadioButton) findViewById(R.id.rb_sx);
		 xb = (RadioButton) findViewById(R.id.rb_xb);
		 showList = (ListView) findViewById(R.id.lv_showlist);
		 // Defaults to 0, which matches no case: nothing is checked, no request is made and the
		 // list stays empty until the user picks a category.
		 int selectItem = getIntent().getIntExtra("SelectItem", 0);
		 
		 switch (selectItem) {
		case 1:
			// The button is checked before the listener below is registered, so this does not also
			// fire onCheckedChanged; the fetch is started explicitly instead.
			mb.setChecked(true);
			
			huakuai1.setVisibility(View.VISIBLE);
			huakuai2.setVisibility(View.INVISIBLE);
			huakuai3.setVisibility(View.INVISIBLE);
			huakuai4.setVisibility(View.INVISIBLE);
			initMb();
			break;
		case 2:
			st.setChecked(true);
			huakuai2.setVisibility(View.VISIBLE);
			huakuai1.setVisibility(View.INVISIBLE);
			huakuai3.setVisibility(View.INVISIBLE);
			huakuai4.setVisibility(View.INVISIBLE);
			initSt();
			break;
		case 3:
			sx.setChecked(true);
			huakuai3.setVisibility(View.VISIBLE);
			huakuai2.setVisibility(View.INVISIBLE);
			huakuai1.setVisibility(View.INVISIBLE);
			huakuai4.setVisibility(View.INVISIBLE);
			initSx();
			break;
		case 4:
			xb.setChecked(true);
			huakuai4.setVisibility(View.VISIBLE);
			huakuai2.setVisibility(View.INVISIBLE);
			huakuai3.setVisibility(View.INVISIBLE);
			huakuai1.setVisibility(View.INVISIBLE);
			initXb();
			break;

		default:
			break;
		}
	
		
		
		
		 
		 // Each branch shows only the indicator under the chosen button and fetches that category;
		 // tapping the already checked button does not fire this callback.
		 rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_mb:
					huakuai1.setVisibility(View.VISIBLE);
					huakuai2.setVisibility(View.INVISIBLE);
					huakuai3.setVisibility(View.INVISIBLE);
					huakuai4.setVisibility(View.INVISIBLE);
					initMb();
					break;
				case R.id.rb_st:
					huakuai2.setVisibility(View.VISIBLE);
					huakuai1.setVisibility(View.INVISIBLE);
					huakuai3.setVisibility(View.INVISIBLE);
					huakuai4.setVisibility(View.INVISIBLE);
					initSt();
					break;
				case R.id.rb_sx:
					huakuai3.setVisibility(View.VISIBLE);
					huakuai2.setVisibility(View.INVISIBLE);
					huakuai1.setVisibility(View.INVISIBLE);
					huakuai4.setVisibility(View.INVISIBLE);
					initSx();
					break;
				case R.id.rb_xb:
					huakuai4.setVisibility(View.VISIBLE);
					huakuai2.setVisibility(View.INVISIBLE);
					huakuai3.setVisibility(View.INVISIBLE);
					huakuai1.setVisibility(View.INVISIBLE);
					initXb();
					break;

				default:
					break;
				}
				
			}
		});
		 
		 
		 showList.setOnItemClickListener(new OnItemClickListener() {

				
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps before any data has arrived and positions outside the current list.
				if (listData!=null) {
					if (position<0 ||position>=listData.data.dataList.size()) {
						return;
					}
					String proId = listData.data.dataList.get(position).productId;
					Intent intent = new Intent(ShowListActivity.this,DetailsActivity.class);
					intent.putExtra("ProId", proId);
					startActivity(intent);
				}
			}
		});
		 
		 Button backBtn = (Button) findViewById(R.id.back);
		 backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 
	}
	
	
	private void getListDataFromSever(final String TypeName){
		SharedPreferences sp = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// The city is read again on every request, so a newly saved city applies on the next
		// category switch.
		cityId = sp.getString("cityId", "1");
		// Set before sending so the latest call wins: selecting mian_bu and then shen_ti leaves
		// requestedType at shen_ti, so a late mian_bu reply fails the check in onSuccess.
		requestedType = TypeName;
		RequestParams params = new RequestParams();
		params.addBodyParameter("productType", TypeName);
		params.addBodyParameter("cityId", cityId);
		// Only the first page of a category is ever requested.
		params.addBodyParameter("pageNum", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/ml-api/customer/product/get-type-list",
				params, new RequestCallBack<String>() {
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String rawListData = responseInfo.result;
						// 只显示最后选择的分类
						if (TypeName.equals(requestedType)) {
							parseData(rawListData);
						}
					}
	
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure only shows a message; the list already on screen stays.
						Toast.makeText(ShowListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
						error.printStackTrace();
					}
				});
	}
	
	protected void parseData(String rawListData) {
		Gson gson = new Gson();
		// Replacing the field is enough because the adapter reads listData each time it is called.
		listData = gson.fromJson(rawListData, ShowListData.class);
		// The first reply attaches a new adapter; later replies call notifyDataSetChanged so the
		// ListView reads getCount again and rebuilds its rows from the new listData.
		if (showListAdapter==null) {
			 showListAdapter = new ShowListAdapter();
			 showList.setAdapter(showListAdapter);
		}else{
			showListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each init method maps its button to a productType string and starts the fetch.
	 */
	private void initMb(){
		getListDataFromSever(smb);
		
	}
	
	private void initSt(){
		getListDataFromSever(sst);
	}
	
	private void initSx(){
		getListDataFromSever(ssx);
	}
	
	private void initXb(){
		getListDataFromSever(smx);
	}
	
	public class ShowListAdapter extends BaseAdapter{
		/**
		 * One BitmapUtils is shared by all rows of this adapter.
		 */
		private BitmapUtils bitUtils;
		public ShowListAdapter() {
			bitUtils = new BitmapUtils(ShowListActivity.this);
		}
		@Override
		public int getCount() {
			// Assumes listData and its dataList are non-null; parseData sets listData before it
			// creates or notifies the adapter.
			return listData.data.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Placeholders; the click handler looks the product up by position in listData.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Only a new row is inflated and has its views cached in the tag; recycled rows reuse
			// that holder, so every field is rebound below.
			if (convertView==null) {
				view=View.inflate(ShowListActivity.this, R.layout.mian_list_item, null);
				holder = new ViewHolder();
				holder.Pic = (ImageView) view.findViewById(R.id.iv_pic);
				holder.Title = (TextView) view.findViewById(R.id.tv_title);
				holder.price= (TextView) view.findViewById(R.id.tv_price);
				holder.desc = (TextView) view.findViewById(R.id.tv_desc);
				holder.proTime=(TextView) view.findViewById(R.id.tv_pro_time);
				holder.devName=(TextView) view.findViewById(R.id.tv_devname);
				view.setTag(holder);
			}else{
				view=convertView;
				holder=(ViewHolder) view.getTag();
			}
			holder.desc.setText(listData.data.dataList.get(position).productTitle);
			holder.price.setText(listData.data.dataList.get(position).productPrice);
			holder.Title.setText(listData.data.dataList.get(position).productName);
			bitUtils.display(holder.Pic, listData.data.dataList.get(position).headPic);
			holder.proTime.setText(listData.data.dataList.get(position).timeCousume);
			holder.devName.setText(listData.data.dataList.get(position).deviceName);
			return view;
		}
		
	}
	/**
	 * Caches one row's six child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder{
		public ImageView Pic;
		public TextView price;
		public TextView Title;
		public TextView desc;
		public TextView proTime;
		public TextView devName;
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
