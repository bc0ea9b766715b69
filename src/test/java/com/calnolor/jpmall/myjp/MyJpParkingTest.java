package com.calnolor.jpmall.myjp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.TestSupport;
import com.calnolor.jpmall.fragment.Map;
import com.calnolor.jpmall.fragment.NavigateTable;
import com.calnolor.jpmall.promotion.PromotionTableRecommended;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyJpParkingTest {

	private static final String INVALID = "The code you scanned doesn't belong to a carpark";

	private MainActivity a;
	private File parking;

	/** Starts on My JP (a profile is saved), with the given parking lot saved or none. */
	private void start(String lot) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		write(new File(dir, "profile.json"), "[{\"firstname\":\"Mei\"}]");
		parking = new File(dir, "parking.json");
		if (lot != null) {
			write(parking, "[{\"id\":\"" + lot + "\"}]");
		}
		a = TestSupport.startMain().get();
		assertTrue(shown() instanceof MyJP);
	}

	private static void write(File f, String s) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(s);
		}
	}

	private Fragment shown() {
		return TestSupport.shown(a);
	}

	private Fragment click(int id) {
		a.findViewById(id).performClick();
		return shown();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses a scan button, checks the scanner stand-in takes the intent and hands back the code. */
	private String scan(int button, String code) {
		a.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(),
				a.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		shown();
		return TestSupport.alertMessage();
	}

	@Test
	public void myJpButtonsOpenTheirScreensAndLoyaltyShowsTheNotice() throws Exception {
		start(null);
		TestSupport.screenshot(a, "my_jp");
		assertTrue(click(R.id.header_btn_left) instanceof Tour);
		assertTrue(click(R.id.header_btn) instanceof MyJP);
		int[] buttons = {R.id.header_btn, R.id.recommended_btn, R.id.favourite_shops_btn,
				R.id.parking_lot_btn};
		Class<?>[] screens = {UserProfile.class, PromotionTableRecommended.class, FavouritesTable.class,
				ParkingLotIntro.class};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i], click(buttons[i]).getClass());
			a.getSupportFragmentManager().popBackStackImmediate();
			assertTrue(shown() instanceof MyJP);
		}
		assertTrue(click(R.id.jp_crm_btn) instanceof MyJP);
		assertEquals("NOTICE:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(TestSupport.alertMessage().startsWith("We are currently upgrading the system"));
	}

	@Test
	public void firstScanOfACarparkSavesItAndShowsTheLot() throws Exception {
		start(null);
		assertTrue(click(R.id.parking_lot_btn) instanceof ParkingLotIntro);
		TestSupport.screenshot(a, "parking_intro");
		assertEquals("You have saved the parking lot: Carpark JP1 B1 Zone A", scan(R.id.parking_tour_scan_btn, "901"));
		assertTrue(parking.exists());
		assertTrue(shown() instanceof ParkingLotHome);
		assertEquals("CARPARK JP1 B1 ZONE A", text(R.id.parkingZoneText));
		a.onBackPressed();
		assertTrue(shown() instanceof MyJP);
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.contents_fragment)).getChildCount());
	}

	@Test
	public void parkingLotRescansAndRoutesFromThePickedShop() throws Exception {
		start("902");
		assertTrue(click(R.id.parking_lot_btn) instanceof ParkingLotHome);
		assertEquals("CARPARK JP1 B1 ZONE B", text(R.id.parkingZoneText));
		assertEquals("You have saved the parking lot: Carpark JP2 B1 Zone C", scan(R.id.scanParkingBtn, "903"));
		assertEquals("CARPARK JP2 B1 ZONE C", text(R.id.parkingZoneText));
		TestSupport.screenshot(a, "parking_home");

		assertTrue(click(R.id.locateParkingBtn) instanceof ParkingLotSelectShop);
		click(R.id.showRouteBtn);
		assertEquals("No start point", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		assertTrue(click(R.id.parkingStartBtn) instanceof NavigateTable);
		ListView shops = a.findViewById(R.id.listView1);
		shops.performItemClick(null, 1, 0);
		assertTrue(shown() instanceof ParkingLotSelectShop);
		assertEquals("Burger King", text(R.id.parkingStartText));
		TestSupport.screenshot(a, "parking_select_shop");

		final Map map = (Map) click(R.id.showRouteBtn);
		TestSupport.idleUntil(() -> map.getView().findViewById(R.id.webView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void onlyANumberOfAKnownCarparkCounts() throws Exception {
		start(null);
		click(R.id.parking_lot_btn);
		String[] notCarparks = {"JP-901", "", "105", "999"};
		for (String code : notCarparks) {
			assertEquals(INVALID, scan(R.id.parking_tour_scan_btn, code));
			assertEquals("Invalid code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertFalse(parking.exists());
		}

		write(parking, "[{\"id\":\"901\"}]");
		a.getSupportFragmentManager().popBackStackImmediate();
		assertTrue(click(R.id.parking_lot_btn) instanceof ParkingLotHome);
		for (String code : notCarparks) {
			assertEquals(INVALID, scan(R.id.scanParkingBtn, code));
			assertEquals("CARPARK JP1 B1 ZONE A", text(R.id.parkingZoneText));
		}
	}
}
