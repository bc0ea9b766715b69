/*
 * Helpers shared by the Robolectric tests: they clear the app's static state, start MainActivity
 * and wait until its first server data is on disk, then drive the UI with touches and read back
 * shadow state. Waiting alternates idleMainLooper with short sleeps, because replies come from
 * background threads. idleUntil is the base that startMain and idleUntilRequestsEnd build on, and
 * each condition is checked only after the looper has run. resetApp has to run before an activity
 * is built, and startMain calls it itself.
 */
package com.calnolor.jpmall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the tests: a fresh app, the main activity after its first update, waiting, pictures. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The app keeps state in statics, which outlive a test in Robolectric's class loader. */
	public static void resetApp() throws Exception {
		// The private static _sharedObject is reached by reflection and set to null, which drops
		// the instance a previous test left behind.
		Field shared = DataCenter.class.getDeclaredField("_sharedObject");
		shared.setAccessible(true);
		shared.set(null, null);
		// Push registration and notification fields are blanked, so a test never starts as if a
		// notification had already arrived.
		Utils.registrationId = "";
		Utils.notiTitle = Utils.notiType = Utils.notiMsg = Utils.notiUrl = "";
		Utils.notificationReceived = false;
	}

	/** Runs the main looper until the condition holds (HTTPRequest replies arrive from other threads). */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is 20 seconds of wall time; when it passes, an AssertionError fails the
		// test instead of letting it hang.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// The looper runs before each check, so a condition that becomes true after pending
			// main-thread work returns at once without sleeping.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The 20 ms pause gives background threads time to post their results; an
				// interrupt is turned into a test failure.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs the main looper until no HTTPRequest is under way (its AsyncTasks and the main looper hand work to each other). */
	public static void idleUntilRequestsEnd() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A task handed to a pool thread counts as active only once that thread runs it, so the quiet must last.
		int[] quiet = { 0 };
		// The counter grows on each poll that finds no active pool thread, an empty queue and an
		// idle looper, and it falls back to 0 otherwise; the wait ends on the third quiet poll in
		// a row, which is two 20 ms sleeps after the first. An array holds the count because the
		// lambda can only change captured state through a reference.
		idleUntil(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
				? ++quiet[0] : (quiet[0] = 0)) >= 3);
	}

	/** Starts MainActivity and waits until its first update from the mall server is stored. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		resetApp();
		// setup() takes the activity through create, start and resume and makes it visible, so
		// views are laid out before touchTab reads their positions.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final File stores = new File(controller.get().getFilesDir(), "store.json");
		// The first update counts as finished once store.json exists and the newest dialog has
		// closed.
		idleUntil(() -> stores.exists() && !ShadowDialog.getLatestDialog().isShowing());
		return controller;
	}

	/** The screen shown in contents_fragment, once the main looper has run. */
	public static Fragment shown(MainActivity main) {
		// Fragment transactions commit on the main looper, so idling first makes the lookup see
		// the newest screen.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.contents_fragment);
	}

	/** Touches tab i at y pixels below its top edge, through the window as a finger would. */
	public static void touchTab(MainActivity main, int i, float y) {
		View tab = ((ViewGroup) main.findViewById(R.id.tabBtns)).getChildAt(i);
		int[] at = new int[2];
		tab.getLocationInWindow(at);
		// Only ACTION_DOWN is sent, at the tab's horizontal centre; getLocationInWindow gives
		// window coordinates, so with y = 60 the point lies 60 px below the tab's top edge.
		main.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + tab.getWidth() / 2f, at[1] + y, 0));
	}

	/** The page a web view was given last. */
	public static String page(WebView wv) {
		// This is what loadDataWithBaseURL last received, that is the HTML the app built, not a
		// rendered page.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** Follows a link of the page, as a tap on it does; true when the app took the link. */
	public static boolean link(WebView wv, String url) {
		// The app's WebViewClient is called directly; the shadow web view does not navigate.
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** The message of the newest alert, or null when none shows. */
	public static String alertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that is not an alert, or one already dismissed, counts as no alert.
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return null;
		}
		// android.R.id.message is the platform's message view in an AlertDialog; an alert without
		// one gives null.
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Saves a picture of the activity's window under target/screenshots (real pixels need NATIVE graphics). */
	public static void screenshot(Activity activity, String name) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
		// height is zero.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots", name + ".png");
		// The folder is relative to the test run's working directory and is made when missing.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// PNG ignores the quality value; compress returns false on failure, and the assertion
			// then fails the test.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
	}
}
