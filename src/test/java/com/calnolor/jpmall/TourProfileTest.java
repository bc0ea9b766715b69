/*
 * Robolectric tests of the first-run tour, the My JP screen and the profile form, driven through
 * MainActivity as a user would: tab touches, button clicks and back presses, with each step
 * checked against the fragment shown in contents_fragment. The profile is read back from
 * profile.json in the files directory; the second test also writes that file before start-up to
 * give the form its values. Check boxes and radio buttons are rows whose first child shows the
 * mark drawable and whose third child takes the tap, and row and mark depend on that layout.
 */
package com.calnolor.jpmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calnolor.jpmall.myjp.MyJP;
import com.calnolor.jpmall.myjp.Tour;
import com.calnolor.jpmall.myjp.UserProfile;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The first-run tour, My JP and the profile form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourProfileTest {

	/** Child i (a row: indicator, label, button over it) of a radio group or of the check boxes. */
	static ViewGroup row(MainActivity main, int group, int i) {
		return (ViewGroup) ((ViewGroup) main.findViewById(group)).getChildAt(i);
	}

	/**
	 * Returns the drawable resource the row's indicator was made from, such as
	 * R.drawable.radio_on, so a selection is checked by its image rather than by any checked
	 * state.
	 */
	static int mark(MainActivity main, int group, int i) {
		return shadowOf(((ImageView) row(main, group, i).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * profile.json holds a JSON array, and its first object is the profile; a missing file throws
	 * and fails the test.
	 */
	static JSONObject saved(MainActivity main) throws Exception {
		File f = new File(main.getFilesDir(), "profile.json");
		return new JSONArray(new String(Files.readAllBytes(f.toPath()))).getJSONObject(0);
	}

	/** The tour shows, its pager holding its first page with that page's image. */
	static void assertTourPageShows(MainActivity main) {
		assertTrue(TestSupport.shown(main) instanceof Tour);
		ImageView image = main.findViewById(R.id.jpmallPager).findViewById(R.id.pagedViewImage);
		assertEquals(R.drawable.tour_1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void firstRunTourOpensProfileWhoseSaveShowsMyJP() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		// Tab 3 must not bring up the tour, while tab 2 does.
		TestSupport.touchTab(main, 3, 60);
		assertFalse(TestSupport.shown(main) instanceof Tour);
		TestSupport.touchTab(main, 2, 60);
		assertTourPageShows(main);
		// On the tour, the header button opens the profile form, and back returns to the tour at
		// its first page.
		main.findViewById(R.id.header_btn).performClick();
		assertTrue(TestSupport.shown(main) instanceof UserProfile);
		main.onBackPressed();
		assertTourPageShows(main);
		View start = main.findViewById(R.id.start_my_jp_btn);
		// The start button stays hidden until the fifth page, index 4; setCurrentItem with false
		// jumps there without animation, so the visibility changes at once.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) main.findViewById(R.id.jpmallPager)).setCurrentItem(4, false);
		assertEquals(View.VISIBLE, start.getVisibility());
		TestSupport.screenshot(main, "tour_last_page");
		start.performClick();
		assertTrue(TestSupport.shown(main) instanceof UserProfile);
		// An untouched form still saves, and the stored firstname is the literal "<default>".
		main.findViewById(R.id.profileSubmitBtn).performClick();
		// The save may complete off the main thread, so the test polls until MyJP is shown.
		TestSupport.idleUntil(() -> TestSupport.shown(main) instanceof MyJP);
		assertEquals("Your profile has been saved", ShadowToast.getTextOfLatestToast());
		assertEquals("<default>", saved(main).getString("firstname"));
		TestSupport.screenshot(main, "my_jp");

		// From My JP, the left header button returns to the tour, whose header button now opens My
		// JP instead of the form because a profile has been saved.
		main.findViewById(R.id.header_btn_left).performClick();
		assertTrue(TestSupport.shown(main) instanceof Tour);
		main.findViewById(R.id.header_btn).performClick();
		assertTrue(TestSupport.shown(main) instanceof MyJP);
	}

	@Test
	public void profileFromMyJPChecksEmailAndSavesTheChoices() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "profile.json");
		// The profile is written before start-up so the form opens filled from it; female, car and
		// dining set to "1" turn those marks on.
		Files.write(f.toPath(), ("[{\"firstname\":\"<default>\",\"email\":\"mei@mail.sg\","
				+ "\"female\":\"1\",\"car\":\"1\",\"dining\":\"1\"}]").getBytes());
		MainActivity main = TestSupport.startMain().get();
		main.findViewById(R.id.header_btn).performClick();
		UserProfile profile = (UserProfile) TestSupport.shown(main);
		EditText first = main.findViewById(R.id.profileFirstNameText);
		EditText email = main.findViewById(R.id.profileEmailText);
		// A stored "<default>" first name leaves the field empty, while the email is filled in.
		assertEquals("", first.getText().toString());
		assertEquals("mei@mail.sg", email.getText().toString());
		// Gender row 0 is off and row 1 is on, which follows from female = 1; check box row 1 is
		// on because dining is 1.
		assertEquals(R.drawable.radio_off, mark(main, R.id.profileRadioGender, 0));
		assertEquals(R.drawable.radio_on, mark(main, R.id.profileRadioGender, 1));
		assertEquals(R.drawable.checkbox_on, mark(main, R.id.profileCheckGrp, 1));
		TestSupport.screenshot(main, "profile_top");
		((ScrollView) main.findViewById(R.id.profileBack).getParent()).scrollTo(0, 5000);
		TestSupport.screenshot(main, "profile_bottom");

		// An address with no dot after the @ is refused with an alert.
		email.setText("mei@mail");
		main.findViewById(R.id.profileSubmitBtn).performClick();
		assertEquals("Please type a valid email address", TestSupport.alertMessage());

		email.setText("mei.tan@jpmall.com");
		first.setText("Mei");
		// Each pair is a group and a row. Traced: gender row 0 gives male 1 and female 0; shiok
		// rows 1 then 2 leave extra shiok chosen; check box row 1 turns dining off and row 0 turns
		// fashion on; car stays 1 from the file.
		int[][] taps = { { R.id.profileRadioGender, 0 }, { R.id.profileRadioShiok, 1 }, { R.id.profileRadioShiok, 2 },
				{ R.id.profileCheckGrp, 1 }, { R.id.profileCheckGrp, 0 } };
		for (int[] tap : taps) {
			row(main, tap[0], tap[1]).getChildAt(2).performClick();
		}
		main.findViewById(R.id.profileSubmitBtn).performClick();
		TestSupport.idleUntil(() -> TestSupport.shown(main) instanceof MyJP);
		assertEquals("Your profile has been saved", ShadowToast.getTextOfLatestToast());
		JSONObject p = saved(main);
		StringBuilder got = new StringBuilder();
		// The values are read in a fixed key order and joined with spaces, so one assertion checks
		// all ten.
		for (String key : new String[] { "firstname", "email", "male", "female", "car", "not member", "shiok member",
				"extra shiok member", "fashion", "dining" }) {
			got.append(p.getString(key)).append(' ');
		}
		assertEquals("Mei mei.tan@jpmall.com 1 0 1 0 0 1 1 0 ", got.toString());

		main.findViewById(R.id.header_btn).performClick();
		profile = (UserProfile) TestSupport.shown(main);
		main.findViewById(R.id.profileSubmitBtn).performClick();
		// Calling requestFailed right after submit makes the form show its no-connection alert
		// without waiting for the network.
		profile.requestFailed(null);
		assertEquals("No internet connection", TestSupport.alertMessage());
	}

	@Test
	public void emailRule() {
		// Accepted: dots, hyphens and underscores on either side of the @, and upper case.
		for (String ok : new String[] { "mei@mail.sg", "tan.mei-ling@jp.mall.sg", "A_1@X.COM" }) {
			assertTrue(ok, UserProfile.isEmailValid(ok));
		}
		// Refused: no dot in the domain, a space, an empty local part, a one-letter top-level
		// part, and two @ signs.
		for (String bad : new String[] { "mei@mail", "mei tan@mail.sg", "@mail.sg", "mei@mail.s", "mei@@mail.sg" }) {
			assertFalse(bad, UserProfile.isEmailValid(bad));
		}
	}
}
