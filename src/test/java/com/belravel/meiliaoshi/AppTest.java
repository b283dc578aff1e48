package com.belravel.meiliaoshi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.belravel.meiliaoshi.domain.CustomData;
import com.belravel.meiliaoshi.domain.ShowListData;
import com.belravel.meiliaoshi.domain.VerifyCode;
import com.belravel.standin.ApiServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Base of the app's tests: the API stand-in runs in-process, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;

	@Before
	public void startStandIns() {
		server = ApiServer.start();
		server.reset();
		PayTask.answerForTest(null);
		LocationClient.setDeviceCity(null);
		WXAPIFactory.lastSent = null;
	}

	/** What the API stand-in answers to the action, read into one of the app's domain classes. */
	protected <T> T ask(Class<T> type, String action, String... keysAndValues) {
		return new Gson().fromJson(server.call(action, form(keysAndValues)), type);
	}

	protected static Map<String, String> form(String... keysAndValues) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return form;
	}

	protected static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	protected static void loginAs(String customerId, String token, String mobile) {
		config().edit().putString("customerId", customerId).putString("token", token)
				.putString("inputPhoneNumber", mobile).putBoolean("isLogging", true).commit();
	}

	protected static void loginSeeded() {
		loginAs(ApiServer.SEEDED_CUSTOMER_ID, ApiServer.SEEDED_TOKEN, ApiServer.SEEDED_MOBILE);
	}

	/** A customer new to the stand-in, logged in as the login screen would do it. */
	protected void loginNewCustomer(String mobile) {
		ask(VerifyCode.class, "account/get-verify-code", "mobile", mobile);
		CustomData customer = ask(CustomData.class, "account/login", "mobile", mobile, "verifyCode", server.sentCode(mobile));
		loginAs(customer.data.customerId, customer.data.token, mobile);
	}

	/** Runs the main looper until the condition holds: network answers arrive from other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the given one starts, once it has started one. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Hands the result a finished screen set back to the screen that started it with that intent. */
	protected static void deliverResult(Activity caller, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the list has an adapter with at least the given rows. */
	protected static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The product details screen once its rows have arrived. */
	protected static DetailsActivity openDetails(Intent intent) throws Exception {
		DetailsActivity details = launch(DetailsActivity.class, intent);
		ListView rows = (ListView) details.findViewById(R.id.listView01);
		waitFor(() -> rows.getAdapter() != null);
		return details;
	}

	/** A finger drag from one height to another and the lift, then two seconds of the main looper. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Draws the screen frame by frame, as a display does: scrolls and settles run on drawing. */
	protected static void showFrames(Activity activity, int frames) {
		View screen = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	protected static void scrollToBottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 300, 100);
	}

	/** The text of one view in each row of the list, header and footer rows left out. */
	protected static List<String> texts(ListView list, int viewId) {
		ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			texts.add(((TextView) rows.getView(i, null, list).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	/** The product names of a product list the API stand-in answers. */
	protected List<String> productNames(String action, String... keysAndValues) {
		List<String> names = new ArrayList<String>();
		for (ShowListData.ShowDataItem item : ask(ShowListData.class, action, keysAndValues).data.dataList) {
			names.add(item.productName);
		}
		return names;
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
