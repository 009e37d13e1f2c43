package cn.beltafen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.beltafen.activity.JdscActivity;

import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopServer;

/** Starts the stand-in shop server and the app under Robolectric, and waits on their work. */
public final class Host {

	public static void startServer() {
		ShopServer.ensureStarted(Integer.getInteger("shop.port", 18089));
	}

	/** runs the main looper until the condition holds (requests answer on other threads) */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** runs the steps and fails if one of them made an HTTP request on the main thread */
	public static void offMainThread(Runnable steps) {
		final Thread main = Thread.currentThread();
		final AtomicBoolean onMain = new AtomicBoolean();
		CookieHandler old = CookieHandler.getDefault();
		// the JDK's HttpURLConnection asks the default cookie handler on the thread that sends
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				if (Thread.currentThread() == main) {
					onMain.set(true);
				}
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		try {
			steps.run();
		} finally {
			CookieHandler.setDefault(old);
		}
		if (onMain.get()) {
			throw new AssertionError("a request ran on the main thread");
		}
	}

	/** the launcher activity, as the user starts it */
	public static JdscActivity launch() {
		startServer();
		return Robolectric.buildActivity(JdscActivity.class).setup().get();
	}

	/** the activity that a tab of the start screen holds */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(JdscActivity start, String tag) {
		return (T) ((TabActivity) start).getLocalActivityManager().getActivity(tag);
	}

	/** starts the activity that the app asked for last, as the system would */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected a start of " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** row count of an adapter view, 0 before it has an adapter */
	public static int rows(AdapterView<?> view) {
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	/** the view the adapter builds for a row */
	public static View row(AdapterView<?> view, int position) {
		Adapter adapter = view.getAdapter();
		return adapter.getView(position, null, view);
	}

	/** clicks a row as the user would */
	public static void click(AdapterView<?> view, int position) {
		View row = row(view, position);
		view.performItemClick(row, position, view.getAdapter().getItemId(position));
	}

	/** every text a view shows, joined by spaces */
	public static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String child = text(group.getChildAt(i));
				if (!child.isEmpty()) {
					text.append(text.length() > 0 ? " " : "").append(child);
				}
			}
		}
		return text.toString();
	}
}
