/*
 * Builds the home screen: a city button, a refreshable product list whose header holds a banner
 * carousel and four category buttons, and the network calls that fill them. The constructor runs
 * initViews before initData, because the asynchronous callbacks started by initData write into the
 * views that initViews looks up. Page 1 of the list is parsed into mainListData with a new
 * adapter. Load-more requests the page in PageNumber and appends it to that same list, and
 * pull-to-refresh resets the paging and reloads page 1. A successful banner load creates one
 * ImageView per entry and starts a Handler loop that advances the carousel every 3 seconds until
 * the host activity is finishing.
 */
package com.belravel.meiliaoshi.homecontentpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.belravel.meiliaoshi.BannerDeatailsPagerActivity;
import com.belravel.meiliaoshi.DetailsActivity;
import com.belravel.meiliaoshi.LocationActivity;
import com.belravel.meiliaoshi.R;
import com.belravel.meiliaoshi.ShowListActivity;
import com.belravel.meiliaoshi.domain.BannerListData;
import com.belravel.meiliaoshi.domain.MainListData;
import com.belravel.meiliaoshi.view.RefreshListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 首页的pager
 */
public class MainPager {
	/**
	 * Kept after the banner request so the pager adapter, its click listeners and the auto-scroll
	 * handler can index dataList by pager position.
	 */
	private BannerListData bannerListData;
	private static final int[] mImageIds = new int[]{
		R.drawable.banner,
		R.drawable.banner,
		R.drawable.banner//三张假的bannerPic图片
	};//head示意图的图片资源id
	
	/**
	 * Shared "config" preferences, read once in the constructor for the current city.
	 */
	private SharedPreferences sp;
	
	public RefreshListView lvmianlistview;
	public TextView tvTitle;
	/**
	 * Holds one ImageView per banner entry, and its size is the pager adapter's count, so the two
	 * lists must stay the same length.
	 */
	public ArrayList<ImageView> mImageViewList;
	private ViewPager vpmainpager;
	private CirclePageIndicator topIndicator;
	/**
	 * Created only on the first successful banner load. Each message it handles schedules the next
	 * one, so a single advance loop runs.
	 */
	private Handler myHandler;
	private MainListAdapter listAdapter;
	/**
	 * Cleared once a load-more page does not hold exactly 10 items, and set again by
	 * pull-to-refresh.
	 */
	private boolean havingMore = true;
	/**
	 * Next page to request on load-more. initData and pull-to-refresh fetch page 1, so this starts
	 * at 2 and only moves forward after a successful load.
	 */
	private int PageNumber = 2;
	private int headViewPagerPosition;
	/**
	 * Time of the last load-more trigger that found no more pages, used to limit the "more coming"
	 * toast to one per 800 ms.
	 */
	long lastRefreshTime = 0L;
	private String cityId;
	private String cityName;
	
	public Activity mActivity;
	public View mRootView;
	/**
	 * The list shown by MainListAdapter. A page-1 load replaces it and load-more appends to it,
	 * and the adapter reads it directly rather than keeping a copy.
	 */
	public MainListData mainListData;

	public MainPager(Activity activity) {
		mActivity  = activity;
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Falls back to "北京" with id "1" when no city has been stored yet.
		cityName = sp.getString("cityName", "北京");
		cityId = sp.getString("cityId", "1");
		// Views must exist before initData, since its callbacks call setAdapter and
		// onRefreshComplete on them.
		initViews();
		initData();
	}
	public void initViews() {
		mImageViewList = new ArrayList<>();
		
		//添加首页的VIEW
		mRootView =View.inflate(mActivity, R.layout.main_pager, null);
		
		//当前城市，点击进入城市选择
		
			Button city = (Button)mRootView.findViewById(R.id.bt_city);
			city.setText(cityName);
			city.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mActivity,LocationActivity.class);
					mActivity.startActivity(intent);
					// Finishing the host means a new host, built through this constructor again,
					// re-reads cityName and cityId from preferences.
					mActivity.finish();
				
				}
			});
		
		lvmianlistview =(RefreshListView)mRootView.findViewById(R.id.lv_mianlistview);
		//给lvmianlistview添加head部分---------轮播图加按钮部分
		View headView =View.inflate(mActivity, R.layout.mian_head_view, null);
		// The header is added here, before parseData first calls setAdapter on the list.
		lvmianlistview.addHeaderView(headView);
		
		//对RefreshListView的点击条目作出反应
		lvmianlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mainListData!=null) {
					// Bounds check, so get() is only called for an index inside the loaded
					// dataList.
					if (position>=0&&position<mainListData.data.dataList.size()) {
						
						String proId =mainListData.data.dataList.get(position).productId;
						Intent intent = new Intent(mActivity,
				                DetailsActivity.class);
						intent.putExtra("ProId", proId);
						intent.putExtra("isSigle", true);
						mActivity.startActivity(intent);

					}

				}

				
			}
		});
		//添加点击事件
		Button mb = (Button)headView.findViewById(R.id.bu_mb);
		mb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
		                ShowListActivity.class);
				// The four header buttons open the same list screen and differ only in SelectItem,
				// 1 through 4.
				intent.putExtra("SelectItem", 1);
				mActivity.startActivity(intent);

				
			}
		});
		
		Button st = (Button)headView.findViewById(R.id.bu_st);
		st.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
		                ShowListActivity.class);
				intent.putExtra("SelectItem", 2);
				mActivity.startActivity(intent);


				
			}
		});
		Button sx = (Button)headView.findViewById(R.id.bu_sx);
		sx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
		                ShowListActivity.class);
				intent.putExtra("SelectItem", 3);
				mActivity.startActivity(intent);

				
			}
		});
		Button xb = (Button)headView.findViewById(R.id.bu_xb);
		xb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
		                ShowListActivity.class);
				intent.putExtra("SelectItem", 4);
				mActivity.startActivity(intent);

				
			}
		});
		//给列表添加监听事件--------分为下拉刷新和滚动到底自动加载更多
		lvmianlistview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// Refresh reloads page 1 and rewinds paging, so the next load-more asks for page 2
				// again and may fetch more.
				PageNumber = 2;
				havingMore = true;
				getDataFromServer(String.valueOf(1));
				
			}
			
			@Override
			public void onLoadMore() {

				if (havingMore) {
					getMoreDataFromServer();//onLoadMore()展示更多的方法
				}else {
					long nowRefreshTime = System.currentTimeMillis();
					// Both branches finish the footer with false and move the timestamp, so only a
					// trigger more than 800 ms after the previous one shows the toast. For
					// example, triggers at 0, 500 and 1400 ms toast at 0 and 1400 only, assuming
					// the one before 0 was long ago.
					if (nowRefreshTime-lastRefreshTime>800) {
						Toast.makeText(mActivity, "更多项目正在开发中", Toast.LENGTH_SHORT).show();
						lvmianlistview.onRefreshComplete(false);//调用刷新完成，true是刷新成功的
						lastRefreshTime = nowRefreshTime;
					}else {
						lvmianlistview.onRefreshComplete(false);//调用刷新完成，true是刷新成功的
						lastRefreshTime = nowRefreshTime;
					}

				}

				
			}
		});
		
		tvTitle=(TextView)mRootView.findViewById(R.id.tv_title);
	
		//初始化轮播图
		vpmainpager = (ViewPager)headView.findViewById(R.id.vp_mainpager);
		
		topIndicator=(CirclePageIndicator)headView.findViewById(R.id.indicator);
		
	}
	public void initData() {
		//填充首页和列表数据
		getBannerData(cityId);//获取轮播图
		getDataFromServer(String.valueOf(1));//获取网络数据
	

	}
	
	private void getBannerData(String cityId){
		
		RequestParams requestParams =new RequestParams();
		requestParams.addBodyParameter("cityId", cityId);
		
		//链接服务器，创建Httputils
		HttpUtils httpUtils=new HttpUtils();
		// POSTs the current cityId. The reply is parsed into BannerListData and acted on only when
		// its resCode is "100".
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.clinic.example/ml-api/customer/product/get-banner-list", requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				if (response.result!=null) {
					
					Gson gson =new Gson();
					bannerListData=gson.fromJson(response.result, BannerListData.class);
					if (bannerListData.resCode.equals("100")) {
						//设置轮播图的图片
						for (int i = 0; i < bannerListData.data.dataList.size(); i++) {
							ImageView image = new ImageView(mActivity);
							
							image.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mImageViewList.add(image);
						}
						
						vpmainpager.setAdapter(new MainPagerAdapter());
						// The check stops a second banner load from starting a second advance
						// loop.
						if (myHandler==null) {
							myHandler=new Handler(){
								@Override
								public void handleMessage(Message msg) {
									int currentPager = vpmainpager.getCurrentItem();
									// Wraps to the first page after the last. With 3 banners the
									// sequence is 0, 1, 2, 0.
									if (currentPager<(bannerListData.data.dataList.size()-1)) {
										currentPager++;
									}else {
										currentPager = 0;
									}
									
									vpmainpager.setCurrentItem(currentPager);
									//页面关闭后不再循环
									if (mActivity.isFinishing()) {
										return;
									}
									//又开始循环了
									myHandler.sendEmptyMessageDelayed(0,3000);
								}
							};
							myHandler.sendEmptyMessageDelayed(0,3000);
						}
						topIndicator.setViewPager(vpmainpager);
						// setSnap(false) lets the indicator circle follow the scroll instead of
						// jumping once the page settles.
						topIndicator.setSnap(false);
						topIndicator.setCurrentItem(0);
						headViewPagerPosition = 0;
						//对PagerIndicator设置页面切换监听，记录当前页面位置
						topIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								headViewPagerPosition = position;
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
					
					}
				}
			
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed banner load is only logged; the carousel stays empty and no auto-scroll
				// starts.
				error.printStackTrace();
				
			}
		});
		
		
		
		
	}
	//连接服务器获取数据
	private void getDataFromServer(String pageNumber) {
		RequestParams requestParams=new RequestParams();//请求参数，需要传递pageNum和cityId
		requestParams.addBodyParameter("pageNum", pageNumber);
		requestParams.addBodyParameter("cityId", cityId);
		//链接服务器
		HttpUtils httpUtils=new HttpUtils();
		//把需要的参数传递给send访问服务器的方法
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.clinic.example/ml-api/customer/product/get-main-list", requestParams, new RequestCallBack<String>() {
			
			//成功时调用的方法
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//服务器请求的应答数据都在ResponseInfo参数里面，返回json数据，就在result中
				//处理解析数据
				parseData(responseInfo.result);
				// The list is told the refresh completed with true on both success and failure.
				lvmianlistview.onRefreshComplete(true);//设置刷新完毕的时候调用的方法
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
				lvmianlistview.onRefreshComplete(true);//设置刷新完毕的时候调用的方法
				
			}
		});
		
	}
	//处理从服务器加载到的json数据
	protected void parseData(String mainData) {
		//解析json数据
		Gson gson =new Gson();
		// Replaces the whole list and creates a new adapter, so a refresh drops any pages appended
		// by load-more.
		mainListData = gson.fromJson(mainData, MainListData.class);
		
		listAdapter = new MainListAdapter();
		lvmianlistview.setAdapter(listAdapter);
		
	}
	protected void getMoreDataFromServer() {
		RequestParams requestParams = new RequestParams();//设置请求参数部分
		requestParams.addBodyParameter("pageNum", String.valueOf(PageNumber));
		requestParams.addBodyParameter("cityId", cityId);
		HttpUtils httpUtils =new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,  "http://api.clinic.example/ml-api/customer/product/get-main-list", requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String moreData =responseInfo.result;
				// Advanced only on success, so after a failure the next load-more asks for the
				// same page again.
				PageNumber++;
				//对数据进行解析，并且适配器通知刷新
				parseMoreData(moreData);
				
				//设置RefreshListView控件的刷新完成状态
				lvmianlistview.onRefreshComplete(true);

				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();

				lvmianlistview.onRefreshComplete(false);
				
			}
		});
		
	}
	//对加载更多的数据进行解析并且给适配器通知刷新
	protected void parseMoreData(String moreData) {
		Gson gson =new Gson();
		MainListData morlistData = gson.fromJson(moreData, MainListData.class);
		
		// Pages are treated as 10 items long. A page of 7 ends paging, while a final page of
		// exactly 10 leaves havingMore set and costs one more request.
		if (morlistData.data.dataList.size()!=10) {
			havingMore =false;

		}
		// Appends to the list from the page-1 load, so mainListData and listAdapter must already
		// be set.
		mainListData.data.dataList.addAll(morlistData.data.dataList);
		
		
		listAdapter.notifyDataSetChanged();
		
	}
	
	//从外界传来的对ListView刷新的方法
	public void flush() {
		// Null before the first page-1 parse, so a call made earlier does nothing.
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * 轮播图的适配器
	 */
	class MainPagerAdapter extends PagerAdapter{


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, as instantiateItem returns it.
			return arg0 ==arg1;
			
		}
		@Override
		public int getCount() {
			return mImageViewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

			container.removeView((View)object);

		
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Loads the bannerPic URL for this position into the pre-made ImageView.
			BitmapUtils bitmap =new BitmapUtils(mActivity);
			//从网络获取的字符串的URL直接通过BitmapUtils可以显示图片
			bitmap.display(mImageViewList.get(position), bannerListData.data.dataList.get(position).bannerPic);
			//点击图中的某一图进入详情页
			mImageViewList.get(position).setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
						// Reads the URL at click time using the captured position, so it uses
						// whatever bannerListData holds then.
						String bannerUrl =bannerListData.data.dataList.get(position).bannerUrl;
						Intent intent =new Intent(mActivity,BannerDeatailsPagerActivity.class);
						intent.putExtra("bannerUrl", bannerUrl);
						mActivity.startActivity(intent);

					
				}
			});
			// Adds the same ImageView object that destroyItem removes, so each view is attached to
			// the container at most once.
			container.addView(mImageViewList.get(position));
			
			return mImageViewList.get(position);
		}//当要显示的子View在mImageViewList中的position，就显示对应的mImageViewList.get(position)
	}
	//触摸轮播图时暂停自动轮播，松开后恢复
	class TopPicTouLisener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				myHandler.removeCallbacksAndMessages(null);//按下的时候就移除了handler作用
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			case MotionEvent.ACTION_UP:
				//当控件释放的时候重新开启进行轮播的handler
				myHandler.sendEmptyMessageDelayed(0, 1500);//1.5秒后继续轮播
				break;
			case MotionEvent.ACTION_CANCEL:
				myHandler.sendEmptyMessageDelayed(0, 1500);
				break;

			default:
				break;
			}
			// Returning true consumes every touch event this listener receives.
			return true;
		}
		
		
	}
	//主界面显示的适配器
	public class MainListAdapter extends BaseAdapter{
		private  BitmapUtils  bitUtils;
		
		public MainListAdapter() {
			
			// One BitmapUtils is shared by all rows of this adapter.
			bitUtils = new BitmapUtils(mActivity);
			
		}

		@Override
		public int getCount() {
			// Counts the shared mainListData, so appends show up after notifyDataSetChanged
			// without building a new adapter.
			return mainListData.data.dataList.size();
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
			// Inflates a row and caches its views in a ViewHolder only when no recycled row is
			// passed in; otherwise the cached holder is reused.
			if (convertView ==null) {
				convertView = View.inflate(mActivity, R.layout.mian_list_item, null);
				holder = new ViewHolder();
				holder.Pic =(ImageView) convertView.findViewById(R.id.iv_pic);
				holder.Title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.deviceName = (TextView) convertView.findViewById(R.id.tv_devname);
				holder.timeCousume = (TextView) convertView.findViewById(R.id.tv_pro_time);
				
				convertView.setTag(holder);
			}else {
				 holder = (ViewHolder) convertView.getTag();  
			}
			
			//设置数据
			holder.desc.setText(mainListData.data.dataList.get(position).productTitle);
			holder.price.setText(mainListData.data.dataList.get(position).productPrice);
			holder.Title.setText(mainListData.data.dataList.get(position).productName);
			holder.deviceName.setText(mainListData.data.dataList.get(position).deviceName);
			holder.timeCousume.setText(mainListData.data.dataList.get(position).timeCousume);
			
			// Loads the row's headPic URL into the recycled ImageView, so each bind replaces the
			// previous row's picture.
			bitUtils.display(holder.Pic, mainListData.data.dataList.get(position).headPic);
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		public TextView Title;
		public TextView price;
		public TextView desc;
		public ImageView Pic;
		public TextView deviceName;
		public TextView timeCousume;
	}
}
