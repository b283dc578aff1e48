/*
 * Shows a screen with no title bar: the back button finishes the activity and the WebView loads a
 * fixed remote agreement page.
 */
package com.belravel.meiliaoshi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

public class ServiceAgreementActivity extends Activity {

	private WebView webViewPager;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_agreement);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webViewPager = (WebView) findViewById(R.id.wv_web);
		pb = (ProgressBar) findViewById(R.id.pb_progress);

		WebSettings settings = webViewPager.getSettings();
		// JavaScript and the wide viewport are turned on so the page's own scripts and viewport
		// meta tag take effect.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		webViewPager.loadUrl("http://h5.example:9100/app/xieyi/xieyi.html");
	}
}
