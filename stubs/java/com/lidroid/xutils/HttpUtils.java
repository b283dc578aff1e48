/*
 * Stand-in for xUtils' HttpUtils (com.lidroid.xutils), which is not available here: a small
 * working replacement over HttpURLConnection. Each request runs on a worker thread; its callback
 * comes back on the main looper. POST bodies are form-encoded.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-stand-in");
			t.setDaemon(true);
			return t;
		}
	});

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Returns nothing, so a request can't be cancelled. xUtils' send returns an HttpHandler for
	 * that.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// No onStart call comes before the request, unlike in xUtils.
		WORKERS.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					String body = params.encode();
					HttpURLConnection c = open(method == HttpMethod.GET && body.length() > 0
							? url + (url.contains("?") ? "&" : "?") + body : url);
					if (method == HttpMethod.POST) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					InputStream in = connect(c);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(in, bytes, -1, null);
					success(callBack, (T) new String(bytes.toByteArray(), "UTF-8"));
				} catch (IOException e) {
					failure(callBack, e);
				}
			}
		});
	}

	/**
	 * xUtils' download returns an HttpHandler and offers resume and rename. This one always writes
	 * target from the start.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = open(url);
					InputStream in = connect(c);
					File file = new File(target);
					OutputStream out = new FileOutputStream(file);
					copy(in, out, c.getContentLength(), callBack);
					out.close();
					success(callBack, file);
				} catch (IOException e) {
					failure(callBack, e);
				}
			}
		});
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		return c;
	}

	static InputStream connect(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code, c.getResponseMessage());
		}
		return c.getInputStream();
	}

	private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> progress)
			throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (progress != null) {
				final long done = current;
				onMain(new Runnable() {
					@Override
					public void run() {
						progress.onLoading(total > 0 ? total : done, done, false);
					}
				});
			}
		}
		in.close();
	}

	private <T> void success(final RequestCallBack<T> callBack, T result) {
		final ResponseInfo<T> info = new ResponseInfo<T>(result);
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, IOException e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		onMain(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
