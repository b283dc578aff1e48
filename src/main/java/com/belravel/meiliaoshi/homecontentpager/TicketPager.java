/*
 * Shows a list of VIP products for the saved city and opens a product's details page when a row is
 * tapped. The constructor reads the city id and then builds the views, and building the views
 * sends the request at once. When the request succeeds, the JSON reply is parsed into vipListData,
 * the adapter is attached and the progress bar is hidden. vipListData is shared by three parts:
 * the callback writes it, and the adapter and click listener read rows from it by position.
 */
package com.belravel.meiliaoshi.homecontentpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.belravel.meiliaoshi.DetailsActivity;
import com.belravel.meiliaoshi.R;
import com.belravel.meiliaoshi.domain.VipListData;

public class TicketPager {
	public View mRootView;
	public TextView tvTitle;
	private ListView vipListView;
	private VipListData vipListData;
	public FrameLayout rlContent;
	public Activity mActivity;
	private ProgressBar pb;
	private String cityId;

	public TicketPager(Activity activity) {
		this.mActivity = activity;
		SharedPreferences share = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The city id falls back to "1" when none has been saved, and it must be set before
		// initViews runs because initViews sends it in the request.
		cityId = share.getString("cityId", "1");
		initViews();
	}

	/**
	 * 初始化视图并加载VIP列表
	 */
	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.ticket_pager, null);
		vipListView = (ListView) mRootView.findViewById(R.id.vip_ListView);
		pb = (ProgressBar) mRootView.findViewById(R.id.vip_progressbar);
		// The request runs asynchronously, so this returns before any data arrives and the list
		// stays empty until onSuccess attaches an adapter.
		getDataFromServer();

		vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, DetailsActivity.class);
				// The tapped position indexes dataList directly, which is the same order getView
				// uses to fill the rows.
				intent.putExtra("ProId", vipListData.data.dataList.get(position).productId);
				intent.putExtra("isVip", true);
				mActivity.startActivity(intent);
			}
		});
	}

	private void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("cityId", cityId);
		requestParams.addBodyParameter("pageNum", "1");
		requestParams.addBodyParameter("productType", "vip");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.beauty-service.example/app-api/customer/product/get-type-list", requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					Gson gson = new Gson();
					// The parsed result is stored before the adapter is created, so getCount and
					// getView read the freshly loaded list.
					vipListData = gson.fromJson(responseInfo.result, VipListData.class);
					vipListView.setAdapter(new VipListAdapter());
					// The progress bar is hidden only here, after the list has been attached.
					pb.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On a failed request, only a short toast is shown and the views are left as they
				// were.
				Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
	}


	/*********************************
	 * VIP列表适配器
	 *********************************/
	public class VipListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// The row count comes straight from the parsed list; this adapter is only ever set
			// after vipListData has been assigned.
			return vipListData.data.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Row data is looked up through vipListData by position rather than through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
			ViewHolder holder;
			// Child views are looked up only when a row is first inflated and are kept in the tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.vip_list_item, null);
				holder = new ViewHolder();
				holder.Pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.Title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.deviceName = (TextView) convertView.findViewById(R.id.tv_devname);
				holder.timeCousume = (TextView) convertView.findViewById(R.id.tv_pro_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.desc.setText(vipListData.data.dataList.get(position).productTitle);
			holder.price.setText(vipListData.data.dataList.get(position).productPrice);
			holder.Title.setText(vipListData.data.dataList.get(position).productName);
			holder.deviceName.setText(vipListData.data.dataList.get(position).deviceName);
			holder.timeCousume.setText(vipListData.data.dataList.get(position).timeCousume);
			// The image at headPic is loaded asynchronously into the row's ImageView by xUtils
			// BitmapUtils.
			bitmapUtils.display(holder.Pic, vipListData.data.dataList.get(position).headPic);

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so they can be reused through the row's tag.
	 */
	static class ViewHolder {
		public ImageView Pic;
		public TextView Title;
		public TextView price;
		public TextView desc;
		public TextView deviceName;
		public TextView timeCousume;
	}
}
