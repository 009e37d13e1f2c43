/*
 * Shared base for the app's screens: each onCreate installs a default uncaught exception handler
 * and refreshes the static application, context and resource tree that subclasses use.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import cn.beltafen.core.ResourceTree;
import cn.beltafen.util.UncaughtExceptionHandler;

/**
 * 基础Activity
 */
public class BaseActivity extends Activity {

	public static BaseApplication application;// 全局Application实例

	public static Context mContext;

	public static ResourceTree resourceTree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));
		application = BaseApplication.getInstance();
		// Must run before setContentView, which subclasses call only after super.onCreate returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		application.getQueueInstance().put(this);
		resourceTree = ResourceTree.getInstance(mContext);
	}
}
