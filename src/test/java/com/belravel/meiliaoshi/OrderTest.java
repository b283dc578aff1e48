/*
 * Covers the booking flow under Robolectric, from a product's details through the order screen to
 * payment. openOrder reaches the order screen through the details order button, so the customer
 * must already be logged in. The helpers pickTomorrow, searchPlace, pickCoupon and
 * bookAtSavedAddress each start a child screen, act on it, and pass its result back to the order
 * screen through deliverResult. Assertions check what the screen shows and the fields of the last
 * request to each path on the server. Tests cover saved addresses, slots, new and edited
 * addresses, phone changes, coupons, and packs together with their conflict dialogs.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.meiliaoshi.domain.CanUseCouponData;
import com.belravel.meiliaoshi.domain.OldAddressData;
import com.belravel.meiliaoshi.domain.PackCanUseData;
import com.belravel.meiliaoshi.domain.SelectDateData;
import com.belravel.standin.ApiServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OrderTest extends AppTest {
	/**
	 * LocalDate.toString gives yyyy-MM-dd, the same date form the booked appointTime carries
	 * before its " HH:mm" time.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	/** The booking screen, reached from the product's details by a logged-in customer. */
	private static OrderActivity openOrder(String productId) throws Exception {
		// Unlike the product Intent in DetailsTest, this one has no isSigle extra.
		DetailsActivity details = openDetails(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("ProId", productId));
		// With no one logged in, this tap opens login instead of the order screen, so every caller
		// logs in first.
		details.findViewById(R.id.bt_order).performClick();
		return launch(OrderActivity.class, shadowOf(details).getNextStartedActivity());
	}

	/** Picks tomorrow's slot through the date screen. */
	private static SelectDateActivity pickTomorrow(OrderActivity order, int slot) throws Exception {
		order.findViewById(R.id.selct_date).performClick();
		// The request Intent is kept so the date screen's result can be delivered back against it.
		Intent request = shadowOf(order).getNextStartedActivity();
		SelectDateActivity dates = launch(SelectDateActivity.class, request);
		waitFor(() -> dates.findViewById(R.id.lv_date_view).getVisibility() == View.VISIBLE);
		// day2 is tomorrow's button, and the assertions below compare against TOMORROW.
		dates.findViewById(R.id.day2).performClick();
		GridView slots = (GridView) dates.findViewById(R.id.gv_time);
		// A slot index maps to a time of day, for example slot 1 gives 10:00 and slot 2 gives
		// 11:00.
		slots.performItemClick(slots.getAdapter().getView(slot, null, slots), slot, 0);
		// Picking a full slot leaves the date screen open with a toast, so a result is delivered
		// only when the screen is finishing.
		if (dates.isFinishing()) {
			deliverResult(order, request, dates);
		}
		return dates;
	}

	/** Books tomorrow's slot at the saved address and returns the screen the booking opens. */
	private static Intent bookAtSavedAddress(OrderActivity order, int slot) throws Exception {
		// The button reads "添加新的地址" until a saved address has loaded.
		waitFor(() -> !"添加新的地址".equals(text(order, R.id.bt_new_address)));
		pickTomorrow(order, slot);
		order.findViewById(R.id.bt_check_ok).performClick();
		return nextStarted(order);
	}

	/** Searches a place through the address screen and takes the first one found. */
	private static void searchPlace(OrderActivity order, String keyword) throws Exception {
		order.findViewById(R.id.bt_new_address).performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		SearchAddressActivity search = launch(SearchAddressActivity.class, request);
		AutoCompleteTextView key = (AutoCompleteTextView) search.findViewById(R.id.et_search_key);
		// The key field is given focus before text is typed into it, as a user tapping the field
		// would do.
		shadowOf(search).setCurrentFocus(key);
		key.setText(keyword);
		ListView near = (ListView) search.findViewById(R.id.lv_near);
		waitForRows(near, 1);
		clickRow(near, 0);
		deliverResult(order, request, search);
	}

	/** Picks a coupon on the coupon screen that a tap on the opener starts. */
	private static void pickCoupon(OrderActivity order, View opener, int row) throws Exception {
		opener.performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		MyCanUseCouponActivity coupons = launch(MyCanUseCouponActivity.class, request);
		ListView list = (ListView) coupons.findViewById(R.id.lv_coupon_list);
		// Waits for at least row + 1 coupons, so the requested row exists before it is clicked.
		waitForRows(list, row + 1);
		clickRow(list, row);
		deliverResult(order, request, coupons);
	}

	/**
	 * Presses a button of the latest dialog and idles the looper, so the button's handler has run
	 * before the method returns.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void bookingShowsTheProductThePhoneAndTheNewestSavedAddress() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		OldAddressData.OldAddressMainData.OldAddressItem saved = ask(OldAddressData.class, "account/get-address-list",
				"customerId", ApiServer.SEEDED_CUSTOMER_ID, "cityId", "1").data.dataList.get(0);
		waitFor(() -> saved.addressPoi.equals(text(order, R.id.bt_new_address)));
		assertEquals(saved.addressDetail, text(order, R.id.newAddressDetail));
		assertEquals(ApiServer.SEEDED_MOBILE, text(order, R.id.tv_order_number));
		assertEquals("99.00", text(order, R.id.proPrice));

		Intent paying = bookAtSavedAddress(order, 1);
		assertEquals(TOMORROW + " 10:00", text(order, R.id.selct_date));
		assertEquals(OrderPayingActivity.class.getName(), paying.getComponent().getClassName());
		Map<String, String> created = server.lastRequest("order/create-order");
		assertEquals(saved.addressId, created.get("customerAddressId"));
		assertEquals(TOMORROW + " 10:00", created.get("appointTime"));
		// Without a coupon or a pack, neither id is sent at all.
		assertNull(created.get("customerCouponId"));
		assertNull(created.get("customerPackId"));
	}

	@Test
	public void aFullSlotIsRefusedAndAFreeOneReturnsDateAndTime() throws Exception {
		loginSeeded();
		// Books tomorrow at 10:00 for another product straight through the server, so that slot is
		// full before the screen is opened.
		server.call("order/create-order", form("customerId", ApiServer.SEEDED_CUSTOMER_ID, "productId", "2", "cityId", "1",
				"customerAddressId", "201", "appointTime", TOMORROW + " 10:00", "mobile", ApiServer.SEEDED_MOBILE));
		OrderActivity order = openOrder("1");
		SelectDateActivity dates = pickTomorrow(order, 1);
		assertEquals("已约满，请选择其他时间", toast());
		GridView slots = (GridView) dates.findViewById(R.id.gv_time);
		// Each day offers 11 slots.
		assertEquals(11, slots.getAdapter().getCount());
		slots.performItemClick(slots.getAdapter().getView(2, null, slots), 2, 0);
		// The free slot goes back to the order screen under "newDate" as date and time, for
		// example TOMORROW + " 11:00".
		assertEquals(TOMORROW + " 11:00", shadowOf(dates).getResultIntent().getStringExtra("newDate"));
	}

	@Test
	public void aRefusedScheduleClosesAndAShortOneOffersOnlyItsDaysAndSlots() throws Exception {
		Intent request = new Intent(RuntimeEnvironment.getApplication(), SelectDateActivity.class).putExtra("proId", "1");
		// A failed schedule answer closes the date screen with a toast.
		server.failNext("order/get-schedule", "777");
		SelectDateActivity refused = launch(SelectDateActivity.class, request);
		waitFor(() -> refused.isFinishing());
		assertEquals("无法获取预约时间，请检查网络", toast());

		SelectDateData schedule = ask(SelectDateData.class, "order/get-schedule", "productId", "1", "cityId", "1");
		// Trims the schedule to three days, with four slots on the second day, and feeds it in
		// through pasedata. Days 4 and 5 are hidden and day 2 shows only four slots.
		schedule.data.dataList = new ArrayList<>(schedule.data.dataList.subList(0, 3));
		schedule.data.dataList.get(1).appointTimes = new ArrayList<>(schedule.data.dataList.get(1).appointTimes.subList(0, 4));
		SelectDateActivity dates = launch(SelectDateActivity.class, request);
		waitFor(() -> dates.findViewById(R.id.lv_date_view).getVisibility() == View.VISIBLE);
		dates.pasedata(new Gson().toJson(schedule));
		assertEquals(View.INVISIBLE, dates.findViewById(R.id.day4).getVisibility());
		assertEquals(View.INVISIBLE, dates.findViewById(R.id.date5).getVisibility());
		dates.findViewById(R.id.day2).performClick();
		assertEquals(4, ((GridView) dates.findViewById(R.id.gv_time)).getAdapter().getCount());
	}

	@Test
	public void aChengduCustomersSearchedPlaceIsAddedBeforeTheOrderIsCreatedWithIt() throws Exception {
		// A new customer has no saved addresses, and the config below moves them to Chengdu.
		loginNewCustomer("13900000999");
		config().edit().putString("cityName", "成都").putString("cityId", ApiServer.CHENGDU).commit();
		OrderActivity order = openOrder("21");
		assertEquals("添加新的地址", text(order, R.id.bt_new_address));
		// With no address chosen, confirming only shows a toast.
		order.findViewById(R.id.bt_check_ok).performClick();
		assertEquals("预约地址不能为空", toast());

		searchPlace(order, "春熙路");
		// The chosen place is shown as its name and address joined by a hyphen.
		assertEquals("春熙路-成都市锦江区春熙路", text(order, R.id.bt_new_address));
		((EditText) order.findViewById(R.id.newAddressDetail)).setText("3号楼");
		pickTomorrow(order, 2);
		order.findViewById(R.id.bt_check_ok).performClick();
		nextStarted(order);
		Map<String, String> added = server.lastRequest("account/add-address");
		assertEquals("春熙路-成都市锦江区春熙路", added.get("addressPoi"));
		assertEquals("3号楼", added.get("addressDetail"));
		// The latitude comes from the place picked in the search, not from anything typed.
		assertEquals("30.6571", added.get("latitude"));
		assertEquals(ApiServer.CHENGDU, added.get("cityId"));
		String addressId = ask(OldAddressData.class, "account/get-address-list", "customerId",
				config().getString("customerId", null), "cityId", ApiServer.CHENGDU).data.dataList.get(0).addressId;
		// The order uses the id of the address just added, which means the address is added before
		// the order is created.
		assertEquals(addressId, server.lastRequest("order/create-order").get("customerAddressId"));
	}

	@Test
	public void aPlaceOutsideTheServiceAreaIsRefused() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		waitFor(() -> !"添加新的地址".equals(text(order, R.id.bt_new_address)));
		searchPlace(order, "八达岭");
		pickTomorrow(order, 2);
		order.findViewById(R.id.bt_check_ok).performClick();
		// A place outside the service area ends with a toast, and no order is created.
		waitFor(() -> "该地址不在服务区，请重新输入".equals(toast()));
		assertNull(server.lastRequest("order/create-order"));
	}

	@Test
	public void anEditedDetailOfASavedAddressIsUpdatedAndTimeIsRequired() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		waitFor(() -> !"添加新的地址".equals(text(order, R.id.bt_new_address)));
		((EditText) order.findViewById(R.id.newAddressDetail)).setText("B座808室");
		// Confirming without a time shows a toast, yet the edited detail is still sent as an
		// update of saved address 201.
		order.findViewById(R.id.bt_check_ok).performClick();
		assertEquals("请选择预约时间", toast());
		waitFor(() -> server.lastRequest("account/update-address") != null);
		assertEquals("B座808室", server.lastRequest("account/update-address").get("addressDetail"));
		assertEquals("201", server.lastRequest("account/update-address").get("customerAddressId"));
		assertNull(server.lastRequest("order/create-order"));
	}

	@Test
	public void aSavedAddressPickedOnTheSearchScreenIsUsedAsIs() throws Exception {
		loginSeeded();
		// Adds a second saved address, which becomes the newest and so appears first on the order
		// screen.
		server.call("account/add-address", form("customerId", ApiServer.SEEDED_CUSTOMER_ID, "cityId", "1",
				"addressPoi", "望京SOHO", "addressDetail", "T1-1201", "latitude", "39.9965", "longitude", "116.4807"));
		OrderActivity order = openOrder("1");
		waitFor(() -> "望京SOHO".equals(text(order, R.id.bt_new_address)));
		order.findViewById(R.id.bt_new_address).performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		SearchAddressActivity search = launch(SearchAddressActivity.class, request);
		AutoCompleteTextView key = (AutoCompleteTextView) search.findViewById(R.id.et_search_key);
		shadowOf(search).setCurrentFocus(key);
		// Typing "国" lists the saved addresses that match. The nearby list never gets an adapter.
		key.setText("国");
		ListView saved = (ListView) search.findViewById(R.id.lv_old_address);
		waitForRows(saved, 2);
		assertNull(((ListView) search.findViewById(R.id.lv_near)).getAdapter());
		// A saved address row shows its place and detail joined by "--".
		assertEquals("国贸大厦--A座1208室", texts(saved, R.id.oldaddress).get(1));
		clickRow(saved, 1);
		// The search screen returns result code 108 when a saved address is picked.
		assertEquals(108, shadowOf(search).getResultCode());
		deliverResult(order, request, search);
		assertEquals("国贸大厦", text(order, R.id.bt_new_address));
		bookAtSavedAddress(order, 3);
		// The order uses the picked address 201, and picking it leaves 望京SOHO first in the saved
		// list.
		assertEquals("201", server.lastRequest("order/create-order").get("customerAddressId"));
		assertEquals("望京SOHO", ask(OldAddressData.class, "account/get-address-list", "customerId",
				ApiServer.SEEDED_CUSTOMER_ID, "cityId", "1").data.dataList.get(0).addressPoi);
	}

	@Test
	public void aChangedPhoneNumberIsShownAndBookedAndNoChangeKeepsIt() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		// Each entry holds the number typed, the NewNumber result expected and the number the
		// screen should then show. A seven-digit entry is refused with a toast. Confirming an
		// empty field then returns "##", and the screen keeps the seeded mobile.
		String[][] entries = { { "1391111", "##", ApiServer.SEEDED_MOBILE }, { "13911112222", "13911112222", "13911112222" } };
		for (String[] entry : entries) {
			order.findViewById(R.id.changeNumber).performClick();
			Intent request = shadowOf(order).getNextStartedActivity();
			ChangeNumberActivity change = launch(ChangeNumberActivity.class, request);
			((EditText) change.findViewById(R.id.et_new_number)).setText(entry[0]);
			change.findViewById(R.id.bt_confirm).performClick();
			if (!change.isFinishing()) {
				assertEquals("请正确输入手机号码", toast());
				((EditText) change.findViewById(R.id.et_new_number)).setText("");
				change.findViewById(R.id.bt_confirm).performClick();
			}
			assertEquals(entry[1], shadowOf(change).getResultIntent().getStringExtra("NewNumber"));
			deliverResult(order, request, change);
			assertEquals(entry[2], text(order, R.id.tv_order_number));
		}
		bookAtSavedAddress(order, 4);
		assertEquals("13911112222", server.lastRequest("order/create-order").get("mobile"));
	}

	@Test
	public void couponsLowerThePriceSwapFromTheFullPriceAndUncheckingGivesItBack() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		CheckBox coupon = (CheckBox) order.findViewById(R.id.couponCheckBox);
		TextView label = (TextView) order.findViewById(R.id.youhuiquanxuanze);
		waitFor(() -> coupon.getVisibility() == View.VISIBLE);
		List<CanUseCouponData.CouponMainData.CouponItem> offered = ask(CanUseCouponData.class, "coupon/get-coupon-list",
				"customerId", ApiServer.SEEDED_CUSTOMER_ID, "productId", "1").data.dataList;
		// The three coupons are worth 20, 30 and 150, and the prices below follow from them.
		assertEquals(Arrays.asList("20", "30", "150"), Arrays.asList(offered.get(0).price, offered.get(1).price, offered.get(2).price));

		pickCoupon(order, label, 0);
		// The price of 99.00 minus the 20 coupon gives 79.00.
		assertEquals("79.00", text(order, R.id.must_pay_money));
		assertEquals(offered.get(0).couponName, label.getText().toString());
		assertTrue(coupon.isChecked());
		pickCoupon(order, label, 1);
		// Picking the 30 coupon replaces the first one rather than adding to it: 99.00 − 30 =
		// 69.00.
		assertEquals("69.00", text(order, R.id.must_pay_money));
		// Unchecking the coupon restores the full price and the default label.
		coupon.performClick();
		assertEquals("99.00", text(order, R.id.must_pay_money));
		assertEquals("点击选择可用优惠券", label.getText().toString());
		// The checkbox also opens the coupon screen. The 150 coupon exceeds the 99.00 price, and
		// the amount to pay shows "1".
		pickCoupon(order, coupon, 2);
		assertEquals("1", text(order, R.id.must_pay_money));

		bookAtSavedAddress(order, 5);
		assertEquals(offered.get(2).couponId, server.lastRequest("order/create-order").get("customerCouponId"));
	}

	@Test
	public void withoutCouponsOrPacksBothSaySo() throws Exception {
		// Customer 999 has neither coupons nor packs.
		loginAs("999", "token-999", "13900000999");
		OrderActivity order = openOrder("1");
		waitFor(() -> "无可用优惠券".equals(text(order, R.id.youhuiquanxuanze)));
		waitFor(() -> "无可用套餐".equals(text(order, R.id.taocancishu)));
		assertEquals(View.GONE, order.findViewById(R.id.couponCheckBox).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.taocanxuanze).getVisibility());
	}

	@Test
	public void aPackShowsItsUsesPaysAllAndExcludesACoupon() throws Exception {
		loginSeeded();
		OrderActivity order = openOrder("1");
		CheckBox coupon = (CheckBox) order.findViewById(R.id.couponCheckBox);
		CheckBox pack = (CheckBox) order.findViewById(R.id.taocanxuanze);
		// The seeded pack has three uses left.
		waitFor(() -> "剩余3次".equals(text(order, R.id.taocancishu)) && coupon.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, pack.getVisibility());

		pickCoupon(order, coupon, 0);
		// Checking the pack while a coupon is checked sets the amount to 0 and asks whether to
		// drop the coupon.
		pack.performClick();
		assertEquals("0", text(order, R.id.must_pay_money));
		assertEquals("优惠券和套餐支付不可同时使用，是否放弃使用优惠券?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(coupon.isChecked());
		assertTrue(pack.isChecked());
		assertEquals("0", text(order, R.id.must_pay_money));

		coupon.performClick();
		assertEquals("优惠券和套餐支付不可同时使用，是否放弃使用套餐支付?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Declining to drop the pack leaves the pack checked and the coupon unchecked.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(coupon.isChecked());
		assertTrue(pack.isChecked());

		Intent usePack = bookAtSavedAddress(order, 6);
		assertEquals(UsePackToPayActivity.class.getName(), usePack.getComponent().getClassName());
		// The order carries pack 301 and no coupon id.
		assertEquals("301", server.lastRequest("order/create-order").get("customerPackId"));
		assertNull(server.lastRequest("order/create-order").get("customerCouponId"));

		UsePackToPayActivity pay = launch(UsePackToPayActivity.class, usePack);
		pay.findViewById(R.id.bt_pay).performClick();
		assertEquals(PayOk.class.getName(), nextStarted(pay).getComponent().getClassName());
		// Paying with the pack lowers its remaining uses from 3 to 2.
		assertEquals("2", ask(PackCanUseData.class, "pack/get-pack-unuse-count", "customerId", ApiServer.SEEDED_CUSTOMER_ID,
				"productId", "1").data.unUseNum);
		assertTrue(server.cameOverTls("pay/use-pack-pay"));
	}
}
