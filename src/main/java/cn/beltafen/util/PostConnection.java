package cn.beltafen.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.beltafen.util.domain.ResponseInfo;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单POST提交参数，结果（ResponseInfo）以what发送给handler
 */
public class PostConnection extends AsyncTask<Void, Void, ResponseInfo> {
	private Handler mHandler;
	private Map<String, Object> params;
	private int what;
	private String app;
	private String action;

	public PostConnection(Handler handler, Map<String, Object> params, int what) {
		this.mHandler = handler;
		this.params = params;
		this.what = what;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	protected ResponseInfo doInBackground(Void... voids) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return Tools.request(Tools.genUrl(app, action), body.toString());
	}

	@Override
	protected void onPostExecute(ResponseInfo result) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
