/*
 * Delivers results to the handler like GetConnection, but sends the map as a URL-encoded form body
 * by POST to the address built from app and action. setUrl and setParams have no effect here.
 */
package cn.beltafen.util;

import android.os.Handler;

import cn.beltafen.util.domain.ResponseInfo;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单POST提交参数，结果（ResponseInfo）以what发送给handler
 */
public class PostConnection extends GetConnection {
	private Map<String, Object> params;

	public PostConnection(Handler handler, Map<String, Object> params, int what) {
		super(handler, what);
		this.params = params;
	}

	@Override
	protected ResponseInfo doInBackground(Void... voids) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are encoded separately, so password "x&y" becomes
				// password=x%26y; the map's iteration order sets the field order.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return Tools.request(Tools.genUrl(app, action), body.toString());
	}
}
