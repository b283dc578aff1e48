/*
 * Collects and submits a booking for one product. It reads the product from the launching intent
 * and the customer, city and token from stored preferences, then starts three separate POSTs: one
 * for remaining pack uses, one for available coupons and one for the most recent saved address.
 * Sub-screens opened for a result (request codes 1 to 5) send back the phone number, address,
 * appointment date and coupon, which onActivityResult merges into shared fields. The confirm
 * button either adds a new address first and creates the order from that call's success callback,
 * or creates the order straight away with a saved address. The returned order id then goes to a
 * pack-payment or payment screen. payNumber holds the price minus any applied coupon, and
 * mustPayMoney shows it, or "0" while a pack pays, or "1" when the discounted amount is zero or
 * less.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.domain.AddAddressData;
import com.belravel.meiliaoshi.domain.CanUseCouponData;
import com.belravel.meiliaoshi.domain.CreatOrderData;
import com.belravel.meiliaoshi.domain.OldAddressData;
import com.belravel.meiliaoshi.domain.PackCanUseData;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class OrderActivity extends Activity {

	private RelativeLayout yuanzongjia;
	private RelativeLayout xianzongjia;
	private Button changeNumber;
	/**
	 * Decides whether confirm must post add-address before creating the order. It is set false by
	 * the saved-address lookup, by a saved-address pick (result 108) or by a successful add, and
	 * set true again by a new map search result (result 2).
	 */
	private boolean needToAddNewAddress = true;
	private Button selectDate;
	private Button newAddress;
	private Button checkOk;
	private Button back;
	private TextView orderNumber;
	private TextView tvproName;
	private TextView tvproPrice;
	private String proName;
	private String proPrice;
	private String proDesc;
	private String proId;
	private TextView taocancishu;
	private TextView couponTextView;
	private CheckBox couponCheckBox;
	private CheckBox taocanxuanze;
	private String cityId;
	private String dataOfCustomerId;
	private String dataOfcustomerPackId;
	/**
	 * Sent with the order only while couponCheckBox is checked, so a stale id left after
	 * unchecking is never sent.
	 */
	private String dataOfCustomerCouponId;
	private String dataOfChannel;
	private String dataOfMobile;
	/**
	 * Stays null until the date screen returns, and getOrderIdFromServer refuses to post while it
	 * is null.
	 */
	private String dataOfAppointTime;
	private String dataOfProductId;
	private String dataOfCustomerAddressId;
	private String dataOfLatitude;
	private String dataOfLongitude;
	/**
	 * Detail text the server last held for the chosen address; confirm compares the edited field
	 * with it to decide whether to send update-address.
	 */
	private String oldAddressDetail;
	private int canUseCount;
	private TextView mustPayMoney;
	/**
	 * Always two decimals, e.g. 79.5 becomes "79.50" and 79.0 becomes "79.00".
	 */
	DecimalFormat df = new DecimalFormat("######0.00"); // 格式化小数，不足的补0
	private SharedPreferences sp;

	/**
	 * This and the two baiduTemp coordinate fields come from the search screen's result 2 and are
	 * only pending until add-address succeeds and copies them into the dataOf fields.
	 */
	private String baiduTempAddress;
	/**
	 * Running amount: starts at proPrice, loses couponpriceNumber when a coupon is applied and
	 * gets it back when the coupon is unchecked. For example, price 99 with coupon 20 gives 79.0,
	 * shown as "79.00"; a coupon of 120 gives -21, shown as "1".
	 */
	private Double payNumber;
	/**
	 * Whole-number value of the coupon that was last applied, kept so unchecking can add exactly
	 * that amount back.
	 */
	private int couponpriceNumber;

	private EditText newAddressDetail;

	private String baiduTempLatitude;

	private String baiduTempLongitude;

	/**
	 * The network callbacks started in this method are delivered only after it returns, so they
	 * can safely use views that are looked up further down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		// Shared "config" store; city defaults to "1" and customer to "0" when nothing is saved.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		cityId = sp.getString("cityId", "1");// 城市ID
		yuanzongjia = (RelativeLayout) findViewById(R.id.xianzongjia);
		xianzongjia = (RelativeLayout) findViewById(R.id.xianzongjia);

		Button callthephone = (Button) findViewById(R.id.call_the_phone);
		callthephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_CALL dials at once without showing the dialer, which needs the CALL_PHONE
				// permission.
				Intent intent = new Intent();
				// 设置动作（意图执行的动作）
				intent.setAction("android.intent.action.CALL");

				// 设置数据
				intent.setData(Uri.parse("tel:" + "4000000000"));
				// 直接拨打电话
				startActivity(intent);// 执行意图
			}
		});
		// The launching intent must carry extras, and the name is read under the key exactly as
		// spelled here, so the caller has to use the same spelling.
		Bundle bundle = this.getIntent().getExtras();
		proName = bundle.getString("proNmae");
		proPrice = bundle.getString("proPrice");
		proDesc = bundle.getString("proDesc");
		proId = bundle.getString("proId");
		dataOfProductId = proId;
		dataOfCustomerId = sp.getString("customerId", "0");
		// If the version lookup fails, the channel is just "android-".
		dataOfChannel = "android-" + getVersionName();
		taocancishu = (TextView) findViewById(R.id.taocancishu);

		taocanxuanze = (CheckBox) findViewById(R.id.taocanxuanze);
		getCanUseCount();
		
		// proPrice must be a numeric string, or Double.valueOf throws and the screen never opens.
		payNumber = Double.valueOf(proPrice);
		mustPayMoney = (TextView) findViewById(R.id.must_pay_money);
		mustPayMoney.setText(String.valueOf(payNumber));

		getCouponHaveOrNot();

		couponTextView = (TextView) findViewById(R.id.youhuiquanxuanze);

		couponCheckBox = (CheckBox) findViewById(R.id.couponCheckBox);

		// Enforces that a coupon and a pack are never both used, and applies or undoes the coupon
		// discount. A label still reading the placeholder text means that no coupon is applied
		// yet.
		couponCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking while the pack is checked asks which one to keep; otherwise the
						// picker opens only if no coupon has been applied yet.
						if (isChecked == true) {// 按了～
							if (taocanxuanze.isChecked() == true) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										OrderActivity.this);
								builder.setTitle("提示");
								builder.setMessage("优惠券和套餐支付不可同时使用，是否放弃使用套餐支付?");
								builder.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Unchecking the pack fires its own listener, which
												// redraws the amount from payNumber before the
												// coupon picker opens.
												taocanxuanze.setChecked(false);

												// 如果还没有选过优惠券，打开优惠券选择界面
												if (couponTextView.getText()
														.toString()
														.equals("点击选择可用优惠券")) {
													Intent intent = new Intent(
															OrderActivity.this,
															MyCanUseCouponActivity.class);
													intent.putExtra("proId",
															proId);
													// Request 4 returns to onActivityResult, which
													// subtracts the coupon value, or unchecks this box
													// if the picker returned no data.
													startActivityForResult(
															intent, 4);
												}

											}
										});
								builder.setNegativeButton("否",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// This fires the listener again with isChecked
												// false, but the label still shows the placeholder,
												// so payNumber is left untouched.
												couponCheckBox.setChecked(false);
											}
										});
								// Not cancelable, so the user must pick one and both boxes cannot
								// stay checked by dismissing the dialog.
								builder.setCancelable(false);
								builder.show();

							} else {
								// 如果还没有选过优惠券，打开优惠券选择界面
								if (couponTextView
										.getText()
										.toString()
										.equals("点击选择可用优惠券")) {
									Intent intent = new Intent(
											OrderActivity.this,
											MyCanUseCouponActivity.class);
									intent.putExtra("proId", proId);
									startActivityForResult(intent, 4);

								}

							}
						} else {// 未按～
							// Only undoes a discount that was actually applied. For example, 79 +
							// 20 gives 99, shown as "99.00". Resetting the label marks no coupon
							// as applied, so a later check reopens the picker.
							if (!couponTextView
									.getText()
									.toString()
									.equals("点击选择可用优惠券")) {
								payNumber += couponpriceNumber;
								if (payNumber > 0) {
									mustPayMoney.setText(String.valueOf(df
											.format(payNumber)));
								} else {
									mustPayMoney.setText("1");
								}
								couponTextView
										.setText("点击选择可用优惠券");
							}

						}

					}
				});

		checkOk = (Button) findViewById(R.id.bt_check_ok);
		// Either adds the searched address first and creates the order from that call's success
		// callback, or creates the order at once with the saved address.
		checkOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saved address with an edited detail: the detail is updated on the server without
				// waiting, and order creation below goes ahead at once. A failed update is reported.
				if (needToAddNewAddress != true) {// 如果可以直接用以前的地址
					// 将详细地址更新
					if (newAddressDetail.getText().toString().trim()
							.equals(oldAddressDetail)) {
						System.out.println("详细地址一样");
					} else {
						String token = getSharedPreferences("config",
								MODE_PRIVATE).getString("token", "-1");
						// Token falls back to "-1" when none is stored.
						RequestParamsSecret params = new RequestParamsSecret(token);
						params.addBodyParameter("customerId",
								dataOfCustomerId);
						params.addBodyParameter("customerAddressId",
								dataOfCustomerAddressId);
						params.addBodyParameter("addressDetail",newAddressDetail.getText().toString().trim());
						HttpUtils http = new HttpUtils();
						http.send(
								HttpRequest.HttpMethod.POST,
								"https://api.order-service.example/ml-api/customer/account/update-address", params.getSecretParams(),

								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										Toast.makeText(OrderActivity.this,
												"更新地址失败", Toast.LENGTH_SHORT)
												.show();
									}
								});

					}

				}

				// A new address is added whenever no saved id is known or a new map location
				// replaced the saved one.
				if ((dataOfCustomerAddressId) == null || (needToAddNewAddress != false)) {// 如果没有选择到老的地址
					// Only a location from the search screen counts; typed detail text alone is
					// not enough.
					if (baiduTempAddress == null || baiduTempLatitude == null
							|| baiduTempLongitude == null) {
						Toast.makeText(OrderActivity.this, "预约地址不能为空",
								Toast.LENGTH_SHORT).show();
					} else {

						String token = getSharedPreferences("config",
								MODE_PRIVATE).getString("token", "-1");
						RequestParamsSecret params = new RequestParamsSecret(
								token);
						params.addBodyParameter("addressPoi", baiduTempAddress);
						params.addBodyParameter("addressDetail",
								newAddressDetail.getText().toString().trim());
						params.addBodyParameter("latitude", baiduTempLatitude);
						params.addBodyParameter("longitude",
								baiduTempLongitude);
						params.addBodyParameter("customerId",
								dataOfCustomerId);
						params.addBodyParameter("cityId", cityId);

						HttpUtils http = new HttpUtils();
						http.send(
								HttpRequest.HttpMethod.POST,
								"https://api.order-service.example/ml-api/customer/account/add-address",
								params.getSecretParams(),
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// Only resCode "100" goes on to create the order; "777"
										// shows the server's message, and any other code does
										// nothing.
										if (responseInfo != null) {
											Gson gson = new Gson();
											AddAddressData addAddressData = gson
													.fromJson(
															responseInfo.result,
															AddAddressData.class);
											if (addAddressData != null) {
												if (addAddressData.resCode
														.equals("777")) {
													Toast.makeText(
															OrderActivity.this,
															addAddressData.resMsg
																	+ "，请重新输入",
															Toast.LENGTH_LONG)
															.show();
												} else if (addAddressData.resCode
														.equals("100")) {
													// The new address becomes the order's location, so a
													// retry after a failed order step (such as a missing
													// date) skips adding it again.
													dataOfCustomerAddressId = addAddressData.data.addressId;
													dataOfLatitude = baiduTempLatitude;
													dataOfLongitude = baiduTempLongitude;
													// 地址已添加，再次提交时不再重复添加
													needToAddNewAddress = false;
													// Keeps the next confirm from sending an update for
													// the detail that was just saved.
													oldAddressDetail = newAddressDetail.getText().toString().trim();
													getOrderIdFromServer();
												}

											}
										}

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										error.printStackTrace();
										Toast.makeText(OrderActivity.this,
												"添加地址失败", Toast.LENGTH_SHORT)
												.show();
									}

								});
					}

				} else {// 选择到老地址了

					// The order uses the saved address's id and coordinates.
					getOrderIdFromServer();
				}
			}
		});

		newAddressDetail = (EditText) findViewById(R.id.newAddressDetail);
		newAddress = (Button) findViewById(R.id.bt_new_address);
		// Before any address is chosen, the placeholder text on the address button means a tap on
		// the detail field opens the search screen instead. Once an address is chosen, a
		// non-focusable field is made editable and the keyboard is shown.
		newAddressDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (newAddress.getText().toString().equals("添加新的地址")) {
					newAddress.performClick();
				}
				else if (newAddressDetail.isFocusable() == false) {
					newAddressDetail.setFocusable(true);//如果是false
					newAddressDetail.setFocusableInTouchMode(true);
					newAddressDetail.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) newAddressDetail
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}
		});
		// 去服务器获取数据然后设置 预约地址 为历史地址。
		getDataFromServerThenSetAddress();

		newAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,
						SearchAddressActivity.class);
				// The search screen answers with result code 2 for a new map location or 108 for a
				// saved address; both are handled under request 2.
				startActivityForResult(intent, 2);
			}
		});

		orderNumber = (TextView) findViewById(R.id.tv_order_number);
		// Defaults to "0" until a number is saved; request 1 can replace it for this order only.
		dataOfMobile = sp.getString("inputPhoneNumber", "0");// 预约的电话
		orderNumber.setText(dataOfMobile);
		tvproName = (TextView) findViewById(R.id.proName);
		tvproName.setText(proName);
		tvproPrice = (TextView) findViewById(R.id.proPrice);
		tvproPrice.setText(proPrice);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();
			}
		});

		changeNumber = (Button) findViewById(R.id.changeNumber);
		changeNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(OrderActivity.this,
						ChangeNumberActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		selectDate = (Button) findViewById(R.id.selct_date);
		selectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,
						SelectDateActivity.class);
				intent.putExtra("proId", proId);
				// Request 3 returns "newDate", which is sent to the server verbatim as
				// appointTime.
				startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * Preselects the first saved address for this customer and city. Nothing happens unless
	 * resCode is "100" and the list is not empty, and failures are ignored, so needToAddNewAddress
	 * stays true and the user has to search.
	 */
	private void getDataFromServerThenSetAddress() {
		String token = getSharedPreferences("config",
				MODE_PRIVATE).getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);

		params.addBodyParameter("customerId",
				dataOfCustomerId);
		params.addBodyParameter("cityId", cityId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.order-service.example/ml-api/customer/account/get-address-list",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Gson gson = new Gson();
							OldAddressData oldAddressData = gson.fromJson(
									responseInfo.result, OldAddressData.class);
							if (oldAddressData.resCode
									.equals("100")
									&& oldAddressData.data.dataList.size() != 0) {

								String oldLongitude = oldAddressData.data.dataList
										.get(0).longitude;
								String oldLatitude = oldAddressData.data.dataList
										.get(0).latitude;
								oldAddressDetail = oldAddressData.data.dataList
										.get(0).addressDetail;

								String oldAddressId = oldAddressData.data.dataList.get(0).addressId;

								String oldaddressPoi = oldAddressData.data.dataList.get(0).addressPoi;
																
								// From here on, confirm goes straight to order creation unless the
								// user picks a new map location.
								dataOfCustomerAddressId = oldAddressId;
								dataOfLatitude = oldLatitude;
								dataOfLongitude = oldLongitude;
								needToAddNewAddress = false;
								newAddress.setText(oldaddressPoi);//给点击更换地址显示的
								newAddressDetail.setText(oldAddressDetail);
							}

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

				});

	}

	/**
	 * Shows whether coupons exist for this product. With none, the label says so and the checkbox
	 * is not made visible here. With some, the checkbox appears and a tap on the label opens the
	 * picker with request 5. Other result codes leave the label unchanged, and a failed request
	 * only changes the label text.
	 */
	private void getCouponHaveOrNot() {
		String token = getSharedPreferences("config",
				MODE_PRIVATE).getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		params.addBodyParameter("customerId", dataOfCustomerId);
		params.addBodyParameter("productId", dataOfProductId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.order-service.example/ml-api/customer/coupon/get-coupon-list",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						CanUseCouponData canUseCouponData = gson.fromJson(
								responseInfo.result, CanUseCouponData.class);

						if (canUseCouponData.resCode
								.equals("100")) {// 如果服务器返回数据正常，分别分析，有可用优惠券和无可用优惠券
							if (canUseCouponData.data.dataList.size() == 0) {// 如果没有可用优惠券
								couponTextView
										.setText("无可用优惠券");
							} else {// 如果有可用优惠券
								couponCheckBox.setVisibility(View.VISIBLE);
								couponTextView
										.setText("点击选择可用优惠券");
								couponTextView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														OrderActivity.this,
														MyCanUseCouponActivity.class);
												intent.putExtra("proId", proId);
												// Request 5 differs from request 4 in that it may
												// replace a coupon that is already applied.
												startActivityForResult(intent,
														5);

											}
										});

							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						couponTextView
								.setText("获取失败，请重试");
					}
				});

	}

	/**
	 * Creates the order only when an address id, both coordinates and an appointment time are all
	 * known; otherwise it shows a message and sends nothing.
	 */
	protected void getOrderIdFromServer() {

		if (dataOfCustomerAddressId == null || dataOfLatitude == null
				|| dataOfLongitude == null) {
			Toast.makeText(OrderActivity.this, "预约地址为空或不在服务区，请重新输入",
					Toast.LENGTH_SHORT).show();
		} else {
			if (dataOfAppointTime != null) {
				String token = getSharedPreferences("config",
						MODE_PRIVATE).getString("token", "-1");
				RequestParamsSecret params = new RequestParamsSecret(token);
				params.addBodyParameter("appointTime", dataOfAppointTime);
				params.addBodyParameter("channel", dataOfChannel);
				params.addBodyParameter("cityId", cityId);
				params.addBodyParameter("customerAddressId",
						dataOfCustomerAddressId);
				
				params.addBodyParameter("customerId", dataOfCustomerId);
				params.addBodyParameter("latitude", dataOfLatitude);

				params.addBodyParameter("longitude", dataOfLongitude);
				params.addBodyParameter("mobile", dataOfMobile);
				params.addBodyParameter("productId", dataOfProductId);
				// The coupon and pack ids are added only while their boxes are checked, and the
				// dialogs keep at most one of the two checked.
				if (couponCheckBox.isChecked() == true
						&& dataOfCustomerCouponId != null) {// 如果使用了优惠券
					params.addBodyParameter("customerCouponId",
							dataOfCustomerCouponId);
				}
				if (taocanxuanze.isChecked() == true&&dataOfcustomerPackId!=null) {
					params.addBodyParameter("customerPackId",
							dataOfcustomerPackId);
				}

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://api.order-service.example/ml-api/customer/order/create-order",
						params.getSecretParams(),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								if (responseInfo != null) {
									Gson gson = new Gson();
									CreatOrderData creatOrderData = gson
											.fromJson(responseInfo.result,
													CreatOrderData.class);
									if (creatOrderData.resCode
											.equals("100")) {
										// The next screen is chosen by the pack checkbox at
										// response time; finishing means Back does not return to
										// this filled-in form.
										if (taocanxuanze.isChecked() == true) {
											Intent intent = new Intent(
													OrderActivity.this,
													UsePackToPayActivity.class);
											intent.putExtra("orderId",
													creatOrderData.data.orderId);
											startActivity(intent);
											OrderActivity.this.finish();
										} else {
											Intent intent = new Intent(
													OrderActivity.this,
													OrderPayingActivity.class);
											intent.putExtra("orderId",
													creatOrderData.data.orderId);
											startActivity(intent);
											OrderActivity.this.finish();
										}
									} else if (creatOrderData.resCode
											.equals("777")) {
										Toast.makeText(OrderActivity.this,
												creatOrderData.resMsg,
												Toast.LENGTH_LONG).show();
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								error.printStackTrace();
								Toast.makeText(OrderActivity.this,
										"网络错误，请稍候再试",
										Toast.LENGTH_SHORT).show();

							}
						});
			} else {
				Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Loads the remaining pack uses for this product. The pack checkbox is shown and given its
	 * listener only when the count is not zero, and a failed request resets the count to 0.
	 */
	private void getCanUseCount() {
		String token = getSharedPreferences("config",
				MODE_PRIVATE).getString("token", "-1");
		RequestParamsSecret params = new RequestParamsSecret(token);
		HttpUtils http = new HttpUtils();
		params.addBodyParameter("customerId", dataOfCustomerId);
		params.addBodyParameter("productId", proId);
		http.send(HttpRequest.HttpMethod.POST, "https://api.order-service.example/ml-api/customer/pack/get-pack-unuse-count",
				params.getSecretParams(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						PackCanUseData unUseNum = gson.fromJson(
								responseInfo.result, PackCanUseData.class);
						if (unUseNum.resCode
								.equals("100")) {
							dataOfcustomerPackId = unUseNum.data.customerPackId;
							// unUseNum arrives as a string, and Integer.valueOf throws if it is
							// not a whole number.
							canUseCount = Integer.valueOf(unUseNum.data.unUseNum);
							if (canUseCount != 0) {
								taocancishu.setText("剩余" + canUseCount + "次");
								taocanxuanze.setVisibility(View.VISIBLE);
								taocanxuanze
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// A pack covers the whole price, so only the display
												// shows "0" and payNumber keeps the coupon-adjusted
												// value for unchecking. For example, "79.00" becomes
												// "0" and goes back to "79.00".
												if (isChecked) {
													mustPayMoney.setText("0");
													if (couponCheckBox
															.isChecked() == true) {
														AlertDialog.Builder dialog = new AlertDialog.Builder(
																OrderActivity.this);
														dialog.setTitle("提示");
														dialog.setMessage("优惠券和套餐支付不可同时使用，是否放弃使用优惠券?");
														dialog.setPositiveButton(
																"是",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Unchecking the coupon fires its listener, which
																		// adds the coupon amount back; the pack still pays
																		// the whole order, so "0" is shown again.
																		couponCheckBox
																				.setChecked(false);
																		mustPayMoney.setText("0");

																	}
																});
														dialog.setNegativeButton(
																"否",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Unchecking runs the else branch below, which
																		// redraws the amount.
																		taocanxuanze
																				.setChecked(false);
																	}
																});
														dialog.setCancelable(false);
														dialog.show();
													}
												} else {// 未选中

													// Same floor as the coupon path: a result of zero or
													// less is shown as "1".
													if (payNumber > 0) {
														mustPayMoney
																.setText(String
																		.valueOf(df
																				.format(payNumber)));
													} else {
														mustPayMoney
																.setText("1");
													}

												}

											}
										});
							} else {
								taocancishu.setText("无可用套餐");
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						canUseCount = 0;
						taocancishu.setText("获取失败");
					}
				});

	}

	/**
	 * Request codes are handled independently, and data is null when a sub-screen returns without
	 * a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// A "NewNumber" of "##" leaves the current number in place.
			if (data != null
					&& !"##".equals(data.getExtras().getString("NewNumber"))) {
				orderNumber.setText(data.getExtras().getString("NewNumber"));
				dataOfMobile = data.getExtras().getString("NewNumber");// 预约的电话
			}
		}
		if (requestCode == 2) {
			if (data != null) {
				// New map location: held in the temporary fields and forces add-address on
				// confirm. Any previous saved id is kept but ignored while the flag is true.
				if (resultCode == 2) {
					newAddress.setText(data.getExtras().getString("BaiduAddress"));// 把获取到的地址显示到文本框上
					baiduTempLatitude = data.getExtras().getString(
							"BaiduLatitude");
					baiduTempLongitude = data.getExtras().getString(
							"BaiduLongitude");
					baiduTempAddress = data.getExtras().getString("BaiduAddress");

					needToAddNewAddress = true;
				}
				// Saved address picked: its id and coordinates are used directly, with no
				// add-address call.
				if (resultCode == 108) {
					needToAddNewAddress = false;
					dataOfCustomerAddressId = data.getExtras().getString(
							"oldAddressId");
					dataOfLongitude = data.getExtras().getString("oldLongitude");
					dataOfLatitude = data.getExtras().getString("oldLatitude");
					newAddress.setText(data.getExtras().getString(
							"oldAddressPoi"));
					newAddressDetail.setText(data.getExtras().getString(
							"oldAddressDetail"));
				}

			}

		}
		if (requestCode == 3) {
			if (data != null) {
				selectDate.setText(data.getExtras().getString("newDate"));
				dataOfAppointTime = data.getExtras().getString("newDate");
			}
		}
		// Coupon chosen from the checkbox path: 99 - 20 = 79 is shown as "79.00". With no data,
		// unchecking the box does not change payNumber, because the label still shows the
		// placeholder.
		if (requestCode == 4) {
			if (data != null) {

				couponpriceNumber = Integer.valueOf(data.getExtras().getString(
						"couponPrice"));
				dataOfCustomerCouponId = data.getExtras().getString("couponId");
				payNumber -= couponpriceNumber;
				if (payNumber > 0) {
					mustPayMoney
							.setText(String.valueOf(df.format(payNumber)));
				} else {
					mustPayMoney.setText("1");
				}

				couponTextView.setText(data.getExtras().getString("couponName"));// 把获取到的优惠券名称显示到文本框上
			} else {
				couponCheckBox.setChecked(false);

			}

		}
		// Coupon chosen from a label tap, which may be a first pick or a replacement.
		if (requestCode == 5) {
			if (data != null) {
				dataOfCustomerCouponId = data.getExtras().getString("couponId");

				if (couponTextView.getText().toString()
						.equals("点击选择可用优惠券")) {

					couponpriceNumber = Integer.valueOf(data.getExtras()
							.getString("couponPrice"));
					payNumber -= couponpriceNumber;
					couponTextView.setText(data.getExtras().getString(
							"couponName"));

					if (payNumber > 0) {
						mustPayMoney.setText(String.valueOf(df
								.format(payNumber)));
					} else {
						mustPayMoney.setText("1");
					}
					// The label is already renamed, so the listener fired here does not reopen the
					// picker, though it still asks about the pack if the pack is checked.
					couponCheckBox.setChecked(true);
				} else {
					// Starting again from the full price keeps discounts from stacking. For
					// example, with 20 applied (79), picking 30 gives 99 - 30 = 69, not 49.
					payNumber = Double.valueOf(proPrice);
					couponpriceNumber = Integer.valueOf(data.getExtras()
							.getString("couponPrice"));
					payNumber -= couponpriceNumber;

					couponTextView.setText(data.getExtras().getString(
							"couponName"));// 把获取到的优惠券名称显示到文本框上
					if (payNumber > 0) {
						mustPayMoney.setText(String.valueOf(df
								.format(payNumber)));
					} else {
						mustPayMoney.setText("1");
					}
				}

			} else {
				couponTextView.getText().toString()
						.equals("点击选择可用优惠券");

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获取版本名
	 * @return
	 */
 
   private String getVersionName() {
     // 获取packagemanager的实例
     PackageManager packageManager = getPackageManager();
     // getPackageName()是当前应用的包名
     
     String version ="";
	try {
		// Looks up this app's own package; if the lookup fails, the empty default is returned.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		version = packInfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
     return version;
 }
		/**
		 * Paired with onPause so the MobclickAgent analytics library can time each visit to this
		 * screen.
		 */
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

}
