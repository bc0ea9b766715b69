/*
 * Robolectric tests of the Shiok and More tabs: each starts the app, touches a tab and walks its
 * screens through buttons and list rows, checking headers, texts, pager pages and images. pick
 * taps a row of the current info list and back pops the fragment back stack at once. Both return
 * the fragment then shown, so a test can step down and up the menus and check the screen type at
 * each step. Every helper reads the field a, so start must run first.
 */
package com.calnolor.jpmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.BasePagedView;
import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.TestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiokMoreTest {

	private MainActivity a;

	private MainActivity start(int tabIndex) throws Exception {
		a = TestSupport.startMain().get();
		// Idling after the touch lets the tab's fragment transaction commit before the activity is
		// handed back.
		TestSupport.touchTab(a, tabIndex, 60);
		ShadowLooper.idleMainLooper();
		return a;
	}

	private Fragment shown() {
		return TestSupport.shown(a);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Fragment pick(int row) {
		ListView lv = a.findViewById(R.id.info_list_view);
		// getChildAt takes the on-screen index, which equals the adapter position only while the
		// list is not scrolled.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		return shown();
	}

	private Fragment back() {
		// popBackStackImmediate performs the pop now rather than on the looper, so shown() sees
		// the screen below straight away.
		a.getSupportFragmentManager().popBackStackImmediate();
		return shown();
	}

	@Test
	public void aboutShiokShowsFivePagesWithDots() throws Exception {
		start(1);
		assertTrue(shown() instanceof ShiokHome);
		TestSupport.screenshot(a, "shiok_home");
		a.findViewById(R.id.about_shiok_btn).performClick();
		assertTrue(shown() instanceof ShiokAbout);
		assertEquals("ABOUT SHIOK!", text(R.id.header_text));
		BasePagedView pager = a.findViewById(R.id.jpmallPager);
		// There must be five adapter pages and five dots in the page control.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.jpmallPageControl)).getChildCount());
		// The image view of the pager's first child must already hold a drawable.
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.pagedViewImage)).getDrawable());
		TestSupport.screenshot(a, "shiok_about");
	}

	@Test
	public void shiokFaqsOpenEachListAndKeepLineBreaks() throws Exception {
		start(1);
		a.findViewById(R.id.shiok_card_btn).performClick();
		assertTrue(shown() instanceof ShiokFaqMenu);
		TestSupport.screenshot(a, "shiok_faq_menu");
		pick(0);
		assertEquals("SHIOK! FAQS", text(R.id.header_text));
		back();
		// Row 1 of the FAQ menu opens a list of questions, and row 0 of that list opens a single
		// answer.
		assertTrue(pick(1) instanceof MoreMallInfoList);
		assertEquals("EXTRA SHIOK!...", text(R.id.header_text));
		TestSupport.screenshot(a, "shiok_faq_list");
		assertTrue(pick(0) instanceof MoreMallInfo);
		assertEquals("HOW CAN I APPLY FOR THE EXTRA SHIOK! MEMBERSHIP?", text(R.id.info_object_title));
		// The blank line between paragraphs survives, so line breaks in the data reach the
		// TextView.
		assertTrue(text(R.id.info_object_body).contains("purchases.\n\nTo sign up"));
		TestSupport.screenshot(a, "shiok_faq_answer");
	}

	@Test
	public void moreShowsAboutContactAmenitiesAndParkingFees() throws Exception {
		start(4);
		assertTrue(shown() instanceof MoreHome);
		TestSupport.screenshot(a, "more_home");

		assertTrue(pick(0) instanceof MoreAboutJP);
		TextView about = a.findViewById(R.id.aboutJpText);
		assertTrue(about.getText().toString().startsWith("Greenfield Mall is a neighbourhood mall"));
		// The about text carries a link span, and the test checks its URL.
		URLSpan[] links = about.getUrls();
		assertEquals("http://www.mall.example", links[0].getURL());
		final ImageView image = a.findViewById(R.id.aboutJpImage);
		// The image loads in the background; each poll also moves the looper clock on by 250 ms so
		// that delayed posts get to run.
		TestSupport.idleUntil(() -> {
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
			return image.getDrawable() != null;
		});
		TestSupport.screenshot(a, "more_about");

		back();
		assertTrue(pick(1) instanceof MoreContact);
		// The contact fields are checked exactly, the address keeping its line break.
		assertEquals("10:00 AM - 10:00 PM daily", text(R.id.contactOpeningHours));
		assertEquals("1 Greenfield Road\nSingapore 600001", text(R.id.contactAddress));
		assertEquals("6790 1000", text(R.id.contactPhone));
		assertEquals("info@mall.example", text(R.id.contactEmail));
		TestSupport.screenshot(a, "more_contact");

		back();
		assertTrue(pick(2) instanceof MoreMallInfoList);
		ListView levels = a.findViewById(R.id.info_list_view);
		// Amenities are listed by level in four rows; row 1 then opens LEVEL 1.
		assertEquals(4, levels.getAdapter().getCount());
		TestSupport.screenshot(a, "more_amenities");
		assertTrue(pick(1) instanceof MoreMallInfo);
		assertEquals("LEVEL 1", text(R.id.header_text));
		// A level's amenities form one text joined by newlines.
		assertEquals("Customer Service Counter\nATMs\nNursing room", text(R.id.info_object_body));
		TestSupport.screenshot(a, "more_amenities_level");

		back();
		// Two pops go back past the level list to the More menu.
		back();
		assertTrue(pick(3) instanceof MoreMallInfo);
		assertEquals("PARKING FEES", text(R.id.header_text));
		// Only the start of the parking fees text is checked.
		assertTrue(text(R.id.info_object_body).startsWith("Cars: $1.20 for the first hour"));
		TestSupport.screenshot(a, "more_parking_fees");
	}
}
