package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.meiliaoshi.domain.MainListData;

import org.junit.Test;

import java.time.Duration;

public class SplashTest extends AppTest {

	private Intent runSplash() throws Exception {
		SpalashActivity splash = launch(SpalashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return nextStarted(splash);
	}

	@Test
	public void firstRunOpensTheCityChoice() throws Exception {
		assertEquals(LocationActivity.class.getName(), runSplash().getComponent().getClassName());
	}

	@Test
	public void laterRunOpensHomeWithTheFirstTenProductsOfTheCity() throws Exception {
		config().edit().putBoolean("firstlook", false).putString("cityName", "北京").putString("cityId", "1").commit();
		Intent next = runSplash();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = launch(HomeActivity.class, next);
		ListView list = (ListView) home.findViewById(R.id.lv_mianlistview);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(10, adapter.getWrappedAdapter().getCount());
		MainListData products = ask(MainListData.class, "product/get-main-list", "cityId", "1", "pageNum", "1");
		for (int i = 0; i < 10; i++) {
			TextView title = (TextView) adapter.getWrappedAdapter().getView(i, null, list).findViewById(R.id.tv_title);
			assertEquals(products.data.dataList.get(i).productName, title.getText().toString());
		}
	}
}
