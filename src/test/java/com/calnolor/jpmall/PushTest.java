/*
 * Follows a push from end to end. startMain makes the GCM client start the service for
 * registration, and the test runs that service by hand. It then feeds a receive broadcast through
 * GCMBroadcastReceiver and runs the service again. The posted notification's saved intent starts
 * MainActivity, which must show the message and switch to Latest Buzz.
 */
package com.calnolor.jpmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calnolor.jpmall.promotion.PromotionsHome;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Registration and a pushed promotion, through GCMIntentService as the GCM client starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Runs the service started last with its intent, as the system would. */
	private static void runStartedService(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		// Checks that the started service is GCMIntentService before running it.
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records started services, so the service is created and given its
		// intent here, with start id 1.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onStartCommand(intent, 0, 1);
	}

	@Test
	public void registrationAndPromotionPushOpenLatestBuzz() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startMain();
		// The first started service is the registration begun while MainActivity came up.
		runStartedService(app);
		// The service handles its intent off the main thread, so the test waits for the id.
		TestSupport.idleUntil(() -> Utils.registrationId.length() > 0);
		assertEquals(GCMRegistrar.getRegistrationId(app), Utils.registrationId);

		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		push.putExtra("title", "JP Mall").putExtra("type", "Promotion").putExtra("message", "Skincare Week starts today");
		// The receiver passes the push on by starting GCMIntentService, which the next line runs.
		new GCMBroadcastReceiver().onReceive(app, push);
		runStartedService(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.idleUntil(() -> shadowOf(nm).size() == 1);
		assertTrue(Utils.notificationReceived);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Skincare Week starts today", shadowOf(n).getContentText());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Starts MainActivity with the notification's own intent, as a tap would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertEquals("Skincare Week starts today", TestSupport.alertMessage());
		// A wake lock is held while the alert is up and released once OK is pressed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.shown(main) instanceof PromotionsHome);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Only the Latest Buzz tab mark shows after the switch.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_btn_buzz).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_btn_jp).getVisibility());
	}
}
