/*
 * Shows the signed-in customer's order list as a pull-to-refresh, load-more list that can be
 * embedded elsewhere through mRootView. Construction inflates the layout and immediately posts for
 * page 1. A refresh reloads page 1 and replaces the adapter; load-more posts for PageNumber and
 * appends to the same list object the adapter reads. Each row is bound by order status, which
 * decides the labels and which buttons show. The buttons start payment or detail screens, or post
 * cancel, refund or finish requests that end by reloading page 1. Every request reads the token
 * from the "config" preferences at call time.
 */
package com.belravel.meiliaoshi.homecontentpager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.belravel.meiliaoshi.NewOrderPayExtActivity;
import com.belravel.meiliaoshi.OrderPaidActivity;
import com.belravel.meiliaoshi.OrderPayingActivity;
import com.belravel.meiliaoshi.PayExMoneyActivity;
import com.belravel.meiliaoshi.R;
import com.belravel.meiliaoshi.domain.OrderListData;
import com.belravel.meiliaoshi.utils.MD5;
import com.belravel.meiliaoshi.utils.RandomString;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.belravel.meiliaoshi.view.OrderRefreshListView;
import com.belravel.meiliaoshi.view.OrderRefreshListView.OnRefreshListener;

import java.util.Map;
import java.util.TreeMap;

public class SetMealPager {
	
	public TextView tvTitle;
	public Activity mActivity;
	public View mRootView;
	public FrameLayout rlContent;
	
	/**
	 * Cleared by parseMoreData when a page does not hold exactly 10 orders. Set back to true only
	 * by a page-1 reload, so after that load-more only shows a notice.
	 */
	private boolean havingMore = true;
	private Button btBack;
	private OrderRefreshListView myOrderList;
	private ProgressBar pb;
	/**
	 * Holds the last parsed page-1 response. parseMoreData appends later pages to its
	 * data.dataList, so it grows until the next refresh replaces it.
	 */
	private OrderListData orderListData;
	private MyOrderListAdapter adapter;
	/**
	 * The same object as orderListData.data, assigned without a copy. Rows appended through
	 * orderListData are therefore visible to the adapter, which reads only this field.
	 */
	private OrderListData.MainData mainDatalist;
	
	private SharedPreferences sp;
	private String token;
	
	
	/**
	 * Read once when the views are built, with "-1" as the fallback. The list requests reuse it,
	 * while the cancel, refund and finish handlers read it again from preferences.
	 */
	private String customerId;
	/**
	 * Time of the last load-more attempt after the list ran out. It is used only to keep the
	 * end-of-list toast from repeating.
	 */
	long lastRefreshTime = 0;
	
	
	/**
	 * Next page for load-more. It starts at 2 because page 1 always comes from getDataFromServer,
	 * which also resets it here.
	 */
	private int PageNumber = 2;
	
	/**
	 * The constructor does all the work. By the time it returns, the view tree exists and the
	 * page-1 request is in flight.
	 */
	public SetMealPager(Activity activity) {
		
		mActivity = activity;
		initViews();
	}

	public void initViews() {
		mRootView = View.inflate(mActivity, R.layout.activity_my_order, null);
		myOrderList = (OrderRefreshListView) mRootView.findViewById(R.id.lv_my_order_list);
		pb = (ProgressBar) mRootView.findViewById(R.id.progressBar);
		
		sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		customerId = sp.getString("customerId", "-1");
		
		btBack = (Button) mRootView.findViewById(R.id.back);
		btBack.setVisibility(View.GONE);
		
		// The request is asynchronous, so the refresh listener set below is in place before any
		// callback can call onRefreshComplete.
		getDataFromServer();

		
		//刷新监听
		myOrderList.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getDataFromServer();
			}

			@Override
			public void onLoadMore() {
				// Load-more while havingMore is false sends no request. It still calls
				// onRefreshComplete(false) to end the loading state, and shows a toast only if
				// more than 800 ms have passed since the previous such attempt. For example,
				// attempts at 0, 500 and 1000 ms show one toast: the 1000 ms attempt is measured
				// from 500, because lastRefreshTime is updated on both paths.
				if(havingMore){// 有更多数据可以选择的话
					getMoreDataFromServer();	
				}else{
					long nowRefreshTime = System.currentTimeMillis();
					if(nowRefreshTime- lastRefreshTime > 800){
						Toast.makeText(mActivity, "您的订单已全部显示", Toast.LENGTH_SHORT).show();
						myOrderList.onRefreshComplete(false);
						lastRefreshTime = nowRefreshTime;
					}else{
						myOrderList.onRefreshComplete(false);
						lastRefreshTime = nowRefreshTime;
					}
				
				}
			}
		});
	

	}
	
	//加载更多
	protected void getMoreDataFromServer() {
		
		SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		// A random 10-character nonce and a millisecond timestamp go into both the signature and
		// the body. A new pair is made for every page request.
		String nonceStr = RandomString.getRandomString(10);
		String timeStamp = String.valueOf(System.currentTimeMillis());
		
		// A TreeMap iterates in key order, which fixes the signing order whatever order the puts
		// happen in. For example, with customerId 7 and page 2 the loop builds
		// "customerId=7&nonceStr=…&orderStatus=&pageNum=2&timeStamp=…&". The empty orderStatus
		// still contributes its key.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("customerId", customerId);
		map.put("nonceStr", nonceStr);
		map.put("timeStamp", timeStamp);
		map.put("orderStatus", "");
		map.put("pageNum", String.valueOf(PageNumber));
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			s.append(key).append("=").append(value).append("&");
		}
		// The token is appended after the trailing "&" and the whole string is MD5-hashed. The
		// token itself is never sent, only the sign derived from it.
		s.append(token);
		String sign = MD5.MD5(s.toString());
		
		// The body carries the same five values that were signed, plus sign. Any value changed
		// here but not in the map above, or the reverse, makes the sign disagree with the
		// parameters.
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("nonceStr", nonceStr);
		params.addBodyParameter("timeStamp", timeStamp);
		params.addBodyParameter("orderStatus", "");
		params.addBodyParameter("pageNum", String.valueOf(PageNumber));
		
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.salon-service.example/api/customer/order/get-order-list",params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The counter advances on every success, before the result is parsed, so a
						// page whose resCode is not "100" is still skipped next time.
						PageNumber++;	//加载更多页数加+1
						if(response != null ){
							parseMoreData(response.result);
						}
						// On success the list is always told loading is complete, whether or not
						// parseMoreData added rows.
						myOrderList.onRefreshComplete(true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
						// On failure PageNumber stays the same, so the next load-more asks for the
						// same page again.
						myOrderList.onRefreshComplete(false);
					}});
		
	}

	protected void parseMoreData(String result) {
		
		Gson gson = new Gson();
		//有更多数据页的Bean对象
		OrderListData moreOrderData = gson.fromJson(result, OrderListData.class);
		// Only resCode "100" is taken as success; any other code drops the page without a message.
		// This method relies on parseData having already set orderListData and adapter.
		if(moreOrderData.resCode.equals("100")){
			// A full page is taken to be exactly 10 orders. For example, a page of 4 sets
			// havingMore to false and its 4 rows are still appended. A page of 10 leaves
			// havingMore true, so one more request may come back empty and end paging then.
			if(moreOrderData.data.dataList.size() != 10){//不足一页说明没有更多数据
				havingMore = false;
			}
			// Appending to orderListData.data.dataList changes the list mainDatalist points to.
			// notifyDataSetChanged then redraws with the added rows without building a new
			// adapter.
			orderListData.data.dataList.addAll(moreOrderData.data.dataList);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void initData() {
	}
	
	private void getDataFromServer() {
		//加载第一页数据
		PageNumber = 2;
		havingMore = true;
		SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
		String token = sp.getString("token", "-1");
		// Unlike load-more, which signs by hand, this request has RequestParamsSecret build its
		// parameters from the token through getSecretParams.
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", customerId);
		params.addBodyParameter("pageNum", "1");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
				"https://api.salon-service.example/api/customer/order/get-order-list",
				params.getSecretParams(),new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The raw JSON is handed to parseData before loading completes, so the new
						// adapter is already attached when the list leaves its refreshing state.
						String orderListData = responseInfo.result;
						parseData(orderListData);
						myOrderList.onRefreshComplete(true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// The progress bar is hidden on failure too, so it never stays visible
						// after the first attempt. Rows from any earlier load remain shown.
						pb.setVisibility(View.INVISIBLE);
						Toast.makeText(mActivity, "解析失败,请重新尝试", Toast.LENGTH_SHORT).show();
						myOrderList.onRefreshComplete(true);
					}
				});
	}
	
	protected void parseData(String rawOrderListData) {
		Gson gson = new Gson();
        // A successful reply replaces orderListData, points mainDatalist at its data and attaches
        // a new adapter. Earlier appended pages are dropped, so the list shows page 1 only. The
        // progress bar is hidden on both branches.
        orderListData = gson.fromJson(rawOrderListData, OrderListData.class);
        if(orderListData.resCode.equals("100")){
        	 mainDatalist = orderListData.data;
        	  adapter = new MyOrderListAdapter();
        	  myOrderList.setAdapter(adapter);
        	  pb.setVisibility(View.INVISIBLE);
        }else{
        	pb.setVisibility(View.INVISIBLE);
        	Toast.makeText(mActivity, "解析失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Binds each order in mainDatalist to a row. It is created only after a successful page-1
	 * parse, so mainDatalist is set whenever it is in use.
	 */
	public class MyOrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read live from the shared list, so rows appended by parseMoreData count
			// as soon as notifyDataSetChanged runs.
			return mainDatalist.dataList.size();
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
			// These are copied into final locals because the click listeners below are anonymous
			// classes that capture them. Each bind makes new listeners tied to this position's
			// order.
			final String orderId = mainDatalist.dataList.get(position).orderId;
			final String extPay = mainDatalist.dataList.get(position).extPay;
			final String productPrice = mainDatalist.dataList.get(position).productPrice;
			ViewHolder holder = null;
			// Child views are looked up only when a row is first inflated, then cached in a
			// ViewHolder stored as the row's tag. Recycled rows reuse those references.
			if (convertView == null){
				convertView = View.inflate(mActivity, R.layout.my_order_list_item, null);
				holder = new ViewHolder();
				holder.payOrNot = (Button) convertView.findViewById(R.id.pay_or_not);
				holder.leftButton = (Button) convertView.findViewById(R.id.left_bt);
				holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
				holder.orderNum = (TextView) convertView.findViewById(R.id.order_Id);
				holder.proName = (TextView) convertView.findViewById(R.id.tv_title);
				holder.proPrice = (TextView) convertView.findViewById(R.id.tv_price);
				holder.headPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.proTime = (TextView) convertView.findViewById(R.id.pro_time);
				holder.proDev = (TextView) convertView.findViewById(R.id.pro_dev);
				holder.appointTime = (TextView) convertView.findViewById(R.id.appoint_time);
				holder.appointAddress = (TextView) convertView.findViewById(R.id.appoint_address);
				holder.phoneNumber = (TextView) convertView.findViewById(R.id.phone_number);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder1 = holder;
			// The clickable block is looked up again on every bind because it is not cached in the
			// holder. Tapping it runs whatever listener payOrNot has for the current status.
			// View.performClick calls that listener even when the button is hidden.
			RelativeLayout rv = (RelativeLayout) convertView.findViewById(R.id.can_click_block);
			rv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder1.payOrNot.performClick();
				}
			});
			holder.orderNum.setText(mainDatalist.dataList.get(position).orderNum);
			holder.proName.setText(mainDatalist.dataList.get(position).productName);
			holder.proPrice.setText(mainDatalist.dataList.get(position).productPrice + "元");
			
			BitmapUtils bitMap = new BitmapUtils(mActivity);
			bitMap.display(holder.headPic, mainDatalist.dataList.get(position).headPic);
			
			holder.proTime.setText(mainDatalist.dataList.get(position).timeConsume + "分钟");
			holder.proDev.setText(mainDatalist.dataList.get(position).deviceName);
			holder.appointTime.setText(mainDatalist.dataList.get(position).appointTime);
			holder.appointAddress.setText(mainDatalist.dataList.get(position).appointAddress);
			holder.phoneNumber.setText(mainDatalist.dataList.get(position).customerMobile);
			
			final String orderStatus = mainDatalist.dataList.get(position).orderStatus;
			// Status strings are compared with the constant first, so a null status matches no
			// branch. Each branch sets the visibility of both buttons, because a recycled row may
			// carry the other status's buttons.
			if("un_pay".equals(orderStatus)){	//未支付
				holder.tvOrderStatus.setText("未支付");
				holder.payOrNot.setText("去支付");
				holder.payOrNot.setBackgroundColor(Color.RED);
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanjuxing);
				holder.payOrNot.setTextColor(Color.WHITE);
				holder.payOrNot.setVisibility(View.VISIBLE);
				holder.leftButton.setVisibility(View.VISIBLE);
				holder.leftButton.setText("取消订单");
				// Cancelling asks for confirmation first. Only the positive button sends the
				// cancel request; the negative one just closes the dialog.
				holder.leftButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new Builder(mActivity);
						builder.setTitle("提示");
						builder.setMessage("是否确定取消订单？");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
								String token = sp.getString("token", "-1");
								String customerId = sp.getString("customerId", "-1");
								RequestParamsSecret params = new RequestParamsSecret(token);
								params.addBodyParameter("orderId", orderId);
								params.addBodyParameter("customerId", customerId);
								HttpUtils utils = new HttpUtils();
								utils.send(HttpMethod.POST, "https://api.salon-service.example/api/customer/order/cancel-order", params.getSecretParams(), new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// A successful cancel reloads page 1, which resets paging
										// and rebuilds the adapter so the changed status appears.
										getDataFromServer();	//重新加载数据
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										error.printStackTrace();
										Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				});
				// Payment opens OrderPayingActivity with only the order id. The row's clickable
				// block reaches the same screen through the delegate above.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPayingActivity.class);
						intent.putExtra("orderId", orderId);
						mActivity.startActivity(intent);
					}
				});
			}else if("has_pay".equals(orderStatus)){	//已支付但是未服务
				holder.tvOrderStatus.setText("等待服务");
				holder.payOrNot.setText("已支付");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setVisibility(View.VISIBLE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
				holder.leftButton.setVisibility(View.VISIBLE);
				holder.leftButton.setText("申请退款");
				// A refund request follows the same confirm, post, then reload pattern as cancel,
				// but sends the request to the refund endpoint.
				holder.leftButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new Builder(mActivity);
						builder.setTitle("提示");
						builder.setMessage("是否确定申请退款？");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
								String token = sp.getString("token", "-1");
								String customerId = sp.getString("customerId", "-1");
								RequestParamsSecret params = new RequestParamsSecret(token);
								params.addBodyParameter("orderId", orderId);
								params.addBodyParameter("customerId", customerId);
								HttpUtils utils = new HttpUtils();
								utils.send(HttpMethod.POST, "https://api.salon-service.example/api/customer/pay/req-refund", params.getSecretParams(), new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										getDataFromServer();
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
									}
								});
								
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				});
			}else if("un_ext_pay".equals(orderStatus)){	//有附加费
				holder.tvOrderStatus.setText("附加费待支付");
				holder.payOrNot.setText("支付附加费");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanjuxing);
				holder.payOrNot.setTextColor(Color.WHITE);
				holder.payOrNot.setVisibility(View.VISIBLE);
				holder.leftButton.setVisibility(View.GONE);
				// The extra-fee amount is passed as the raw string from the order, along with the
				// order id.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,PayExMoneyActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("extPay", extPay);
						mActivity.startActivity(intent);
					}
				});
			}else if("artisan_start".equals(orderStatus)){	//师傅出发不动 
				holder.tvOrderStatus.setText("美疗师已出发");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("查看详情");
				// The button is hidden, but its listener is still set. Tapping the row block
				// therefore still opens the detail screen through performClick, and the later
				// hidden-button statuses work the same way.
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
				
			}else if("service_begin".equals(orderStatus)){	//服务开始了不动
				holder.tvOrderStatus.setText("服务中");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("已支付");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("service_finish".equals(orderStatus)){	//服务结束可以点击确定订单
				holder.tvOrderStatus.setText("服务完成");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("确认订单");
				holder.payOrNot.setVisibility(View.VISIBLE);
				holder.leftButton.setVisibility(View.GONE);
				// Here the block gets its own listener, replacing the delegate. Tapping the row
				// opens details, while only the visible button confirms the order.
				rv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
				// Confirming posts set-order-finish right away, with no dialog. On success the
				// list reloads; on failure a toast is shown and the row is left unchanged.
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SharedPreferences sp = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
						String token = sp.getString("token", "-1");
						String customerId = sp.getString("customerId", "-1");
						RequestParamsSecret params = new RequestParamsSecret(token);
						params.addBodyParameter("orderId", orderId);
						params.addBodyParameter("customerId", customerId);
						HttpUtils utils = new HttpUtils();
						utils.send(HttpMethod.POST, "https://api.salon-service.example/api/customer/order/set-order-finish", params.getSecretParams(), new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								getDataFromServer();	//重新加载数据
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(mActivity, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}else if("cancel".equals(orderStatus)){	//订单取消不动
				holder.tvOrderStatus.setText("订单已取消");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("order_finish".equals(orderStatus)){	//订单完成不动
				holder.tvOrderStatus.setText("订单完成");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// extPay is parsed as a float to choose the screen. For example, "15.5"
						// gives 15.5 > 0 and opens NewOrderPayExtActivity with the fee and product
						// price, while "0" opens OrderPaidActivity.
						if(Float.valueOf(extPay) > 0){
							Intent intent = new Intent(mActivity,NewOrderPayExtActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("orderStatus", orderStatus);
							intent.putExtra("extPay", extPay);
							intent.putExtra("productPrice", productPrice);
							mActivity.startActivity(intent);
						}else{
							Intent intent = new Intent(mActivity,OrderPaidActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("orderStatus", orderStatus);
							mActivity.startActivity(intent);
						}
					}
				});
			}else if("refund_finish".equals(orderStatus)){	//退款已完成不动
				holder.tvOrderStatus.setText("退款完成");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("退款完成");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("req_refund".equals(orderStatus)){	//退款中
				holder.tvOrderStatus.setText("退款中");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("申请退款");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("confirm_1".equals(orderStatus)){	//支付确认中
				holder.tvOrderStatus.setText("支付确认中");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("支付确认中");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("confirm_2".equals(orderStatus)){	//附加费支付确认中
				holder.tvOrderStatus.setText("附加费支付确认中");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("附加费支付确认中");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}else if("confirm_refund".equals(orderStatus)){	//申请退款中
				holder.tvOrderStatus.setText("申请退款中");
				holder.payOrNot.setBackgroundResource(R.drawable.dingdanbaijuxing);
				holder.payOrNot.setTextColor(Color.BLACK);
				holder.payOrNot.setText("申请退款中");
				holder.payOrNot.setVisibility(View.GONE);
				holder.leftButton.setVisibility(View.GONE);
				holder.payOrNot.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,OrderPaidActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("orderStatus", orderStatus);
						mActivity.startActivity(intent);
					}
				});
			}
			// A row whose status matches no branch keeps whatever text and listeners its recycled
			// view already had.
			return convertView;
		}
	}
	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls. It is static, so
	 * it keeps no reference to the pager.
	 */
	static class ViewHolder{
		public TextView tvOrderStatus;
		public TextView orderNum;
		public TextView proName;
		public TextView proTime;
		public TextView proDev;
		public TextView appointTime;
		public TextView appointAddress;
		public TextView phoneNumber;

		public TextView proPrice;
		public Button payOrNot;
		public Button leftButton;
		public ImageView headPic;//头像
	}
}
