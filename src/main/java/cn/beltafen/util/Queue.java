/*
 * A process-wide list of open activities, kept so all of them can be finished together.
 */
package cn.beltafen.util;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 保存打开的Activity，以便一起结束
 */
public class Queue {
	private static Queue queue;
	private LinkedList<Activity> activities = new LinkedList<Activity>();

	private Queue() {
	}

	public static synchronized Queue instance() {
		if (queue == null) {
			queue = new Queue();
		}
		return queue;
	}

	public synchronized void put(Activity activity) {
		// Removing first keeps each activity in the list once, moved to the end if it is put
		// again.
		activities.remove(activity);
		activities.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public synchronized void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied after finishing, so finished activities are no longer held.
		activities.clear();
	}
}
