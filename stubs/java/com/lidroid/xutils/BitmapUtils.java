/*
 * Stand-in for xUtils' BitmapUtils (com.lidroid.xutils): loads a picture over HTTP on a worker
 * thread and sets it on the view on the main looper.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/**
	 * Every call downloads the picture again: there is no memory or disk cache, unlike in xUtils'
	 * BitmapUtils.
	 */
	public void display(final ImageView view, final String uri) {
		if (uri == null || uri.length() == 0) {
			return;
		}
		HttpUtils.WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = HttpUtils.connect(HttpUtils.open(uri));
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						HttpUtils.onMain(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					// the picture stays empty, as with a failed load
				}
			}
		});
	}
}
