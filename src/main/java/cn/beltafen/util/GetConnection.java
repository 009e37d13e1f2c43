/*
 * Runs one GET in the background through Tools.commongetConnetion and hands the ResponseInfo to a
 * Handler on the main thread. Callers set url, app, action and optional params before calling
 * execute.
 */
package cn.beltafen.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.beltafen.util.domain.ResponseInfo;

/**
 * GET请求 url + app + act + params，结果（ResponseInfo）以what发送给handler
 */
public class GetConnection extends AsyncTask<Void, Void, ResponseInfo> {
	private Handler mHandler;
	private int what;
	private String url;
	String app;
	String action;
	private String params = "";

	public GetConnection(Handler handler, int what) {
		this.mHandler = handler;
		this.what = what;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@Override
	protected ResponseInfo doInBackground(Void... voids) {
		// url must end where a parameter can follow, such as with "?", and params is appended as
		// is, so it must start with "&". With app home, act index and params "&id=3", the query
		// ends in app=home&act=index&id=3.
		return Tools.commongetConnetion(url + "app=" + app + "&act=" + action + params);
	}

	@Override
	protected void onPostExecute(ResponseInfo result) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
