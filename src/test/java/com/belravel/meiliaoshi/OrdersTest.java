/*
 * Drives the orders tab of HomeActivity and the screens its rows open, checking each row's status
 * label and buttons, the requests the server receives and the activities started. Most tests log
 * in with the seeded customer and then call openOrdersTab, which stores the launched home and its
 * list in the fields that row, confirm and waitForStatus read, so those helpers only work after it
 * has run. Where a test fetches data itself with ask, the assertions compare the screen against
 * that answer instead of fixed order numbers. Row positions follow the seeded list's order, one
 * status per row.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belravel.meiliaoshi.domain.AddAddressData;
import com.belravel.meiliaoshi.domain.CanUseCouponData;
import com.belravel.meiliaoshi.domain.CreatOrderData;
import com.belravel.meiliaoshi.domain.OrderListData;
import com.belravel.standin.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersTest extends AppTest {
	/**
	 * Both are set anew in each test, by openOrdersTab or directly, and shared by the helpers
	 * below.
	 */
	private HomeActivity home;
	private ListView list;

	/**
	 * Tapping rb_setmeal shows the order list; the wait for a HeaderViewListAdapter means the list
	 * has its adapter, wrapped for a header or footer, so row can unwrap it.
	 */
	private void openOrdersTab() throws Exception {
		home = launch(HomeActivity.class);
		home.findViewById(R.id.rb_setmeal).performClick();
		list = (ListView) home.findViewById(R.id.lv_my_order_list);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
	}

	private View row(int position) {
		// A null convertView makes the wrapped adapter build a fresh row, so clicks on it reach
		// the listeners the adapter bound, though the view is not the one attached to the list.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** Taps the row's button and answers its dialog with 确定. */
	private void confirm(int position, int buttonId) {
		row(position).findViewById(buttonId).performClick();
		// The newest recorded dialog must be the one this click opened; idling the main looper
		// then runs whatever the positive button posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForStatus(int position, String label) throws Exception {
		// Every poll re-reads all status labels, so this passes once the reloaded list shows the
		// label at that position.
		waitFor(() -> label.equals(texts(list, R.id.tv_order_status).get(position)));
	}

	@Test
	public void loggedOutTheOrdersTabOpensTheLogin() throws Exception {
		home = launch(HomeActivity.class);
		home.findViewById(R.id.rb_setmeal).performClick();
		// Without a login the tab starts LoggingActivity instead of showing orders, and the bottom
		// bar stays on rb_main.
		assertEquals(LoggingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) home.findViewById(R.id.rb_main)).isChecked());
	}

	@Test
	public void eachStatusShowsItsLabelAndButtons() throws Exception {
		loginSeeded();
		openOrdersTab();
		List<String> numbers = new ArrayList<String>();
		// The expected order numbers come from a direct request for page 1, so the list must show
		// exactly that first page, in the same order.
		for (OrderListData.MainData.OrderItem order : ask(OrderListData.class, "order/get-order-list", "customerId",
				ApiServer.SEEDED_CUSTOMER_ID, "pageNum", "1").data.dataList) {
			numbers.add(order.orderNum);
		}
		assertEquals(numbers, texts(list, R.id.order_Id));
		assertTrue(server.cameOverTls("order/get-order-list"));
		// Ten rows; positions 6 and 7 share the label '订单完成'.
		assertEquals(Arrays.asList("未支付", "等待服务", "附加费待支付", "美疗师已出发", "服务中", "服务完成", "订单完成", "订单完成",
				"退款中", "退款完成"), texts(list, R.id.tv_order_status));
		// One entry per row 0 to 5: the first string is pay_or_not's text, and a non-null second
		// entry only marks left_bt as visible, its text being unchecked; a null entry means both
		// buttons are hidden, as on rows 3 and 4.
		String[][] buttons = { { "去支付", "取消订单" }, { "已支付", "申请退款" }, { "支付附加费", null }, null, null, { "确认订单", null } };
		for (int i = 0; i < buttons.length; i++) {
			View row = row(i);
			View pay = row.findViewById(R.id.pay_or_not);
			View left = row.findViewById(R.id.left_bt);
			// For row 2, { '支付附加费', null }, pay is VISIBLE and left is GONE; for row 3, null, both
			// are GONE.
			assertEquals(buttons[i] == null ? View.GONE : View.VISIBLE, pay.getVisibility());
			assertEquals(buttons[i] == null || buttons[i][1] == null ? View.GONE : View.VISIBLE, left.getVisibility());
			if (buttons[i] != null) {
				assertEquals(buttons[i][0], text(row, R.id.pay_or_not));
			}
		}
	}

	@Test
	public void aJustBookedOrderPaysOrCancelsAndItsCouponComesBack() throws Exception {
		// A new customer, so the order created below is the only row on the tab.
		loginNewCustomer("13900000777");
		String customerId = config().getString("customerId", null);
		String addressId = ask(AddAddressData.class, "account/add-address", "customerId", customerId, "cityId", "1",
				"addressPoi", "国贸大厦", "addressDetail", "1层", "latitude", "39.9097", "longitude", "116.4590").data.addressId;
		// The coupons usable for product 1; the first is put on the order so that cancelling can
		// be seen to return it.
		CanUseCouponData coupons = ask(CanUseCouponData.class, "coupon/get-coupon-list", "customerId", customerId, "productId", "1");
		// appointTime is the ISO date three days ahead followed by ' 9:00'.
		String orderId = ask(CreatOrderData.class, "order/create-order", "customerId", customerId, "productId", "1", "cityId", "1",
				"customerAddressId", addressId, "appointTime", LocalDate.now().plusDays(3) + " 9:00", "mobile", "13900000777",
				"customerCouponId", coupons.data.dataList.get(0).couponId).data.orderId;
		openOrdersTab();
		assertEquals(Arrays.asList("未支付"), texts(list, R.id.tv_order_status));
		// Paying only starts OrderPayingActivity with the created orderId and does not launch it,
		// so the row is still unpaid for the cancel below.
		row(0).findViewById(R.id.pay_or_not).performClick();
		Intent paying = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderPayingActivity.class.getName(), paying.getComponent().getClassName());
		assertEquals(orderId, paying.getStringExtra("orderId"));

		// On an unpaid row left_bt cancels; confirming its dialog sends order/cancel-order and
		// reloads the list.
		confirm(0, R.id.left_bt);
		waitForStatus(0, "订单已取消");
		assertTrue(server.cameOverTls("order/cancel-order"));
		// Without productId the request lists all the customer's coupons, and three are expected
		// once the order's coupon is back.
		assertEquals(3, ask(CanUseCouponData.class, "coupon/get-coupon-list", "customerId", customerId).data.dataList.size());
	}

	@Test
	public void refundAndConfirmCallTheServerAndTheListReloads() throws Exception {
		loginSeeded();
		openOrdersTab();
		// Row 1 is paid and waiting; its left button asks for a refund, sent for orderId 410 from
		// the seeded data.
		confirm(1, R.id.left_bt);
		waitForStatus(1, "退款中");
		assertEquals("410", server.lastRequest("pay/req-refund").get("orderId"));

		// Row 5's pay button reads '确认订单' and needs no dialog; it sends set-order-finish for order
		// 406.
		row(5).findViewById(R.id.pay_or_not).performClick();
		waitForStatus(5, "订单完成");
		assertEquals("406", server.lastRequest("order/set-order-finish").get("orderId"));
		assertTrue(server.cameOverTls("pay/req-refund"));
		assertTrue(server.cameOverTls("order/set-order-finish"));
	}

	@Test
	public void theExtraFeeIsAskedWithIsExtAndAnswersUnpaid() throws Exception {
		loginSeeded();
		openOrdersTab();
		// Row 2 awaits its extra fee; the intent it starts is reused to launch a fresh
		// PayExMoneyActivity for each payment way.
		row(2).findViewById(R.id.pay_or_not).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		for (int way : new int[] { R.id.ex_alipay, R.id.ex_weixinpay }) {
			PayExMoneyActivity extra = launch(PayExMoneyActivity.class, intent);
			assertEquals("附加费：30元", text(extra, R.id.tv_ex_pay));
			((CheckBox) extra.findViewById(way)).setChecked(true);
			extra.findViewById(R.id.bt_pay).performClick();
			waitFor(() -> server.lastRequest("pay/get-pay-config") != null);
			// isExt '1' marks the config request as for the extra fee, and payType is '1' for
			// Alipay and '2' for WeChat.
			assertEquals("1", server.lastRequest("pay/get-pay-config").get("isExt"));
			assertEquals(way == R.id.ex_alipay ? "1" : "2", server.lastRequest("pay/get-pay-config").get("payType"));
			// No PayTask answer is set, so Alipay ends in the '支付失败' dialog, while WeChat sends
			// its request and the screen finishes within five seconds of main-looper time.
			if (way == R.id.ex_alipay) {
				waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			} else {
				waitFor(() -> WXAPIFactory.lastSent != null);
				assertEquals("支付界面打开中", text(extra, R.id.bt_pay));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				assertTrue(extra.isFinishing());
			}
			// Resetting keeps the next round's wait on lastRequest from being met by this round's
			// request.
			server.reset();
		}
		// Neither way reports a client-side success.
		assertNull(server.lastRequest("pay/client-pay-success"));
		// The config request fails once with '777' and once with null; both must bring back '确认付款'
		// and the same toast.
		for (String failure : new String[] { "777", null }) {
			PayExMoneyActivity extra = launch(PayExMoneyActivity.class, intent);
			((CheckBox) extra.findViewById(R.id.ex_weixinpay)).setChecked(true);
			server.failNext("pay/get-pay-config", failure);
			extra.findViewById(R.id.bt_pay).performClick();
			waitFor(() -> "确认付款".equals(text(extra, R.id.bt_pay)));
			assertEquals("支付失败,请稍候再试", toast());
		}
	}

	@Test
	public void rowDetailsOpenThePaidOrderOrTheExtraFeeBreakdown() throws Exception {
		loginSeeded();
		openOrdersTab();
		// can_click_block on the paid row 1 opens OrderPaidActivity, whose success icon and order
		// number appear once the order detail has loaded.
		row(1).findViewById(R.id.can_click_block).performClick();
		OrderPaidActivity paid = launch(OrderPaidActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> paid.findViewById(R.id.dingdan_desc).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.zhifuchenggong, shadowOf(((ImageView) paid.findViewById(R.id.service_status)).getDrawable())
				.getCreatedFromResId());
		assertEquals(texts(list, R.id.order_Id).get(1), text(paid, R.id.orderNum));
		paid.findViewById(R.id.reOrder).performClick();
		// Re-ordering starts the product page with that order's product id, '11', as ProId.
		assertEquals("11", shadowOf(paid).getNextStartedActivity().getStringExtra("ProId"));

		row(6).findViewById(R.id.can_click_block).performClick();
		NewOrderPayExtActivity ext = launch(NewOrderPayExtActivity.class, shadowOf(home).getNextStartedActivity());
		View screen = ext.getWindow().getDecorView();
		// Row 6 carries an extra fee of 50, and the total must equal 50 plus the shown service fee
		// as String.valueOf(float) prints it, e.g. 50 + 99.0 gives '149.0'.
		assertEquals("50", text(screen, R.id.new_item_fujiafei));
		assertEquals(String.valueOf(50 + Float.valueOf(text(screen, R.id.new_item_fuwufei))), text(screen, R.id.new_item_zongji));
		waitFor(() -> ext.findViewById(R.id.dingdan_desc).getVisibility() == View.VISIBLE);

		// Row 7 has the same label as row 6 but opens OrderPaidActivity rather than the extra-fee
		// breakdown.
		row(7).findViewById(R.id.can_click_block).performClick();
		assertEquals(OrderPaidActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreOrdersLoadUntilAllAreShownAndRefreshReloads() throws Exception {
		loginSeeded();
		openOrdersTab();
		// Scrolling to the bottom loads page 2, bringing the list to 11 rows; a second scroll
		// finds no more and shows the '您的订单已全部显示' toast.
		scrollToBottom(list);
		waitFor(() -> texts(list, R.id.order_Id).size() == 11);
		scrollToBottom(list);
		waitFor(() -> "您的订单已全部显示".equals(toast()));
		// Back at the top, the downward drag refreshes, which asks for page 1 only, so the list
		// drops back to 10 rows.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 600);
		waitFor(() -> texts(list, R.id.order_Id).size() == 10);
		assertEquals("1", server.lastRequest("order/get-order-list").get("pageNum"));
	}

	@Test
	public void myOrdersListTheSameOrders() throws Exception {
		loginSeeded();
		openOrdersTab();
		// MyOrderActivity uses the same list id and must show the same order numbers.
		ListView mine = (ListView) launch(MyOrderActivity.class).findViewById(R.id.lv_my_order_list);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals(texts(list, R.id.order_Id), texts(mine, R.id.order_Id));
		assertTrue(server.cameOverTls("order/get-order-list"));
		// a finished order's row, reused for the unpaid one, shows its pay button again
		ListAdapter rows = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		// Passing row 6's view as convertView checks that binding sets the button's visibility and
		// text every time, not only when a row is inflated.
		View reused = rows.getView(0, rows.getView(6, null, mine), mine);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.pay_or_not).getVisibility());
		assertEquals("去支付", text(reused, R.id.pay_or_not));
	}
}
