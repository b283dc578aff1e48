package com.belravel.meiliaoshi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belravel.meiliaoshi.utils.RequestParamsSecret;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (EditText) findViewById(R.id.et_feedback);
		Button send = (Button) findViewById(R.id.bt_send);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				RequestParamsSecret params = new RequestParamsSecret(sp.getString("token", "-1"));
				params.addBodyParameter("customerId", sp.getString("customerId", "-1"));
				params.addBodyParameter("content", text);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"http://api.salon-app.example/ml-api/customer/operate/feedback",
						params.getSecretParams(), new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
								finish();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(FeedbackActivity.this, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}
}
