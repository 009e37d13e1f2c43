/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which no registry serves: loads a picture
 * from its URL on a background thread into an ImageView, through a memory cache shared by all
 * instances, and shows the configured fail image when it can't.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** the URL each view waits for, so that a late answer for a reused view is dropped */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private int loadFailImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		CACHE.resize((int) (Runtime.getRuntime().maxMemory() * percent));
		return this;
	}

	public void display(View view, final String url) {
		final ImageView imageView = (ImageView) view;
		Bitmap cached = url == null ? null : CACHE.get(url);
		synchronized (PENDING) {
			PENDING.put(imageView, url);
		}
		if (cached != null || url == null) {
			show(imageView, cached);
			return;
		}
		FinalHttp.EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() == 200) {
					byte[] data = FinalHttp.readAll(conn.getInputStream());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			if (bitmap != null) {
				CACHE.put(url, bitmap);
			}
			final Bitmap loaded = bitmap;
			MAIN.post(() -> {
				synchronized (PENDING) {
					if (!url.equals(PENDING.get(imageView))) {
						return;
					}
				}
				show(imageView, loaded);
			});
		});
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (loadFailImage != 0) {
			imageView.setImageResource(loadFailImage);
		}
	}

	/** empties the memory cache */
	public void clearCache() {
		CACHE.evictAll();
	}
}
