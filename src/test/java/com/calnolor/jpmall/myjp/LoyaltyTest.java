package com.calnolor.jpmall.myjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.TestSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** The loyalty screens behind MyJP's notice, opened directly, against the stand-in loyalty server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyTest {

	private static final String FAILED = "Incorrect ID or password\nPlease visit our Customer Service Center";

	private MainActivity main;

	private Fragment shown() {
		return TestSupport.shown(main);
	}

	/** Opens the screen from the shown one, as a caller's pushFragment does. */
	private <T extends BaseFragment> T open(T screen) throws Exception {
		Method push = BaseFragment.class.getDeclaredMethod("pushFragment", BaseFragment.class, String.class);
		push.setAccessible(true);
		push.invoke(shown(), screen, "test");
		assertSame(screen, shown());
		return screen;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	/** Types IC and phone into the login screen, presses login and waits until its requests end. */
	private void login(CRMHome home, String ic, String phone) {
		((EditText) home.getView().findViewById(R.id.icTxt)).setText(ic);
		((EditText) home.getView().findViewById(R.id.phoneTxt)).setText(phone);
		home.getView().findViewById(R.id.loginBtn).performClick();
		waitForLogin();
	}

	private void waitForLogin() {
		TestSupport.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private WebView loggedInDetails() throws Exception {
		main = TestSupport.startMain().get();
		login(open(new CRMHome()), "S1234567A", "91234567");
		// the details ask for the receipt statuses again when shown
		TestSupport.idleUntilRequestsEnd();
		return shown().getView().findViewById(R.id.webView);
	}

	@Test
	public void loginStoresTheMemberAndOpensDetails() throws Exception {
		main = TestSupport.startMain().get();
		CRMHome home = open(new CRMHome());
		TestSupport.screenshot(main, "crm_login");
		login(home, "S1234567A", "91234567");
		assertTrue(shown() instanceof CRMDetails);
		String[][] stored = { { "crm_login_ic", "S1234567A" }, { "crm_login_phone", "91234567" },
				{ "crm_user_info", "Tan Mei Ling" }, { "crm_membership_info", "Extra Shiok" },
				{ "crm_points_info", "Redeemed $5 Dining Voucher" }, { "crm_receipts_info", "R1001" },
				{ "crm_receipts_status", "Rejected" } };
		for (String[] kv : stored) {
			assertTrue(kv[0], prefs().getString(kv[0], "").contains(kv[1]));
		}
		assertTrue(prefs().getString("crm_token", "").length() > 1);
	}

	@Test
	public void detailsShowTheMemberAndLogOut() throws Exception {
		WebView wv = loggedInDetails();
		String html = TestSupport.page(wv);
		for (String text : new String[] { "var userInfo= {'ic':'S1234567A','phone':'91234567',", "Tan Mei Ling",
				"2027-03-13", "Redeemed $5 Dining Voucher", "Urban Threads", "Receipt not readable",
				"file:///redemption", "file:///submitreceipt" }) {
			assertTrue(text, html.contains(text));
		}
		assertFalse(html.contains("={}"));
		TestSupport.screenshot(main, "crm_details");

		shown().getView().findViewById(R.id.header_btn).performClick();
		CRMHome home = (CRMHome) shown();
		assertEquals("", ((EditText) home.getView().findViewById(R.id.icTxt)).getText().toString());
		assertFalse(prefs().contains("crm_login_ic"));
	}

	@Test
	public void redemptionLinkShowsTheRedemptionPage() throws Exception {
		TestSupport.link(loggedInDetails(), "file:///redemption");
		WebView wv = ((CRMRedemption) shown()).getView().findViewById(R.id.webView);
		assertEquals(Constants.URL_CRM_REDEMPTION, shadowOf(wv).getLastLoadedUrl());
		TestSupport.screenshot(main, "crm_redemption");
	}

	private static int pending(WebView wv) {
		return TestSupport.page(wv).split("\"Pending\"", -1).length - 1;
	}

	/** Runs Preview for the intent: its surface comes up, capture takes the camera's next frame. */
	private void capture(Intent intent) throws Exception {
		Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
		SurfaceView surface = preview.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Field field = Preview.class.getDeclaredField("camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(preview));
		assertTrue(camera.isPreviewing());
		TestSupport.screenshot(preview, "crm_preview");
		preview.findViewById(R.id.capturebuttonsmall).performClick();
		byte[] frame = new byte[640 * 480 * 3 / 2]; // NV21 at the default preview size: light Y, neutral UV
		Arrays.fill(frame, 0, 640 * 480, (byte) 0xE0);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 0x80);
		camera.invokePreviewCallback(frame);
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
	}

	/** The next activity started for a result from the main activity that is the camera preview. */
	private IntentForResult startedPreview() {
		IntentForResult started;
		do {
			started = shadowOf(main).getNextStartedActivityForResult();
		} while (!Preview.class.getName().equals(started.intent.getComponent().getClassName()));
		return started;
	}

	@Test
	public void receiptIsTakenShownAndSubmitted() throws Exception {
		WebView details = loggedInDetails();
		int pending = pending(details);
		TestSupport.link(details, "file:///submitreceipt");
		assertTrue(TestSupport.alertMessage().startsWith("Receipts must be submitted on the same day"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Preparing camera...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		IntentForResult camera = startedPreview();
		capture(camera.intent);
		assertTrue(Preview.getReceiptFile(main).length() > 0);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		View receipt = ((ReceiptDetail) shown()).getView();
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) receipt.findViewById(R.id.receiptImage)).getDrawable();
		assertEquals(640, picture.getBitmap().getWidth());
		TestSupport.screenshot(main, "crm_receipt");
		receipt.findViewById(R.id.retakeBtn).performClick();
		startedPreview();

		receipt.findViewById(R.id.submitsmallBtn).performClick();
		TestSupport.idleUntil(() -> "Receipt submitted".equals(TestSupport.alertMessage()));
		// back on the details, whose receipt statuses are asked for again
		TestSupport.idleUntil(() -> shown() instanceof CRMDetails
				&& pending(shown().getView().findViewById(R.id.webView)) == pending + 1);
	}

	@Test
	public void loginRefusesEmptyFieldsWrongOrBannedMembersAndNoServer() throws Exception {
		main = TestSupport.startMain().get();
		CRMHome home = open(new CRMHome());
		int dialogs = ShadowDialog.getShownDialogs().size();
		login(home, "S1234567A", "");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		login(home, "S1234567A", "90000000");
		assertEquals(FAILED, TestSupport.alertMessage());
		login(home, "S1111111C", "81112222");
		assertEquals(FAILED, TestSupport.alertMessage());
		assertSame(home, shown());
		home.requestFailed(new HTTPRequest(Constants.URL_CRM_LOGIN));
		assertEquals("Failed to load", TestSupport.alertMessage());

		// a saved IC logs in again when the screen is shown
		prefs().edit().putString("crm_login_ic", "S7654321B").putString("crm_login_phone", "98765432").commit();
		open(new CRMHome());
		waitForLogin();
		assertTrue(shown() instanceof CRMDetails);
		assertTrue(prefs().getString("crm_user_info", "").contains("Rajesh Kumar"));
	}

	@Test
	public void xiaomiAndAsusOpenTheReceiptFormDirectly() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		ShadowBuild.setModel("Redmi Note 4");
		assertEquals("Xiaomi Redmi Note 4", Devices.getDeviceName());
		ShadowBuild.setManufacturer("asus");
		ShadowBuild.setModel("ASUS_Z01KD");
		assertEquals("ASUS_Z01KD", Devices.getDeviceName());

		main = TestSupport.startMain().get();
		CRMDetails details = open(new CRMDetails());
		TestSupport.link(details.getView().findViewById(R.id.webView), "file:///submitreceipt");
		assertTrue(shown() instanceof ReceiptDetail);
		assertNull(TestSupport.alertMessage());
		startedPreview();
	}
}
