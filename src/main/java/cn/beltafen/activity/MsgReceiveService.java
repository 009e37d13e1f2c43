/*
 * Each start of the service fetches this device's pending push messages on a worker thread and
 * posts each record as a system notification. The worker passes the response and the start id to a
 * main-thread Handler as what 7. The Handler parses the JSON array, shows the notifications, then
 * stops the service for that start id.
 */
package cn.beltafen.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.beltafen.util.Tools;
import cn.beltafen.util.Utils;
import cn.beltafen.util.domain.ResponseInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 推送消息服务：取本设备的消息，逐条显示为通知
 */
public class MsgReceiveService extends Service {

	private Handler mHandler;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, MsgReceiveService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 7:
					ResponseInfo resp = (ResponseInfo) msg.obj;
					String str = resp.getContent();
					if (resp.getErrorcode() == 200 && !Utils.isEmpty(str)) {
						showNotifications(JSON.parseArray(str));
					}
					// stopSelf(startId) stops the service only if no later start has arrived, so
					// overlapping starts each finish their own fetch. It runs even when the
					// response failed.
					stopSelf(msg.arg1);
					break;
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The device id is read from the saved "deviceID" preference; if it is unset, an empty
		// deviceid parameter is sent.
		final String deviceId = getSharedPreferences("TrendPushService", Context.MODE_PRIVATE).getString("deviceID", "");
		new Thread() {
			@Override
			public void run() {
				ResponseInfo resp = Tools.commongetConnetion(
						"http://shop.example/mobile/index.php?app=mobile&act=get_push_msg&deviceid=" + deviceId);
				Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = startId;
				msg.obj = resp;
				mHandler.sendMessage(msg);
			}
		}.start();
		// The service is not restarted if the system kills it, so a lost fetch waits for the next
		// actionStart.
		return START_NOT_STICKY;
	}

	private void showNotifications(JSONArray msgList) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < msgList.size(); i++) {
			JSONObject record = msgList.getJSONObject(i);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(record.getString("title"))
					.setContentText(record.getString("content"))
					.setAutoCancel(true)
					.build();
			// msg_id becomes the notification id, so a repeated id replaces the earlier
			// notification; getIntValue gives 0 when the field is absent.
			manager.notify(record.getIntValue("msg_id"), notification);
		}
	}
}
