/*
 * Performs the HTTP requests behind the app's screens and reads device and screen details. genUrl
 * builds the interface address, commongetConnetion issues a GET through request, and
 * PostConnection calls request with a form body. Failures become a ResponseInfo with errorcode 1
 * instead of a thrown exception.
 */
package cn.beltafen.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.beltafen.util.domain.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求与设备信息工具类
 */
public class Tools {

	/** 商城接口地址 */
	public static final String SHOP_URL = "http://shop.example/mobile/index.php?";

	/**
	 * 生成接口地址，调用者再追加 &name=value
	 */
	public static String genUrl(String app, String action) {
		return SHOP_URL + "app=" + app + "&act=" + action;
	}

	/**
	 * GET请求：errorcode为HTTP状态码，content为返回内容；请求异常时errorcode为1
	 */
	public static ResponseInfo commongetConnetion(String url) {
		return request(url, null);
	}

	/**
	 * 请求url，body不为空时以表单POST提交
	 */
	static ResponseInfo request(String url, String body) {
		ResponseInfo info = new ResponseInfo();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows ten seconds to connect and twenty to read; a timeout ends in the catch and
			// gives errorcode 1.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A null body means GET; an empty string still means POST with no fields.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above carry their body on the error stream, so error pages are read
			// too; that stream can be null, hence the check.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			info.setErrorcode(code);
			// Decoded as UTF-8 and trimmed so callers can parse the JSON directly; content is not
			// set when an exception occurred.
			info.setContent(bytes.toString("UTF-8").trim());
		} catch (Exception e) {
			info.setErrorcode(1);
		}
		return info;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	/** 设备ID，取不到时为空串 */
	public static String getLocalDeviceId(Context context) {
		try {
			// Both a null from the telephony service and an exception, such as a missing
			// permission, give an empty string.
			return orEmpty(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/** 本机号码，取不到时为空串 */
	public static String getTelephone(Context context) {
		try {
			return orEmpty(telephony(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	/** SIM卡序列号，取不到时为空串 */
	public static String getSimSeriaNo(Context context) {
		try {
			return orEmpty(telephony(context).getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	/** 屏幕宽度（像素） */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width in pixels of the default display in its current rotation.
		return metrics.widthPixels;
	}
}
