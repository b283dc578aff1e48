/* Stand-in for Umeng analytics: the app reports page sessions here; nothing is sent anywhere. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Both bodies are empty here, unlike Umeng's, where onResume and onPause time the usage
	 * session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
