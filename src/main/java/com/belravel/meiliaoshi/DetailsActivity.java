/*
 * Shows one product's details page and lets the user order it, either as a single service or as a
 * package. onCreate reads the launch extras, wires the order and back buttons, then calls
 * getDataFromServer. Its callback stores the raw detail JSON and calls getFuwuliucheng, which
 * fetches the process steps and only then calls parseData. Parsing last means the list's process
 * row can count on serviceFlowData and newServiceFlowData already being filled when DetailsAdapter
 * and ServiceFlowAdapter read them. Ordering routes by the isVip and isSigle extras: dial, open
 * the single order screen (logging in first if needed), or create a package order on the server.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.belravel.meiliaoshi.domain.CreatPackOrderData;
import com.belravel.meiliaoshi.domain.DetailsData;
import com.belravel.meiliaoshi.domain.ServiceFlowData;
import com.belravel.meiliaoshi.utils.DensityUtil;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.belravel.meiliaoshi.view.MainHeaderViewPager;
import com.belravel.meiliaoshi.view.PullToZoomListView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class DetailsActivity extends Activity {

	/**
	 * Point at the text views of the most recently inflated process row (adapter position 3);
	 * getServiceProcess writes step text into them.
	 */
	private TextView flowName, flowDesc;
	private ArrayList<ImageView> servicePicList;
	/**
	 * Five copies of the same drawable, turned into one background ImageView each in onCreate.
	 */
	private static final int[] mImageIds = new int[] {
			R.drawable.banner,
			R.drawable.banner,
			R.drawable.banner,
			R.drawable.banner,
			R.drawable.banner, };
	/**
	 * Request code for the login screen; onActivityResult matches it before trying the order
	 * again.
	 */
	private static final int REQUESTCODE = 1;
	private PullToZoomListView mListView;
	public Handler handler;
	/**
	 * True unless the launcher passes isSigle=false; false means a package, which switches
	 * ordering to the create-order request and shows the package count row.
	 */
	private boolean isSigle;
	private RelativeLayout topTitleBar;
	/**
	 * VIP mode swaps title and button backgrounds, recolours texts, and makes the order button
	 * dial instead of order.
	 */
	private boolean isVip;
	/**
	 * Read from the intent only for packages and passed through unchanged to PackPayActivity; they
	 * stay null for single products.
	 */
	private String packTimes, packName, packPrices;
	private String proId;
	private int getDatatTimes = 0;
	private long times = 0L;
	private ArrayList<ImageView> servieFlowImageList;
	private CirclePageIndicator detailsIndecator;
	private MainHeaderViewPager serviceFlow;
	/**
	 * Set in parseData; stays null until both requests have succeeded, and the single-product
	 * order button does nothing while it is null.
	 */
	private DetailsData detailsData;
	/**
	 * Written by getFuwuliucheng or getServiceProcess; its dataList size sets the number of
	 * process pages.
	 */
	private ServiceFlowData serviceFlowData;
	private ProgressBar pb;
	private Button back;
	/**
	 * One inflated page view per process step, index-aligned with serviceFlowData.data.dataList;
	 * ServiceFlowAdapter reuses these views instead of inflating new ones.
	 */
	private ArrayList<View> newServiceFlowData;
	/**
	 * Raw detail JSON held between the two requests so parseData can run after the process steps
	 * arrive.
	 */
	private String rawDetailsData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);
		topTitleBar = (RelativeLayout) findViewById(R.id.top_title_bar);
		Intent intent = getIntent();
		proId = intent.getStringExtra("ProId");
		// Defaults to true, so a launch without the extra is treated as a single product.
		isSigle = intent.getBooleanExtra("isSigle", true);
		isVip = intent.getBooleanExtra("isVip", false);
		if (isVip) {
			topTitleBar.setBackgroundResource(R.drawable.viptitle);
		}
		// Package extras are only read for packages; single products leave packTimes, packPrices
		// and packName null.
		if (!isSigle) {
			packTimes = intent.getStringExtra("packTimes");
			packPrices = intent.getStringExtra("packPrice");
			packName = intent.getStringExtra("packName");
		}
		servicePicList = new ArrayList<ImageView>();
		for (int i = 0; i < mImageIds.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(mImageIds[i]);
			servicePicList.add(image);
		}
		handler = new Handler();
		Button order = (Button) findViewById(R.id.bt_order);
		// In VIP mode the button's label is cleared and the background image carries the look.
		if (isVip) {
			order.setBackgroundResource(R.drawable.vipdianhuayuyue);
			order.setText("");
		}
		order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// VIP takes priority over single/package: it always dials and returns before any
				// ordering logic.
				if (isVip) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:4000000000"));
					startActivity(intent);
					return;
				}
				if (isSigle) {
					// Ignores taps until parseData has filled detailsData, since the order screen
					// needs its name, price and title.
					if (detailsData != null) {
						SharedPreferences sp = getSharedPreferences("config",
								MODE_PRIVATE);
						// Login state is read from the shared config preferences at tap time, so a
						// login made elsewhere is seen without restarting this screen.
						boolean isLogging = sp.getBoolean("isLogging", false);
						if (isLogging) {
							Intent intent = new Intent(DetailsActivity.this,
									OrderActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("proNmae",
									detailsData.data.productName);
							bundle.putString("proPrice",
									detailsData.data.productPrice);
							bundle.putString("proDesc",
									detailsData.data.productTitle);
							bundle.putString("proId", proId);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing here takes the details page off the back stack once an
							// order screen opens.
							finish();
						} else {
							Intent intent = new Intent(DetailsActivity.this,
									LoggingActivity.class);
							// Login result comes back through onActivityResult, which re-reads
							// isLogging and proceeds to the order screen if it is now true.
							startActivityForResult(intent, REQUESTCODE);
						}
					}

				} else {
					final SharedPreferences sp = getSharedPreferences("config",
							MODE_PRIVATE);
					// Falls back to "0" for the customer id and "-1" for the token when none are
					// stored, so the request is still sent and the server decides.
					String customerId = sp.getString("customerId", "0");
					String token = sp.getString("token", "-1");
					// Parameters are built from the stored token; getSecretParams produces the
					// form that is actually sent.
					RequestParamsSecret params = new RequestParamsSecret(
							token);
					params.addBodyParameter("customerId", customerId);
					params.addBodyParameter("packageId", proId);
					HttpUtils http = new HttpUtils();
					http.send(HttpMethod.POST,
							"https://api.service.example/ml-api/customer/pack/create-order-pack",
							params.getSecretParams(),
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									if (responseInfo != null) {
										Gson gson = new Gson();
										CreatPackOrderData packOrderData = gson
												.fromJson(
														responseInfo.result,
														CreatPackOrderData.class);
										// Only "100" opens the payment screen with the new
										// orderPackId; "777" shows the server message; any other
										// code does nothing visible.
										if (packOrderData.resCode
												.equals("100")) {
											String orderPackId = packOrderData.data.orderPackId;
											Intent intent = new Intent(
													DetailsActivity.this,
													PackPayActivity.class);
											intent.putExtra("packId", proId);
											intent.putExtra("packName",
													packName);
											intent.putExtra("packPrice",
													packPrices);
											intent.putExtra("packTimes",
													packTimes);
											intent.putExtra("orderPackId",
													orderPackId);
											startActivity(intent);
											finish();
										} else if (packOrderData.resCode
												.equals("777")) {
											Toast.makeText(
													DetailsActivity.this,
													packOrderData.resMsg,
													Toast.LENGTH_SHORT).show();
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A network failure closes the details page rather than
									// leaving it open for a retry.
									Toast.makeText(DetailsActivity.this,
											"网络错误，请稍候再试",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});

				}

			}
		});

		FrameLayout content = (FrameLayout) findViewById(R.id.fl_content);

		// Content layout is inflated separately and added into the frame; the list and progress
		// bar are found on this inflated view, not on the activity.
		View contentView = View.inflate(this, R.layout.new_details_content,
				null);
		mListView = (PullToZoomListView) contentView
				.findViewById(R.id.listView01);
		pb = (ProgressBar) contentView.findViewById(R.id.pb);
		content.addView(contentView);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the request chain; the list stays empty with the progress bar visible until
		// parseData runs.
		getDataFromServer(proId);
	}

	/**
	 * Second request in the chain, run only after the detail response has been stored in
	 * rawDetailsData.
	 */
	private void getFuwuliucheng() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", proId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				"http://api.service.example/ml-api/customer/product/get-product-process", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(DetailsActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							serviceFlowData = gson.fromJson(responseInfo.result,
									ServiceFlowData.class);
							// On any code other than "100" the chain stops here: parseData is
							// never called and the progress bar keeps showing.
							if (serviceFlowData.resCode.equals("100")) {
								// Each step gets its own page view; for a list of 3 steps this
								// builds 3 views, matching ServiceFlowAdapter.getCount.
								newServiceFlowData = new ArrayList<View>();
								for (int i = 0; i < serviceFlowData.data.dataList
										.size(); i++) {
									View newItem = View.inflate(
											DetailsActivity.this,
											R.layout.service_flow_item, null);
									newServiceFlowData.add(newItem);
								}
								// Parsing runs only now, so rows that read serviceFlowData and
								// newServiceFlowData find them ready.
								parseData(rawDetailsData);
							}
						}
					}
				});
	}

	private void getDataFromServer(String proId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", proId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				"http://api.service.example/ml-api/customer/product/get-product-detail", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(DetailsActivity.this, "网络错误",
								Toast.LENGTH_SHORT).show();
						// The page is closed before the stack trace is printed; the toast has
						// already been queued.
						finish();
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The body is kept raw rather than parsed here; parsing waits until the
						// process steps have also arrived.
						rawDetailsData = responseInfo.result;
						getFuwuliucheng();
					}
				});
	}

	/**
	 * Parses the stored detail JSON, sets up the zoomable header and attaches the list adapter; it
	 * expects both network responses to be in place.
	 */
	protected void parseData(String rawDetailsData) {
		BitmapUtils bitUtils = new BitmapUtils(this);
		Gson gson = new Gson();
		detailsData = gson.fromJson(rawDetailsData, DetailsData.class);
		// Comparing from the literal side keeps a missing resCode from throwing; any code other
		// than "100" closes the page.
		if (!"100".equals(detailsData.resCode)) {
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Header image is cropped to fill, then loaded from headPic by BitmapUtils.
		mListView.getHeaderView().setScaleType(ScaleType.CENTER_CROP);
		bitUtils.display(mListView.getHeaderView(), detailsData.data.headPic);
		// Header height is given as 230 dp and converted to pixels for the current screen.
		mListView.setmHeaderHeight(DensityUtil.dip2px(this, 230));
		View mHeaderView = View.inflate(this, R.layout.layout_story_userinfo,
				null);
		// User info layout is added into the header container before setHeaderView is called.
		mListView.getHeaderContainer().addView(mHeaderView);
		mListView.setHeaderView();
		// Adapter is attached only after detailsData is set, because every row reads from it.
		mListView.setAdapter(new DetailsAdapter());
		// Hiding the progress bar marks the end of loading; on any earlier failure it stays
		// visible or the page closes.
		pb.setVisibility(View.GONE);
	}

	/**
	 * Fixed eight-row list where each position has its own layout and data; rows are inflated
	 * fresh on every call, and convertView is never reused.
	 */
	public class DetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per case in getView, positions 0 through 7.
			return 8;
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
			switch (position) {
			// Summary row: name, price and time per session; VIP shows the diamond icon and
			// recolours the name and time texts.
			case 0:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item1, null);
				if (isVip) {
					ImageView vipImage = (ImageView) convertView
							.findViewById(R.id.vip_zuanshi);
					vipImage.setVisibility(View.VISIBLE);
					ImageView timePic = (ImageView) convertView
							.findViewById(R.id.time_pic);
					timePic.setImageResource(R.drawable.vipshijian);
				}
				// Package-only block showing the purchase count as "x" plus packTimes, for example
				// "x5".
				if (!isSigle) {
					LinearLayout singleOrNot = (LinearLayout) convertView
							.findViewById(R.id.item1_sigle_or_not);
					singleOrNot.setVisibility(View.VISIBLE);

					TextView packTimesTextView = (TextView) convertView
							.findViewById(R.id.item1_pack_detailes_times);
					packTimesTextView.setText("x" + packTimes);
				}
				TextView name = (TextView) convertView
						.findViewById(R.id.tv_name);
				if (isVip) {
					name.setTextColor(Color.rgb(206, 34, 43));
				}
				name.setText(detailsData.data.productName);
				TextView price = (TextView) convertView
						.findViewById(R.id.tv_single_price);
				price.setText(detailsData.data.productPrice);
				TextView time = (TextView) convertView
						.findViewById(R.id.tv_time);
				if (isVip) {
					time.setTextColor(Color.rgb(206, 34, 43));
				}
				// timeConsume is shown with a per-session minutes suffix, so 60 becomes "60分/次".
				time.setText(detailsData.data.timeConsume + "分/次");
				break;
			case 1:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item2, null);
				if (isVip) {
					TextView item2TitleBar = (TextView) convertView
							.findViewById(R.id.item2_title_bar);
					item2TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				TextView desc = (TextView) convertView
						.findViewById(R.id.item2_tv_desc);
				desc.setText(detailsData.data.productTitle);
				break;
			case 2:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item_plus1, null);
				if (isVip) {
					TextView item3TitleBar = (TextView) convertView
							.findViewById(R.id.item3_title_bar);
					item3TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				TextView proDev = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				TextView devDes = (TextView) convertView
						.findViewById(R.id.tv_dev_des);
				ImageView devPic = (ImageView) convertView
						.findViewById(R.id.iv_dev_pic);
				// Each call makes a new BitmapUtils for the device picture, since this row is
				// rebuilt whenever it is shown again.
				BitmapUtils bitmap = new BitmapUtils(DetailsActivity.this);
				bitmap.display(devPic, detailsData.data.devicePic);
				proDev.setText(detailsData.data.deviceName);
				devDes.setText(detailsData.data.deviceDes);
				break;
			case 3:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item_plus2, null);
				if (isVip) {
					TextView item4TitleBar = (TextView) convertView
							.findViewById(R.id.item4_title_bar);
					item4TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				// Overwriting these fields each time the row is built keeps them pointing at the
				// visible row's views.
				flowName = (TextView) convertView
						.findViewById(R.id.plus2_pro_process);
				flowDesc = (TextView) convertView
						.findViewById(R.id.plus2_pro_process_desc);
				detailsIndecator = (CirclePageIndicator) convertView
						.findViewById(R.id.plus2_indicator);
				serviceFlow = (MainHeaderViewPager) convertView
						.findViewById(R.id.plus2_vp_service_flow);
				// A new ServiceFlowAdapter reads serviceFlowData and newServiceFlowData, which
				// getFuwuliucheng filled before parseData ran.
				serviceFlow.setAdapter(new ServiceFlowAdapter());
				detailsIndecator.setViewPager(serviceFlow);
				// Indicator colours are ARGB ints with alpha in the top byte.
				detailsIndecator.setPageColor(0x44000000);
				detailsIndecator.setFillColor(0x99000000);
				detailsIndecator.setStrokeColor(0x44000000);
				// With snap off, the indicator follows the pager while it is dragged instead of
				// jumping at page change.
				detailsIndecator.setSnap(false);
				break;
			case 4:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item3, null);
				if (isVip) {
					TextView item5TitleBar = (TextView) convertView
							.findViewById(R.id.item5_title_bar);
					item5TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				TextView problem = (TextView) convertView
						.findViewById(R.id.tv_solve_problem);
				problem.setText(detailsData.data.sloveProblem);
				break;
			case 5:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item4, null);
				if (isVip) {
					TextView item6TitleBar = (TextView) convertView
							.findViewById(R.id.item6_title_bar);
					item6TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				TextView fitPeople = (TextView) convertView
						.findViewById(R.id.tv_fit_people);
				fitPeople.setText(detailsData.data.fitPeople);
				break;
			case 6:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item_notes, null);
				TextView note = (TextView) convertView
						.findViewById(R.id.tv_notes);
				note.setText(detailsData.data.attention);
				if (isVip) {
					TextView item7TitleBar = (TextView) convertView
							.findViewById(R.id.item7_title_bar);
					item7TitleBar.setTextColor(Color.rgb(255, 178, 42));
				}
				break;
			case 7:
				convertView = View.inflate(DetailsActivity.this,
						R.layout.details_item_last, null);
				Button call = (Button) convertView
						.findViewById(R.id.item8_bt_call);
				// VIP hides this call button, since its order button already dials.
				if (isVip) {
					call.setVisibility(View.GONE);
				}
				call.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:4000000000"));
						startActivity(intent);
					}
				});
				break;
			}
			// Every position from 0 to 7 replaces convertView with a newly inflated row.
			return convertView;
		}
	}

	/**
	 * Handles the return from the login screen started by the order button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE) {
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			boolean isLogging = sp.getBoolean("isLogging", false);
			// Only a stored login opens the order screen; if login was cancelled the user stays on
			// the details page.
			if (isLogging) {
				Intent intent = new Intent(this, OrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("proNmae", detailsData.data.productName);
				bundle.putString("proPrice", detailsData.data.productPrice);
				bundle.putString("proDesc", detailsData.data.productTitle);
				bundle.putString("proId", proId);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
		// Superclass call comes after the handling, so the order screen may already be starting
		// when it runs.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the process steps again and binds them straight to the process row's current views,
	 * filling step text and page-change updates.
	 */
	public void getServiceProcess() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", proId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				"http://api.service.example/ml-api/customer/product/get-product-process", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							// Writes the raw response to standard output before parsing.
							System.out.println(responseInfo.result);
							Gson gson = new Gson();
							serviceFlowData = gson.fromJson(responseInfo.result,
									ServiceFlowData.class);
							if (serviceFlowData.resCode.equals("100")) {
								// Builds one FIT_XY ImageView per step in servieFlowImageList.
								servieFlowImageList = new ArrayList<ImageView>();
								for (int i = 0; i < serviceFlowData.data.dataList
										.size(); i++) {
									ImageView image = new ImageView(
											DetailsActivity.this);
									image.setScaleType(ScaleType.FIT_XY);
									servieFlowImageList.add(image);
								}
								// Each view is touched only if position 3 has already been built;
								// null checks cover a process row that was never shown.
								if (serviceFlow != null) {
									serviceFlow.setAdapter(new ServiceFlowAdapter());
								}
								// The name and description start at step 0, but only when there is
								// at least one step; an empty list leaves the texts unchanged.
								if (flowName != null && flowDesc != null
										&& serviceFlowData.data.dataList
												.size() != 0) {
									flowName.setText(serviceFlowData.data.dataList
											.get(0).processName);
									flowDesc.setText(serviceFlowData.data.dataList
											.get(0).processDes);
								}
								if (detailsIndecator != null) {
									detailsIndecator.setViewPager(serviceFlow);
									detailsIndecator.setPageColor(0x44000000);
									detailsIndecator.setFillColor(0x99000000);
									detailsIndecator.setStrokeColor(0x44000000);
									detailsIndecator.setSnap(false);
									detailsIndecator.setCurrentItem(0);
									// Listener goes on the indicator, which forwards page changes,
									// so the step name and description follow the page being
									// shown.
									detailsIndecator
											.setOnPageChangeListener(new OnPageChangeListener() {

												@Override
												public void onPageSelected(
														int position) {
													// position comes from the pager, whose count is
													// dataList.size(), so it indexes the same list.
													flowName.setText(serviceFlowData.data.dataList
															.get(position).processName);
													flowDesc.setText(serviceFlowData.data.dataList
															.get(position).processDes);
												}

												@Override
												public void onPageScrolled(
														int position, float positionOffset,
														int positionOffsetPixels) {
												}

												@Override
												public void onPageScrollStateChanged(
														int state) {
												}
											});
								}
							}
						}
					}
				});
	}

	/**
	 * Pager over the process steps: one page per entry of serviceFlowData.data.dataList, backed by
	 * the prebuilt views in newServiceFlowData at the same index.
	 */
	public class ServiceFlowAdapter extends PagerAdapter {

		/**
		 * Hold views of the page bound last; they are reassigned on every instantiateItem call.
		 */
		private ImageView newServicePic;
		private BitmapUtils bitmap;
		private TextView newItemFlowName;
		private TextView newItemFlowDesc;

		public ServiceFlowAdapter() {
			bitmap = new BitmapUtils(DetailsActivity.this);
		}

		@Override
		public int getCount() {
			// Count comes from the parsed step list, so serviceFlowData must be set before the
			// adapter is attached.
			return serviceFlowData.data.dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the page view itself, as instantiateItem returns that view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// page views are reused, so detach them from any previous parent first
			ViewGroup parent = (ViewGroup) newServiceFlowData.get(position)
					.getParent();
			// removeAllViews clears every child of that parent, not only this page's view.
			if (parent != null) {
				parent.removeAllViews();
			}
			// Picture, name and description are rebound each time a page is instantiated, so a
			// reused view always shows its own step.
			newServicePic = (ImageView) newServiceFlowData.get(position)
					.findViewById(R.id.new_item_pic);
			bitmap.display(newServicePic,
					serviceFlowData.data.dataList.get(position).processPic);
			newItemFlowName = (TextView) newServiceFlowData.get(position)
					.findViewById(R.id.new_item_pro_name);
			newItemFlowDesc = (TextView) newServiceFlowData.get(position)
					.findViewById(R.id.new_item_pro_desc);
			// VIP recolours both step texts; otherwise the colours come from the layout.
			if (isVip) {
				newItemFlowName.setTextColor(Color.rgb(255, 178, 42));
				newItemFlowDesc.setTextColor(Color.rgb(255, 178, 42));
			}
			newItemFlowName
					.setText(serviceFlowData.data.dataList.get(position).processName);
			newItemFlowDesc
					.setText(serviceFlowData.data.dataList.get(position).processDes);
			// The same view is added and returned, matching the identity test in isViewFromObject.
			container.addView(newServiceFlowData.get(position));
			return newServiceFlowData.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removing the view lets it be added to a container again the next time the page is
			// instantiated.
			container.removeView((View) object);
		}

	}

	/**
	 * Pairs with onPause so the analytics agent sees when this screen is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Called after the superclass, for each resume of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Paired with the onResume call for every pause of the screen.
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
