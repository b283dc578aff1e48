/*
 * Drives the home screen and the screens it opens, using Robolectric. Tests cover banner rotation
 * and the banner page, paged loading of the product list, pull-to-refresh, opening products from
 * rows, and the four category buttons with their tab screen. Expected values are fetched through
 * ask and productNames with the same query the app sends. Private members are reached through
 * ReflectionHelpers. Every test calls openHome first, which fills the home and list fields that
 * the rest of the test relies on.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.meiliaoshi.domain.BannerListData;
import com.belravel.meiliaoshi.domain.MainListData;
import com.belravel.meiliaoshi.domain.ShowListData;
import com.belravel.meiliaoshi.homecontentpager.MainPager;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class HomeTest extends AppTest {
	/**
	 * Set by openHome and null until it runs.
	 */
	private HomeActivity home;
	private ListView list;

	private void openHome() throws Exception {
		home = launch(HomeActivity.class);
		list = (ListView) home.findViewById(R.id.lv_mianlistview);
		// The adapter only becomes a HeaderViewListAdapter once headers are attached and the first
		// page is set, so this wait marks the list as ready.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
	}

	@Test
	public void bannersOfTheCityRotateWithTheIndicatorAndOpenTheirPage() throws Exception {
		openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_mainpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		CirclePageIndicator indicator = (CirclePageIndicator) home.findViewById(R.id.indicator);
		// With three banners, each three-second step advances the pager by one, and after the last
		// page it wraps: 1, then 2, then back to 0.
		for (int page : new int[] { 1, 2, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(page, pager.getCurrentItem());
			// Frames are rendered before the indicator's private mCurrentPage is read, so the
			// check sees it after it has followed the pager.
			showFrames(home, 30);
			assertEquals(page, (int) ReflectionHelpers.getField(indicator, "mCurrentPage"));
		}
		MainPager mainPager = ReflectionHelpers.getField(home, "mainPager");
		mainPager.mImageViewList.get(1).performClick();
		Intent banner = shadowOf(home).getNextStartedActivity();
		String url = ask(BannerListData.class, "product/get-banner-list", "cityId", "1").data.dataList.get(1).bannerUrl;
		assertEquals(url, banner.getStringExtra("bannerUrl"));
		BannerDeatailsPagerActivity page = launch(BannerDeatailsPagerActivity.class, banner);
		assertEquals("活动详情", text(page, R.id.tv_title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());

		// Tapping the city button opens the city picker and finishes home. The three seconds that
		// follow show that the rotation handler has no message 0 left queued.
		home.findViewById(R.id.bt_city).performClick();
		assertEquals(LocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ReflectionHelpers.<Handler>getField(mainPager, "myHandler").hasMessages(0));
	}

	@Test
	public void productListLoadsMorePagesUntilAShortPage() throws Exception {
		openHome();
		List<String> all = productNames("product/get-main-list", "cityId", "1", "pageNum", "1");
		all.addAll(productNames("product/get-main-list", "cityId", "1", "pageNum", "2"));
		// Page 1 holds 10 products and page 2 holds 2, so 12 is the full list. Page 2 being short
		// is what stops further loading.
		assertEquals(12, all.size());
		scrollToBottom(list);
		waitFor(() -> texts(list, R.id.tv_title).size() == 12);
		assertEquals(all, texts(list, R.id.tv_title));
		assertEquals("2", server.lastRequest("product/get-main-list").get("pageNum"));

		// Scrolling to the bottom again after the short page only shows a toast. The last request
		// stays at page 2 and no rows are added.
		scrollToBottom(list);
		waitFor(() -> "更多项目正在开发中".equals(toast()));
		assertEquals("2", server.lastRequest("product/get-main-list").get("pageNum"));
		assertEquals(12, texts(list, R.id.tv_title).size());
	}

	@Test
	public void pullToRefreshReloadsPageOneAndLoadMoreStartsAgain() throws Exception {
		openHome();
		// Child 0 is the pull-to-refresh header, a TextView whose top padding and text change as
		// the list is pulled.
		TextView header = (TextView) list.getChildAt(0);
		scrollToBottom(list);
		waitFor(() -> texts(list, R.id.tv_title).size() == 12);
		scrollToBottom(list);
		waitFor(() -> "更多项目正在开发中".equals(toast()));
		// Returning to the top and idling first makes the drag begin at the top of the list, where
		// a pull counts as a refresh.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 100, 600);
		waitFor(() -> "1".equals(server.lastRequest("product/get-main-list").get("pageNum")));
		// The refresh replaces the rows with page 1's 10 items. A negative top padding means the
		// header is hidden again.
		waitFor(() -> texts(list, R.id.tv_title).size() == 10 && header.getPaddingTop() < 0);
		assertEquals("下拉刷新", header.getText().toString());
		scrollToBottom(list);
		waitFor(() -> texts(list, R.id.tv_title).size() == 12);
		// After the refresh, loading more starts again from page 2.
		assertEquals("2", server.lastRequest("product/get-main-list").get("pageNum"));
	}

	@Test
	public void tappingARowOpensThatRowsProduct() throws Exception {
		openHome();
		// The row index skips the header views, so this clicks data item 3, the one compared with
		// dataList index 3 below.
		clickRow(list, list.getHeaderViewsCount() + 3);
		Intent details = shadowOf(home).getNextStartedActivity();
		String productId = ask(MainListData.class, "product/get-main-list", "cityId", "1",
				"pageNum", "1").data.dataList.get(3).productId;
		assertEquals(productId, details.getStringExtra("ProId"));
	}

	@Test
	public void headButtonsOpenEachCategoryWhoseTabsReloadAndRowsOpenDetails() throws Exception {
		openHome();
		// Product types are listed in the same order as the buttons, so types[i] is the list that
		// buttons[i] opens.
		String[] types = { "mian_bu", "shen_ti", "su_xing", "mei_xiong" };
		int[] buttons = { R.id.bu_mb, R.id.bu_st, R.id.bu_sx, R.id.bu_xb };
		for (int i = 0; i < 4; i++) {
			home.findViewById(buttons[i]).performClick();
			ShowListActivity category = launch(ShowListActivity.class, shadowOf(home).getNextStartedActivity());
			ListView rows = (ListView) category.findViewById(R.id.lv_showlist);
			List<String> names = productNames("product/get-type-list", "productType", types[i], "cityId", "1", "pageNum", "1");
			waitFor(() -> rows.getAdapter() != null && names.equals(texts(rows, R.id.tv_title)));
		}
		// Opens the category screen directly with SelectItem 1 and then taps the rb_st tab. The
		// list has to reload with the shen_ti products.
		ShowListActivity category = launch(ShowListActivity.class,
				new Intent(home, ShowListActivity.class).putExtra("SelectItem", 1));
		ListView rows = (ListView) category.findViewById(R.id.lv_showlist);
		waitForRows(rows, 1);
		category.findViewById(R.id.rb_st).performClick();
		List<String> body = productNames("product/get-type-list", "productType", "shen_ti", "cityId", "1", "pageNum", "1");
		waitFor(() -> body.equals(texts(rows, R.id.tv_title)));
		// This list has no header, so row 1 is dataList index 1.
		clickRow(rows, 1);
		assertEquals(ask(ShowListData.class, "product/get-type-list", "productType", "shen_ti", "cityId", "1", "pageNum", "1")
				.data.dataList.get(1).productId, shadowOf(category).getNextStartedActivity().getStringExtra("ProId"));
	}
}
