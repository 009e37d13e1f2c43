/*
 * Logs any uncaught throwable with the thread name and the context's class, then calls finishAll
 * on the shared Queue on the main thread: directly when the crash happened there, otherwise by
 * posting a task to the main looper.
 */
package cn.beltafen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 未捕获异常处理：记录异常并结束所有Activity
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext;

	public UncaughtExceptionHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("TAG", "crash in " + thread.getName() + " (" + mContext.getClass().getSimpleName() + ")", ex);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Queue.instance().finishAll();
		} else {
			// Activity只在主线程结束
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Queue.instance().finishAll();
				}
			});
		}
	}
}
