/*
 * Handles the two GCM client callbacks. A new registration id is stored in Utils and posted to the
 * server along with the device id. A pushed message is copied into Utils' notification fields, and
 * then a notification is posted. MainActivity reads those static fields rather than intent extras,
 * so they must be set before the notification can be tapped.
 */
package com.calnolor.jpmall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

/**
 * Receives the pushes. A registration id is kept and posted to the server; a message fills Utils'
 * notification fields and posts a status bar notification that opens MainActivity, which then
 * shows it.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String CHANNEL_ID = "jpmall";

	public GCMIntentService() {
		super(Utils.GCMSenderId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Set first; PushTest waits for this field to become non-empty.
		Utils.registrationId = registrationId;

		HTTPRequest req = new HTTPRequest(Constants.URL_SAVE_NOTIFICATION_TOKEN);
		HashMap<String, String> dic = new HashMap<String, String>();
		dic.put("token", registrationId);
		dic.put("device_id", DataCenter.sharedInstance().getUniqueId());
		req.setPostDic(dic);
		// Sent asynchronously with no delegate, so the server's answer is never read.
		req.startAsync();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Utils.notiTitle = stringExtra(intent, "title");
		Utils.notiType = stringExtra(intent, "type");
		Utils.notiMsg = stringExtra(intent, "message");
		Utils.notiUrl = stringExtra(intent, "url");
		Utils.notificationReceived = true;

		Intent open = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
		// running MainActivity instead of stacking another.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(Utils.notiTitle)
				.setContentText(Utils.notiMsg)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// The fixed id 0 makes each push replace the one still shown.
		nm.notify(0, notification);
	}

	private static String stringExtra(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		// Missing extras become "", so a push without a url leaves notiUrl empty rather than null.
		return value == null ? "" : value;
	}
}
