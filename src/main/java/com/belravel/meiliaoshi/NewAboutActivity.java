package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于我们：应用名称和版本号
 */
public class NewAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_about);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PackageManager pm = getPackageManager();
		TextView appName = (TextView) findViewById(R.id.tv_app_name);
		appName.setText(getApplicationInfo().loadLabel(pm));
		TextView version = (TextView) findViewById(R.id.tv_version);
		try {
			version.setText("版本号：" + pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
