package com.belravel.meiliaoshi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 没有网络时的提示页面
 */
public class NoNetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_net);
	}
}
