/*
 * Holds app-wide state in a lazily created singleton: an activity queue, two activity references,
 * a goods id, and the shareData map that one screen fills before starting another and that the
 * next screen reads back in onResume.
 */
package cn.beltafen.activity;

import android.app.Activity;
import android.app.Application;

import cn.beltafen.util.Queue;

import java.util.Map;

/**
 * 基础Application类，非UI操作，如需要保存所有的Activity，或是主页的Activity等
 */
public class BaseApplication extends Application {
	private Activity baseActivity;// 父Activity
	private Activity subActivity;// 子Activity
	private Map<String, Object> shareData;
	private String goodsId;	
	private static BaseApplication application;	
	private static Queue activityQueue;		
	/**
	 * Private, so outside code reaches the instance only through getInstance; the constructor
	 * records itself in the static field.
	 */
	private BaseApplication() {
		application = this;
	}
	public Queue  getQueueInstance(){		
		if(activityQueue == null){
			activityQueue = Queue.instance();
		}		
		return activityQueue;
	}
	public static BaseApplication getInstance() {
		if (application == null) {
			application = new BaseApplication();
		}
		return application;
	}


	public Activity getBaseActivity() {
		return baseActivity;
	}

	public void setBaseActivity(Activity baseActivity) {
		this.baseActivity = baseActivity;
	}


	public Activity getSubActivity() {
		return subActivity;
	}

	public void setSubActivity(Activity subActivity) {
		this.subActivity = subActivity;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public Map<String, Object> getShareData() {
		return shareData;
	}

	/**
	 * Stores the given map reference itself, and passing null clears it.
	 */
	public void setShareData(Map<String, Object> shareData) {
		this.shareData = shareData;
	}
}
