/* Stand-in for Baidu's map SDK initializer: the stand-in search needs no key or setup. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
