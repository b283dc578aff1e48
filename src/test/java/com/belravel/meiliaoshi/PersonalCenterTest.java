/*
 * Checks the personal centre tab of HomeActivity and the screens its buttons open: login state and
 * log-out, coupons, packs, service area, agreement, about, hotline and feedback.
 * openPersonalCentre launches home and selects the tab, storing home for click, which taps a
 * button and returns the intent home started; most screens are then launched from that intent.
 * Login state is read from config() under isLogging and customerId, which the tests also reset.
 */
package com.belravel.meiliaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.meiliaoshi.domain.CanUseCouponData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalCenterTest extends AppTest {
	private HomeActivity home;

	private void openPersonalCentre() {
		home = launch(HomeActivity.class);
		home.findViewById(R.id.rb_personalcerter).performClick();
	}

	private Intent click(int buttonId) {
		home.findViewById(buttonId).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void loggedInShowsTheMaskedNumberAndLogOutAsksThenClearsTheLogin() throws Exception {
		loginSeeded();
		openPersonalCentre();
		Button account = (Button) home.findViewById(R.id.show_login_or_not);
		// The seeded mobile is shown with its middle four digits masked.
		assertEquals("138****8000", account.getText().toString());
		home.findViewById(R.id.logoff_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog clears isLogging, resets the label to '未登录' and starts the login
		// screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !config().getBoolean("isLogging", true));
		assertEquals("未登录", account.getText().toString());
		assertEquals(LoggingActivity.class.getName(), className(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void loggedOutTheAccountLabelOpensTheLogin() throws Exception {
		openPersonalCentre();
		assertEquals("未登录", ((Button) home.findViewById(R.id.show_login_or_not)).getText().toString());
		assertEquals(LoggingActivity.class.getName(), className(click(R.id.show_login_or_not)));
	}

	@Test
	public void couponsAndPacksAskForLoginFirstAndOpenAfterIt() throws Exception {
		openPersonalCentre();
		int[] buttons = { R.id.bt_coupon, R.id.my_setmeal };
		String[] screens = { AllCouponActivity.class.getName(), MySetMealPagerActivity.class.getName() };
		// For coupons and then packs: logged out, the button starts login; after logging in and
		// handing home a cancelled result it still opens the screen, and a later click opens it
		// directly. isLogging is cleared at the end so the second button starts logged out.
		for (int i = 0; i < 2; i++) {
			Intent login = click(buttons[i]);
			assertEquals(LoggingActivity.class.getName(), className(login));
			loginSeeded();
			shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
			assertEquals(screens[i], className(shadowOf(home).getNextStartedActivity()));
			assertEquals(screens[i], className(click(buttons[i])));
			config().edit().putBoolean("isLogging", false).commit();
		}
	}

	@Test
	public void myCouponsListTheCustomersCoupons() throws Exception {
		loginSeeded();
		ListView coupons = (ListView) launch(AllCouponActivity.class).findViewById(R.id.lv_coupon_list);
		List<String> names = new ArrayList<String>();
		for (CanUseCouponData.CouponMainData.CouponItem coupon : ask(CanUseCouponData.class, "coupon/get-coupon-list",
				"customerId", config().getString("customerId", null)).data.dataList) {
			names.add(coupon.couponName);
		}
		waitFor(() -> coupons.getAdapter() != null);
		// The seeded customer has three coupons, listed in the server's order.
		assertEquals(3, names.size());
		assertEquals(names, texts(coupons, R.id.coupon_name));
	}

	@Test
	public void serviceAreaAgreementAboutAndHotline() throws Exception {
		openPersonalCentre();
		ListView cities = (ListView) launch(FuwufanweiActivity.class, click(R.id.fuwufanwei)).findViewById(R.id.lv_city);
		waitFor(() -> cities.getAdapter() != null);
		// The service area screen lists the cities 北京 and 成都.
		assertEquals(Arrays.asList("北京", "成都"), texts(cities, R.id.city_item_text));

		Activity agreement = launch(ServiceAgreementActivity.class, click(R.id.fuwuxieyi));
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.wv_web)).getLastLoadedUrl().endsWith("xieyi.html"));

		Activity about = launch(NewAboutActivity.class, click(R.id.bt_about));
		assertEquals("美疗师", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		Intent call = click(R.id.bt_call);
		// The hotline starts ACTION_CALL with a tel: URI for the number, with no screen of the app
		// in between.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsTheRest() throws Exception {
		loginSeeded();
		openPersonalCentre();
		FeedbackActivity feedback = launch(FeedbackActivity.class, click(R.id.bt_feedback));
		feedback.findViewById(R.id.bt_send).performClick();
		// Empty text only toasts; non-empty text is sent with the logged-in customerId to
		// operate/feedback, then the screen thanks and finishes.
		assertEquals("请输入反馈内容", toast());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("技师很专业");
		feedback.findViewById(R.id.bt_send).performClick();
		waitFor(() -> "感谢您的反馈".equals(toast()));
		assertEquals("技师很专业", server.lastRequest("operate/feedback").get("content"));
		assertEquals(config().getString("customerId", null), server.lastRequest("operate/feedback").get("customerId"));
		assertTrue(feedback.isFinishing());
	}
}
