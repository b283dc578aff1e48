/*
 * Drives the product details screen under Robolectric. Each test launches DetailsActivity with a
 * product Intent and lets the screen load its data. It then fetches the same data through ask and
 * compares, so the expectations follow the server's answers instead of fixed text. The product
 * helper builds the starting Intent, while launch, openDetails, waitFor, text and toast come from
 * AppTest. The tests cover the VIP path from the home tab, the content of each row, the
 * service-flow pager, failed answers, the pull-to-zoom header and the order button's round trip
 * through login.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.meiliaoshi.domain.DetailsData;
import com.belravel.meiliaoshi.domain.ServiceFlowData;
import com.belravel.meiliaoshi.utils.DensityUtil;
import com.belravel.meiliaoshi.view.MainHeaderViewPager;
import com.belravel.meiliaoshi.view.PullToZoomListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class DetailsTest extends AppTest {

	/**
	 * Builds the Intent the details screen starts from, with the product id under "ProId" and
	 * "isSigle" set to true. Extras are matched by exact key, so the spelling of both keys has to
	 * stay as it is.
	 */
	private static Intent product(String productId) {
		return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("ProId", productId).putExtra("isSigle", true);
	}

	@Test
	public void vipTabListsVipProductsWhoseDetailsOrderButtonCallsTheHotline() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		home.findViewById(R.id.rb_ticket).performClick();
		ListView vip = (ListView) home.findViewById(R.id.vip_ListView);
		// Sends the same query the VIP tab sends, so the expected titles are the server's first
		// VIP page.
		List<String> names = productNames("product/get-type-list", "productType", "vip", "cityId", "1", "pageNum", "1");
		// The list fills asynchronously, so the wait requires both an adapter and matching titles.
		// Checking for the adapter alone could pass before the rows arrive.
		waitFor(() -> vip.getAdapter() != null && names.equals(texts(vip, R.id.tv_title)));
		clickRow(vip, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Only a row opened from the VIP tab carries isVip true, and the assertions below expect
		// that flag to turn the order button into a call.
		assertTrue(intent.getBooleanExtra("isVip", false));

		DetailsActivity details = openDetails(intent);
		Button order = (Button) details.findViewById(R.id.bt_order);
		// A VIP product's order button has an empty label.
		assertEquals("", order.getText().toString());
		order.performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The order button starts an ACTION_CALL to the hotline instead of opening any booking
		// screen.
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void detailsFillTheirRowsAndTheServiceFlowFromTheServer() throws Exception {
		DetailsActivity details = openDetails(product("1"));
		PullToZoomListView list = (PullToZoomListView) details.findViewById(R.id.listView01);
		// The pull-to-zoom header makes the list wrap its adapter in a HeaderViewListAdapter.
		// Unwrapping it gives row positions that start at 0 with no header offset.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		DetailsData.DetailsMainData data = ask(DetailsData.class, "product/get-product-detail", "productId", "1").data;
		// There are eight fixed rows: 0 holds the name, price and time, 1 the title, 2 the device,
		// 3 the service-flow pager, 4 the problem solved, 5 the people it fits, 6 the notes and 7
		// the call button.
		assertEquals(8, rows.getCount());
		View first = rows.getView(0, null, list);
		assertEquals(data.productName, text(first, R.id.tv_name));
		assertEquals(data.productPrice, text(first, R.id.tv_single_price));
		// The time gets the "分/次" suffix appended, so a timeConsume of "60" shows as "60分/次".
		assertEquals(data.timeConsume + "分/次", text(first, R.id.tv_time));
		assertEquals(data.productTitle, text(rows.getView(1, null, list), R.id.item2_tv_desc));
		assertEquals(data.deviceName, text(rows.getView(2, null, list), R.id.tv_dev_name));
		assertEquals(data.sloveProblem, text(rows.getView(4, null, list), R.id.tv_solve_problem));
		assertEquals(data.fitPeople, text(rows.getView(5, null, list), R.id.tv_fit_people));
		assertEquals(data.attention, text(rows.getView(6, null, list), R.id.tv_notes));
		rows.getView(7, null, list).findViewById(R.id.item8_bt_call).performClick();
		// filterEquals compares the action and data but not the extras, so this checks only that a
		// call to the hotline was started.
		assertTrue(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")).filterEquals(shadowOf(details).getNextStartedActivity()));

		MainHeaderViewPager flow = (MainHeaderViewPager) rows.getView(3, null, list).findViewById(R.id.plus2_vp_service_flow);
		List<ServiceFlowData.ServiceFlowMainData.ServiceFlowItemData> steps = ask(ServiceFlowData.class,
				"product/get-product-process", "productId", "1").data.dataList;
		assertEquals(steps.size(), flow.getAdapter().getCount());
		for (int i = 0; i < steps.size(); i++) {
			// instantiateItem builds each page directly, so every step is checked and not only the
			// pages that happen to be on screen.
			View page = (View) flow.getAdapter().instantiateItem(flow, i);
			assertEquals(steps.get(i).processName, text(page, R.id.new_item_pro_name));
			assertEquals(steps.get(i).processDes, text(page, R.id.new_item_pro_desc));
		}
	}

	@Test
	public void aFailedDetailOrServiceFlowAnswerClosesWithAMessage() throws Exception {
		// failNext makes the next request to this path fail. The first case gives a code, and the
		// second below gives null.
		server.failNext("product/get-product-detail", "777");
		DetailsActivity refused = launch(DetailsActivity.class, product("1"));
		// The failure comes back asynchronously, so the test waits for the activity to finish
		// before reading the toast.
		waitFor(() -> refused.isFinishing());
		assertEquals("网络错误", toast());

		server.failNext("product/get-product-process", null);
		DetailsActivity broken = launch(DetailsActivity.class, product("1"));
		waitFor(() -> broken.isFinishing());
		assertEquals("网络错误", toast());
	}

	@Test
	public void theHeaderPictureGrowsWhilePulledAndSpringsBack() throws Exception {
		DetailsActivity details = openDetails(product("1"));
		PullToZoomListView list = (PullToZoomListView) details.findViewById(R.id.listView01);
		// The header's resting height is 230 dp, converted to pixels with the same helper so the
		// assertions hold on any screen density.
		int height = DensityUtil.dip2px(details, 230);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger drags 100 px, from y=100 to y=200, and the header grows by 50 px, which is
		// half the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		assertEquals(height + 50, list.getHeaderContainer().getLayoutParams().height);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
		// One second of main-looper time lets the spring-back run to its end, leaving the header
		// at its resting height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(height, list.getHeaderContainer().getLayoutParams().height);
	}

	@Test
	public void orderWhileLoggedOutAsksForLoginAndThenOpensTheOrder() throws Exception {
		DetailsActivity details = openDetails(product("1"));
		details.findViewById(R.id.bt_order).performClick();
		Intent login = shadowOf(details).getNextStartedActivity();
		assertEquals(LoggingActivity.class.getName(), login.getComponent().getClassName());

		// The customer is logged in before the login result arrives. The result is
		// RESULT_CANCELED, yet the order screen still opens, so the screen acts on the login state
		// and not on the result code.
		loginSeeded();
		shadowOf(details).receiveResult(login, Activity.RESULT_CANCELED, null);
		Intent order = shadowOf(details).getNextStartedActivity();
		DetailsData.DetailsMainData data = ask(DetailsData.class, "product/get-product-detail", "productId", "1").data;
		OrderActivity orderActivity = launch(OrderActivity.class, order);
		assertEquals(data.productName, ((TextView) orderActivity.findViewById(R.id.proName)).getText().toString());
		assertEquals(data.productPrice, ((TextView) orderActivity.findViewById(R.id.proPrice)).getText().toString());
		// The order Intent keys the product id as "proId", not the "ProId" the details screen
		// reads.
		assertEquals("1", order.getStringExtra("proId"));
	}
}
