/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (push service: plain stand-in).
 * It hands each push intent to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, serviceClassName(context));
		context.startService(intent);
	}
}
