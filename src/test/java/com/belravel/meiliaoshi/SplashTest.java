/*
 * Checks where SpalashActivity leads under each starting condition: saved preferences, the version
 * the server reports, external-storage state or network state. Each test sets its condition,
 * launches, then reads the next started intent, the dialog or the toast. launchSplash fills
 * splash, which nextScreen and the view lookups need, so it must run first.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

public class SplashTest extends AppTest {
	private SpalashActivity splash;

	/** Launches the splash and lets its fade-in end. */
	private void launchSplash() {
		splash = launch(SpalashActivity.class);
		// Robolectric's paused main looper runs only what is due by its clock; moving it 4 s ahead
		// lets the delayed steps posted during launch run, and the tests expect the next screen to
		// be started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	private String nextScreen() throws Exception {
		return nextStarted(splash).getComponent().getClassName();
	}

	private AlertDialog updateDialog() throws Exception {
		// This must be set before launching, since the splash asks the server at start. A version
		// unlike the default one is what brings up the upgrade dialog.
		server.version = "2.0";
		launchSplash();
		// The dialog follows a network answer that a worker thread posts back to the main looper,
		// so it may not exist yet when the idling above ends.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提醒", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void firstRunWithTheSameVersionOpensTheCityChoice() throws Exception {
		launchSplash();
		assertEquals(LocationActivity.class.getName(), nextScreen());
	}

	@Test
	public void laterRunOpensHomeWithTheFirstTenProductsOfTheCity() throws Exception {
		// With firstlook false and a city saved, the splash goes home instead of to the city
		// choice that a first run gets.
		config().edit().putBoolean("firstlook", false).putString("cityName", "北京").putString("cityId", "1").commit();
		launchSplash();
		Intent next = nextStarted(splash);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = launch(HomeActivity.class, next);
		ListView list = (ListView) home.findViewById(R.id.lv_mianlistview);
		// ListView wraps its adapter in HeaderViewListAdapter once headers or footers exist, so
		// this waits until the home list has been filled.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		// This is list equality, so the screen must show the server's first page for city 1 in the
		// same order.
		assertEquals(productNames("product/get-main-list", "cityId", "1", "pageNum", "1"), texts(list, R.id.tv_title));
		assertEquals(10, texts(list, R.id.tv_title).size());
	}

	@Test
	public void newerVersionAsksAndLaterGoesOn() throws Exception {
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LocationActivity.class.getName(), nextScreen());
	}

	@Test
	public void cancellingTheUpdateDialogGoesOn() throws Exception {
		updateDialog().cancel();
		assertEquals(LocationActivity.class.getName(), nextScreen());
	}

	@Test
	public void upgradeDownloadsTheUpdateAndRejectsAnArchiveNotSignedAsThisApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The failure toast comes even though the progress reached 100% below. No meiliaoshi.apk
		// is left behind, and the splash still moves on.
		waitFor(() -> "下载失败".equals(toast()));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.lv_show_update).getVisibility());
		assertEquals("100%", ((TextView) splash.findViewById(R.id.tv_update_progress)).getText().toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "meiliaoshi.apk").exists());
		assertEquals(LocationActivity.class.getName(), nextScreen());
	}

	@Test
	public void upgradeWithoutExternalStorageSaysSoAndGoesOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "没有发现sd卡,安装过后再试".equals(toast()));
		assertEquals(LocationActivity.class.getName(), nextScreen());
	}

	@Test
	public void noConnectedNetworkOpensTheNoNetworkScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network type is set to disconnected, so no connected network remains.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		launchSplash();
		assertEquals(NoNetActivity.class.getName(), nextScreen());
		// This only checks that the no-network screen can start.
		launch(NoNetActivity.class);
	}
}
