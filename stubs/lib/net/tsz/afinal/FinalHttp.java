/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), which no registry serves: runs a GET or a
 * form POST on a background thread and delivers onStart, then onSuccess(body) or
 * onFailure(throwable, HTTP status or 0, message), on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, runnable -> {
		Thread thread = new Thread(runnable, "afinal");
		thread.setDaemon(true);
		return thread;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params.toString(), callBack);
	}

	private void send(final String url, final String body, final AjaxCallBack<String> callBack) {
		callBack.onStart();
		EXECUTOR.execute(() -> {
			int status = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				status = conn.getResponseCode();
				if (status >= 300) {
					throw new IOException("HTTP " + status);
				}
				final String text = new String(readAll(conn.getInputStream()), "UTF-8").trim();
				MAIN.post(() -> callBack.onSuccess(text));
			} catch (final IOException e) {
				final int errorNo = status;
				MAIN.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		});
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
