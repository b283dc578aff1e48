/*
 * Covers the pack screens: the customer's own packs, the paged list of packs on offer, pack
 * details, and paying for a pack through Alipay or WeChat. openPackList reaches the offered list
 * through MySetMealPagerActivity's 'more' button and waits for its adapter; orderFirstPack builds
 * on it, opening the first pack's details and launching PackPayActivity from the intent the
 * details screen starts. Screens are never opened by the clicks themselves, so each one is
 * launched from the intent its predecessor started. Expected names, counts and prices come from
 * ask, and server.failNext sets up the error cases.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belravel.meiliaoshi.domain.MySetMealData;
import com.belravel.meiliaoshi.domain.SetMealItemData;
import com.belravel.standin.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PacksTest extends AppTest {

	/** The pack list, reached from my packs' "more" button. */
	private static SetMealListPagerActivity openPackList() throws Exception {
		MySetMealPagerActivity mine = launch(MySetMealPagerActivity.class);
		mine.findViewById(R.id.get_more_setmeal).performClick();
		// The click only records the started intent, so the list screen is launched from it.
		SetMealListPagerActivity packs = launch(SetMealListPagerActivity.class, shadowOf(mine).getNextStartedActivity());
		waitFor(() -> ((ListView) packs.findViewById(R.id.setmeal_listview)).getAdapter() != null);
		return packs;
	}

	/** The payment screen of a pack order made from the first pack's details. */
	private static PackPayActivity orderFirstPack() throws Exception {
		SetMealListPagerActivity packs = openPackList();
		// Tapping a row of the offered list starts details for that pack; its order button then
		// starts the payment screen.
		clickRow((ListView) packs.findViewById(R.id.setmeal_listview), 0);
		DetailsActivity details = openDetails(shadowOf(packs).getNextStartedActivity());
		details.findViewById(R.id.bt_order).performClick();
		return launch(PackPayActivity.class, nextStarted(details));
	}

	@Test
	public void myPacksShowTheirUsesAndTheirOrderBooksWithThePack() throws Exception {
		loginSeeded();
		MySetMealPagerActivity mine = launch(MySetMealPagerActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_set_meal_lv);
		// The seeded customer has one pack, with 3 of its 5 uses left, as the labels below show.
		waitForRows(list, 1);
		MySetMealData.MySetMealMainData.MySetMealItem pack = ask(MySetMealData.class, "pack/get-customer-pack-list",
				"customerId", ApiServer.SEEDED_CUSTOMER_ID).data.dataList.get(0);
		assertEquals(pack.packName, texts(list, R.id.setmeal_name).get(0));
		assertEquals("3次", texts(list, R.id.canusetime).get(0));
		assertEquals("5次", texts(list, R.id.alltimes).get(0));
		assertTrue(server.cameOverTls("pack/get-customer-pack-list"));

		// The row's order button opens the pack's product under ProId; ordering it from details
		// reaches OrderActivity, which shows the 3 remaining uses and makes the pack choice
		// visible.
		list.getAdapter().getView(0, null, list).findViewById(R.id.order).performClick();
		Intent product = shadowOf(mine).getNextStartedActivity();
		assertEquals(pack.productId, product.getStringExtra("ProId"));
		DetailsActivity details = openDetails(product);
		details.findViewById(R.id.bt_order).performClick();
		OrderActivity order = launch(OrderActivity.class, shadowOf(details).getNextStartedActivity());
		waitFor(() -> "剩余3次".equals(text(order, R.id.taocancishu)));
		assertEquals(View.VISIBLE, order.findViewById(R.id.taocanxuanze).getVisibility());
	}

	@Test
	public void thePackListLoadsEveryPageAndARowOpensPackDetails() throws Exception {
		loginSeeded();
		SetMealListPagerActivity packs = openPackList();
		ListView list = (ListView) packs.findViewById(R.id.setmeal_listview);
		// The last request asked for page 2, and page 1 alone supplies every expected name, so the
		// second page adds no rows.
		assertEquals("2", server.lastRequest("pack/get-pack-list").get("pageNum"));
		List<String> names = new ArrayList<String>();
		List<SetMealItemData.SetMealItemMainData.SetMealItem> offered = ask(SetMealItemData.class, "pack/get-pack-list",
				"cityId", "1", "pageNum", "1").data.dataList;
		for (SetMealItemData.SetMealItemMainData.SetMealItem pack : offered) {
			names.add(pack.packName);
		}
		assertEquals(names, texts(list, R.id.tv_title));

		clickRow(list, 0);
		Intent intent = shadowOf(packs).getNextStartedActivity();
		// Pack rows open details with isSigle false; the default of true makes a missing extra
		// fail the check.
		assertFalse(intent.getBooleanExtra("isSigle", true));
		DetailsActivity details = openDetails(intent);
		ListView rows = (ListView) details.findViewById(R.id.listView01);
		View first = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, first.findViewById(R.id.item1_sigle_or_not).getVisibility());
		// Each detail row shows its item's times with an 'x' in front, e.g. 'x5' for times 5.
		assertEquals("x" + offered.get(0).times, ((TextView) first.findViewById(R.id.item1_pack_detailes_times)).getText().toString());
	}

	@Test
	public void orderingAPackOpensItsPaymentAndAPaidAnswerGrantsThePack() throws Exception {
		loginSeeded();
		PackPayActivity pay = orderFirstPack();
		SetMealItemData.SetMealItemMainData.SetMealItem pack = ask(SetMealItemData.class, "pack/get-pack-list",
				"cityId", "1", "pageNum", "1").data.dataList.get(0);
		assertEquals(pack.packName, text(pay, R.id.pack_name));
		assertEquals(pack.packPrice + "元", text(pay, R.id.pack_price));
		assertEquals(pack.times + "次", text(pay, R.id.pack_times));

		// '9000' is the answer the pay task gives this test; with it the app starts PayOk and
		// reports the purchase through plat-pay-success-pack, after which the customer owns two
		// packs.
		PayTask.answerForTest("9000");
		pay.findViewById(R.id.pack_pay).performClick();
		assertEquals(PayOk.class.getName(), nextStarted(pay).getComponent().getClassName());
		waitFor(() -> server.lastRequest("pay/plat-pay-success-pack") != null);
		assertTrue(server.cameOverTls("pay/get-pay-config-pack"));
		assertTrue(server.cameOverTls("pay/plat-pay-success-pack"));
		assertEquals(2, ask(MySetMealData.class, "pack/get-customer-pack-list", "customerId", ApiServer.SEEDED_CUSTOMER_ID)
				.data.dataList.size());
	}

	@Test
	public void packPaymentUnpaidThroughEitherWayAndNoWayChosen() throws Exception {
		loginSeeded();
		PackPayActivity pay = orderFirstPack();
		Button button = (Button) pay.findViewById(R.id.pack_pay);
		// The first click uses the way ticked when the screen opens and, with no answer set, ends
		// in the '支付失败' dialog and the button reads '确认付款' again.
		button.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("确认付款", button.getText().toString());

		// Tapping the WeChat box switches the way; once the request is sent the button reads
		// '支付界面打开中' until four seconds of main-looper time pass, then '确认支付'.
		pay.findViewById(R.id.taocanweixinkuang).performClick();
		button.performClick();
		waitFor(() -> WXAPIFactory.lastSent != null);
		assertEquals("支付界面打开中", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("确认支付", button.getText().toString());
		assertTrue(WXAPIFactory.lastSent.prepayId.length() > 0);

		((CheckBox) pay.findViewById(R.id.pack_weixinpay)).setChecked(false);
		button.performClick();
		assertEquals("请选择支付方式", toast());
		assertEquals(1, ask(MySetMealData.class, "pack/get-customer-pack-list", "customerId", ApiServer.SEEDED_CUSTOMER_ID)
				.data.dataList.size());
	}

	@Test
	public void failedListsSaySoAndStopLoading() throws Exception {
		// Queued before launch so the first list request fails: '777' gives one toast and leaves
		// the list without an adapter, null gives another toast and hides the progress bar.
		server.failNext("pack/get-customer-pack-list", "777");
		MySetMealPagerActivity mine = launch(MySetMealPagerActivity.class);
		waitFor(() -> "获取失败请重新尝试".equals(toast()));
		assertNull(((ListView) mine.findViewById(R.id.my_set_meal_lv)).getAdapter());

		server.failNext("pack/get-pack-list", null);
		SetMealListPagerActivity packs = launch(SetMealListPagerActivity.class);
		waitFor(() -> "网络错误，请稍候再试".equals(toast()));
		assertEquals(View.INVISIBLE, packs.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void aRefusedPackOrderShowsTheServersMessage() throws Exception {
		// Product 501, opened as a pack, is refused by the server; details shows that message and
		// stays open.
		DetailsActivity details = openDetails(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("ProId", "501").putExtra("isSigle", false));
		details.findViewById(R.id.bt_order).performClick();
		waitFor(() -> "套餐不存在".equals(toast()));
		assertFalse(details.isFinishing());
	}
}
