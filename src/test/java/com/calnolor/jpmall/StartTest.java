package com.calnolor.jpmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calnolor.jpmall.fragment.MoreHome;
import com.calnolor.jpmall.fragment.ShiokHome;
import com.calnolor.jpmall.fragment.ShopDirectory;
import com.calnolor.jpmall.myjp.MyJP;
import com.calnolor.jpmall.myjp.Tour;
import com.calnolor.jpmall.myjp.UserProfile;
import com.calnolor.jpmall.promotion.PromotionsHome;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Start, terms of use and the tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	static Fragment shown(MainActivity main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.contents_fragment);
	}

	/** Touches tab i at y pixels below its top edge, through the window as a finger would. */
	static void touchTab(MainActivity main, int i, float y) {
		View tab = ((ViewGroup) main.findViewById(R.id.tabBtns)).getChildAt(i);
		int[] at = new int[2];
		tab.getLocationInWindow(at);
		main.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + tab.getWidth() / 2f, at[1] + y, 0));
	}

	@Test
	public void startAsksForUpdatesAndOpensMyJPTab() throws Exception {
		TestSupport.resetApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading stores...", shadowOf(loading).getMessage());
		assertTrue(main.findViewById(R.id.tabBtns) != null && shown(main) instanceof Tour);
		TestSupport.idleUntil(() -> !loading.isShowing());
		for (String name : new String[] { "store", "store_category", "promotion", "mall_info" }) {
			assertTrue(name, new File(main.getFilesDir(), name + ".json").exists());
		}
		TestSupport.screenshot(main, "start_tour");
		main.requestFailed(null);
		assertEquals("Unable to connect to internet", TestSupport.alertMessage());

		DataCenter.sharedInstance().saveProfile(new JSONObject().put("firstname", "Mei"));
		assertTrue(shown(TestSupport.startMain().get()) instanceof MyJP);
	}

	@Test
	public void termsOfUseOpenOnceAndCloseOnAgree() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TermsOfUseActivity.class.getName(), intent.getComponent().getClassName());
		TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
		WebView wv = terms.findViewById(R.id.webView);
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("By using this app you agree") && !html.contains("%content%"));
		TestSupport.screenshot(terms, "terms_of_use");
		terms.onBackPressed();
		assertFalse(terms.isFinishing());
		Matcher link = Pattern.compile("href=\"([^\"]*agree[^\"]*)\"").matcher(html);
		assertTrue(link.find());
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1)));
		assertTrue(terms.isFinishing());

		assertNull(shadowOf(TestSupport.startMain().get()).getNextStartedActivity());
	}

	@Test
	public void tabBelowCutOffOpensItsScreen() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		main.findViewById(R.id.header_btn).performClick();
		assertTrue(shown(main) instanceof UserProfile);
		touchTab(main, 2, 5);
		assertTrue(shown(main) instanceof UserProfile);
		touchTab(main, 2, 60);
		assertTrue(shown(main) instanceof Tour);
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		Class<?>[] screens = { PromotionsHome.class, ShiokHome.class, Tour.class, ShopDirectory.class, MoreHome.class };
		int[] marks = { R.id.tab_btn_buzz, R.id.tab_btn_shiok, R.id.tab_btn_jp, R.id.tab_btn_directory, R.id.tab_btn_more };
		for (int i = 0; i < marks.length; i++) {
			touchTab(main, i, 60);
			assertTrue(screens[i].isInstance(shown(main)));
			for (int j = 0; j < marks.length; j++) {
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, main.findViewById(marks[j]).getVisibility());
			}
		}
	}
}
