package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 修改预约电话，返回新的号码，未修改时返回"##"
 */
public class ChangeNumberActivity extends Activity {
	private EditText newNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_number);
		newNumber = (EditText) findViewById(R.id.et_new_number);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnNumber("##");
			}
		});
		Button confirm = (Button) findViewById(R.id.bt_confirm);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = newNumber.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					returnNumber("##");
				} else if (number.length() == 11) {
					returnNumber(number);
				} else {
					Toast.makeText(ChangeNumberActivity.this, "请正确输入手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void returnNumber(String number) {
		Intent intent = new Intent();
		intent.putExtra("NewNumber", number);
		setResult(RESULT_OK, intent);
		finish();
	}
}
