/*
 * Checks how a city is chosen and saved before home opens, using Robolectric. A city can be picked
 * from the list, taken from the located-city button (which only accepts the two served cities), or
 * set with the Beijing button. Every success path goes through assertHomeOpenedIn. That helper
 * checks that home is started and that the shared config now holds firstlook false with the chosen
 * city's name and id. LocationClient.setDeviceCity sets the reported city before each launch.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.location.LocationClient;

import org.junit.Test;

public class LocationTest extends AppTest {

	/**
	 * Returns the started home Intent, so a caller can launch home and check that it loaded the
	 * saved city's products.
	 */
	private Intent assertHomeOpenedIn(LocationActivity location, String cityName, String cityId) throws Exception {
		Intent home = nextStarted(location);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(config().getBoolean("firstlook", true));
		assertEquals(cityName, config().getString("cityName", null));
		assertEquals(cityId, config().getString("cityId", null));
		return home;
	}

	@Test
	public void tappingACityOfTheListSavesItAndHomeShowsItsProducts() throws Exception {
		LocationActivity location = launch(LocationActivity.class);
		ListView cities = (ListView) location.findViewById(R.id.lv_city);
		waitForRows(cities, 2);
		clickRow(cities, 1);
		// Row 1 of the city list is Chengdu, with city id "2".
		Intent home = assertHomeOpenedIn(location, "成都", "2");
		ListView list = (ListView) launch(HomeActivity.class, home).findViewById(R.id.lv_mianlistview);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		// Home's first page has to be the main list for city "2", which shows that home reads the
		// id just saved.
		assertEquals(productNames("product/get-main-list", "cityId", "2", "pageNum", "1"), texts(list, R.id.tv_title));
	}

	@Test
	public void theLocatedCityButtonSavesBeijingOrChengdu() throws Exception {
		// Each entry holds the located name as reported (with its 市 suffix), the short name that
		// is saved, and the city id.
		String[][] cities = { { "北京市", "北京", "1" }, { "成都市", "成都", "2" } };
		for (String[] city : cities) {
			LocationClient.setDeviceCity(city[0]);
			LocationActivity location = launch(LocationActivity.class);
			Button located = (Button) location.findViewById(R.id.bt_location_city);
			// Location arrives asynchronously, so the test waits until the button shows the
			// reported city before tapping it.
			waitFor(() -> city[0].equals(located.getText().toString()));
			located.performClick();
			assertHomeOpenedIn(location, city[1], city[2]);
		}
	}

	@Test
	public void theLocatedCityButtonOnlyToastsWhileLocatingOrForAnotherCity() throws Exception {
		LocationActivity locating = launch(LocationActivity.class);
		// A tap before any city is reported only shows the "please wait" toast.
		locating.findViewById(R.id.bt_location_city).performClick();
		waitFor(() -> "定位中，请稍等".equals(toast()));

		LocationClient.setDeviceCity("上海市");
		LocationActivity elsewhere = launch(LocationActivity.class);
		Button located = (Button) elsewhere.findViewById(R.id.bt_location_city);
		waitFor(() -> "上海市".equals(located.getText().toString()));
		located.performClick();
		waitFor(() -> "请选择下方开通城市".equals(toast()));
		// An unserved city gives a toast and starts no activity.
		assertEquals(null, shadowOf(elsewhere).getNextStartedActivity());
	}

	@Test
	public void theBeijingButtonSavesBeijingAfterAnotherCity() throws Exception {
		// Saves Chengdu first, so the test proves the Beijing button overwrites an earlier choice.
		config().edit().putString("cityName", "成都").putString("cityId", "2").commit();
		LocationActivity location = launch(LocationActivity.class);
		location.findViewById(R.id.bt_beijing).performClick();
		assertHomeOpenedIn(location, "北京", "1");
	}
}
