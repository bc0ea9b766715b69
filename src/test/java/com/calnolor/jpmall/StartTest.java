/*
 * Covers MainActivity's start-up and tab bar. A clean start shows a loading dialog and the tour
 * while the update downloads and saves its JSON files. A later update replaces the stores and
 * promotions, and HTTPRequest form bodies are URL-encoded. The terms of use open only on the first
 * start, and each tab opens its screen. Most tests begin from TestSupport.startMain; the first
 * resets the app itself to see the very first start.
 */
package com.calnolor.jpmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calnolor.jpmall.fragment.MoreHome;
import com.calnolor.jpmall.fragment.ShiokHome;
import com.calnolor.jpmall.fragment.ShopDirectory;
import com.calnolor.jpmall.myjp.MyJP;
import com.calnolor.jpmall.myjp.Tour;
import com.calnolor.jpmall.myjp.UserProfile;
import com.calnolor.jpmall.promotion.PromotionsHome;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Start, terms of use and the tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startAsksForUpdatesAndOpensMyJPTab() throws Exception {
		TestSupport.resetApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first dialog shown is the loading dialog for the update.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading stores...", shadowOf(loading).getMessage());
		// No profile is saved yet, so the My JP tab opens on the tour.
		assertTrue(main.findViewById(R.id.tabBtns) != null && TestSupport.shown(main) instanceof Tour);
		// The dialog closes when the update finishes; the files are checked only after that.
		TestSupport.idleUntil(() -> !loading.isShowing());
		for (String name : new String[] { "store", "store_category", "promotion", "mall_info" }) {
			assertTrue(name, new File(main.getFilesDir(), name + ".json").exists());
		}
		TestSupport.screenshot(main, "start_tour");
		// A failed request, passed null, shows the offline alert.
		main.requestFailed(null);
		assertEquals("Unable to connect to internet", TestSupport.alertMessage());

		DataCenter.sharedInstance().saveProfile(new JSONObject().put("firstname", "Mei"));
		// With a profile saved, the next start opens MyJP instead of the tour.
		assertTrue(TestSupport.shown(TestSupport.startMain().get()) instanceof MyJP);
	}

	@Test
	public void aLaterUpdateReplacesTheShopsAndPromotionsLoaded() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		DataCenter dc = DataCenter.sharedInstance();
		// An update flagged YES whose store and promotion lists each lack their first entry.
		JSONObject update = new JSONObject().put("hasupdate", "YES");
		for (String name : new String[] { "store", "promotion" }) {
			JSONArray list = new JSONArray(new String(Files.readAllBytes(new File(main.getFilesDir(), name + ".json").toPath()), "UTF-8"));
			list.remove(0);
			update.put(name, list);
		}
		int stores = dc.getStores().length, promotions = dc.getPromotions().length;
		main.requestFinished(update);
		// Each count falls by one, so the update replaces the lists rather than adding to them.
		assertEquals(stores - 1, dc.getStores().length);
		assertEquals(promotions - 1, dc.getPromotions().length);
	}

	/** A value or key with "&", "+" or a letter outside ASCII reaches the server whole. */
	@Test
	public void requestFieldsAreSentURLEncoded() throws Exception {
		String[] body = new String[1];
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// 2 is the byte length of the "{}" answer written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		HashMap<String, String> fields = new HashMap<>();
		fields.put("supermarket&departmentalstore", "1");
		fields.put("firstname", "Zoë Tan");
		fields.put("email", "mei+jp@mail.sg");
		HTTPRequest req = new HTTPRequest("http://localhost:" + server.getAddress().getPort() + "/");
		req.setPostDic(fields);
		req.startAsync();
		TestSupport.idleUntil(() -> body[0] != null);
		server.stop(0);
		HashMap<String, String> got = new HashMap<>();
		// One leading character comes before the first key and is dropped; each piece is then
		// split at its first "=" only.
		for (String piece : body[0].substring(1).split("&")) {
			String[] kv = piece.split("=", 2);
			got.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		// The decoded fields must equal the originals; for example, a raw "+" in the email would
		// otherwise come back as a space.
		assertEquals(fields, got);
	}

	@Test
	public void termsOfUseOpenOnceAndCloseOnAgree() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		// The first start opens the terms of use.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TermsOfUseActivity.class.getName(), intent.getComponent().getClassName());
		TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
		WebView wv = terms.findViewById(R.id.webView);
		String html = TestSupport.page(wv);
		// The page text is filled in, and no %content% placeholder remains.
		assertTrue(html, html.contains("By using this app you agree") && !html.contains("%content%"));
		TestSupport.screenshot(terms, "terms_of_use");
		terms.onBackPressed();
		// Back does not close the terms; only agreeing does.
		assertFalse(terms.isFinishing());
		// Finds the first href that contains "agree" in the page.
		Matcher link = Pattern.compile("href=\"([^\"]*agree[^\"]*)\"").matcher(html);
		assertTrue(link.find());
		assertTrue(TestSupport.link(wv, link.group(1)));
		// Following the agree link finishes the activity.
		assertTrue(terms.isFinishing());

		// After agreeing, a new start opens no activity.
		assertNull(shadowOf(TestSupport.startMain().get()).getNextStartedActivity());
	}

	@Test
	public void tabBelowCutOffOpensItsScreen() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		// The header button opens UserProfile over the tour.
		main.findViewById(R.id.header_btn).performClick();
		assertTrue(TestSupport.shown(main) instanceof UserProfile);
		TestSupport.touchTab(main, 2, 5);
		// A touch at 5 leaves the profile showing.
		assertTrue(TestSupport.shown(main) instanceof UserProfile);
		TestSupport.touchTab(main, 2, 60);
		assertTrue(TestSupport.shown(main) instanceof Tour);
		// Touching the My JP tab at 60 returns to the tour and empties the back stack.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		Class<?>[] screens = { PromotionsHome.class, ShiokHome.class, Tour.class, ShopDirectory.class, MoreHome.class };
		int[] marks = { R.id.tab_btn_buzz, R.id.tab_btn_shiok, R.id.tab_btn_jp, R.id.tab_btn_directory, R.id.tab_btn_more };
		// Each tab in turn opens its own screen, and only its own mark is visible.
		for (int i = 0; i < marks.length; i++) {
			TestSupport.touchTab(main, i, 60);
			assertTrue(screens[i].isInstance(TestSupport.shown(main)));
			for (int j = 0; j < marks.length; j++) {
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, main.findViewById(marks[j]).getVisibility());
			}
		}
	}
}
