/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal), which no registry serves: the callback
 * that FinalHttp calls on the main thread, onStart first, then onSuccess or onFailure.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
