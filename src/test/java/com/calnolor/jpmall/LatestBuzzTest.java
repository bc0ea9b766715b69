/*
 * Drives the Latest Buzz tab through MainActivity. It covers the mall and in-store lists with
 * their order and search, and the promotion page in a web view with its vote, share, call and map
 * links. It also covers recommendations ranked from a saved profile and the records DataCenter
 * keeps on disk. Helpers open screens by clicks, read the list's ids or the page's embedded data,
 * and wait with TestSupport.idleUntil for asynchronous work, including the server's like count.
 */
package com.calnolor.jpmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.fragment.Map;
import com.calnolor.jpmall.promotion.PromotionObj;
import com.calnolor.jpmall.promotion.PromotionTableInStore;
import com.calnolor.jpmall.promotion.PromotionTableMall;
import com.calnolor.jpmall.promotion.PromotionTableRecommended;
import com.calnolor.jpmall.promotion.PromotionTerms;
import com.calnolor.jpmall.promotion.PromotionsHome;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatestBuzzTest {

	/**
	 * Set by each test, through openBuzz or TestSupport.startMain, before the helpers use it.
	 */
	private MainActivity main;

	private Fragment shown() {
		return TestSupport.shown(main);
	}

	/** Starts the app and presses the Latest Buzz tab. */
	private void openBuzz() throws Exception {
		main = TestSupport.startMain().get();
		// Tab 0 is touched at 60, a position StartTest shows opens a tab where 5 does not.
		TestSupport.touchTab(main, 0, 60);
		assertTrue(shown() instanceof PromotionsHome);
	}

	/** The promotion ids the list shows, in order. */
	private String rows() {
		// Lets work posted to the main thread, such as a list refilled after a search, finish
		// before the adapter is read.
		ShadowLooper.idleMainLooper();
		ListView lv = main.findViewById(R.id.listView1);
		String ids = "";
		// Joins the adapter's ids in order; for example, "202 203 201" for the in-store list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids += " " + ((ListObj) lv.getAdapter().getItem(i)).id;
		}
		return ids.trim();
	}

	/** Opens Skincare Week (203, Glow Pharmacy) from the in-store list. */
	private WebView openDetails() throws Exception {
		openBuzz();
		main.findViewById(R.id.instore_promo_table_btn).performClick();
		shown();
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 1, 0);
		shown();
		return main.findViewById(R.id.webView);
	}

	private static JSONObject pageData(WebView wv) throws Exception {
		String page = TestSupport.page(wv);
		assertTrue(page.contains("\"" + Constants.IMAGES + "\""));
		// The page embeds its data after "var data = "; JSONTokener reads only the first value, so
		// script after the object is ignored.
		return (JSONObject) new JSONTokener(page.split("var data = ")[1]).nextValue();
	}

	private static void click(WebView wv, String url) {
		TestSupport.link(wv, url);
		ShadowLooper.idleMainLooper();
	}

	private static void voteOk(String message) {
		assertEquals(message, TestSupport.alertMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Likes of promotion 203 on the server, read from its answer to a dislike by another device. */
	private static int serverLikes() {
		// A one-slot array lets the anonymous delegate hand back the reply.
		final JSONObject[] reply = new JSONObject[1];
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("vote", "dislike");
		post.put("promo_id", "203");
		// Its own device id keeps the probe's dislike apart from the app's vote; the tests compare
		// only the likes count it returns.
		post.put("device_id", "buzz-probe");
		HTTPRequest req = new HTTPRequest(Constants.URL_VOTE_PROMOTION);
		req.setPostDic(post);
		req.delegate = new HTTPRequestDelegate() {
			public void requestFinished(JSONObject json) {
				reply[0] = json;
			}

			public void requestFailed(HTTPRequest request) {
			}
		};
		req.startAsync();
		TestSupport.idleUntil(() -> reply[0] != null);
		// optInt gives 0 if the reply has no like field.
		return reply[0].optInt("like");
	}

	private String votesFile() throws Exception {
		// The app's saved votes, read raw from vote.json in its files directory.
		return new String(Files.readAllBytes(new File(main.getFilesDir(), "vote.json").toPath()), "UTF-8");
	}

	@Test
	public void promotionListsShowNewestFirstWithPicturesAndSearch() throws Exception {
		openBuzz();
		TestSupport.screenshot(main, "buzz_home");
		main.findViewById(R.id.mall_promo_table_btn).performClick();
		assertTrue(shown() instanceof PromotionTableMall);
		// Newest first, so the ids are not in numeric order.
		assertEquals("206 205 204 207", rows());
		TestSupport.screenshot(main, "buzz_mall");
		main.onBackPressed();
		main.findViewById(R.id.instore_promo_table_btn).performClick();
		assertTrue(shown() instanceof PromotionTableInStore);
		assertEquals("202 203 201", rows());
		final ImageView image = ((ListView) main.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.cell_left_image);
		// Waits for the first row's picture to load so the screenshot shows it.
		TestSupport.idleUntil(() -> {
			Drawable d = image.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		});
		TestSupport.screenshot(main, "buzz_instore");

		EditText search = main.findViewById(R.id.editText1);
		search.setText("denim");
		assertEquals("202", rows());
		// Upper case still finds 203 through its shop's name.
		search.setText("GLOW PHARM");
		assertEquals("203", rows());
		// the name and the shop are searched apart: "Week" + "Glow" holds no "kg"
		search.setText("kg");
		assertEquals("", rows());
		// Clearing the search brings back the full list in its first order.
		search.setText("");
		assertEquals("202 203 201", rows());
	}

	@Test
	public void endedPromotionsAreLeftOut() throws Exception {
		main = TestSupport.startMain().get();
		File file = new File(main.getFilesDir(), "promotion.json");
		JSONArray promos = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Entry 3 gets an end date in the past, so its promotion must drop out.
		promos.getJSONObject(3).put("end_date", "2020-01-01 00:00:00");
		// optional fields missing or empty leave the promotion whole
		promos.getJSONObject(1).remove("video");
		promos.getJSONObject(5).put("store_id", "");
		Files.write(file.toPath(), promos.toString().getBytes("UTF-8"));
		// The app is reset and DataCenter pointed at the activity again, so the edited file is
		// read afresh.
		TestSupport.resetApp();
		DataCenter.sharedInstance().setActivity(main);
		ListObj[] inStore = ((BaseTable) new PromotionTableInStore()).getAllItems();
		// Two of the three in-store promotions remain, 203 then 201.
		assertEquals(2, inStore.length);
		assertEquals(203, inStore[0].id);
		assertEquals(201, inStore[1].id);
	}

	@Test
	public void votesAreStoredPostedAndShownOnePerPromotion() throws Exception {
		// A fresh Android id for each run, so this run's votes start from none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "buzz-" + System.nanoTime());
		// The server's count before the app votes; later checks are made relative to it.
		final int likes = serverLikes();
		WebView wv = openDetails();
		JSONObject data = pageData(wv);
		assertEquals("Skincare Week", data.getString("title"));
		assertEquals("Glow Pharmacy", data.getJSONObject("shop").getString("name"));
		// There is no vote for 203 yet, so the page data carries no user_vote.
		assertTrue(!data.has("user_vote"));
		// A vote on another promotion is stored first, so the file must hold both.
		DataCenter.sharedInstance().addPromoVote("like", 201);

		click(wv, "file:///like");
		voteOk("Like this promotion?");
		assertEquals("like", pageData(wv).getString("user_vote"));
		// The like reaches the server asynchronously, so the count is polled until it rises by
		// one.
		TestSupport.idleUntil(() -> serverLikes() == likes + 1);

		click(wv, "file:///dislike");
		voteOk("Dislike this promotion?");
		assertEquals("dislike", pageData(wv).getString("user_vote"));
		// Switching to dislike brings the count back down, so the like was withdrawn rather than
		// kept alongside.
		TestSupport.idleUntil(() -> serverLikes() == likes);
		// One entry per promotion, in saving order: 203's like was replaced by its dislike.
		String kept = "[{\"vote\":\"like\",\"promo_id\":\"201\"},{\"vote\":\"dislike\",\"promo_id\":\"203\"}]";
		assertEquals(kept, votesFile());
		TestSupport.resetApp();
		DataCenter.sharedInstance().setActivity(main);
		// After a reset the same list is read back from the file.
		assertEquals(kept, DataCenter.sharedInstance().getPromoVotes().toString());
	}

	@Test
	public void detailsShareOpenTheMapAndCall() throws Exception {
		WebView wv = openDetails();
		click(wv, "file:///share");
		ShadowDialog.getLatestDialog().findViewById(R.id.shareEmailBtn).performClick();
		// Email goes through a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Skincare Week"));

		click(wv, "file:///share");
		ShadowDialog.getLatestDialog().findViewById(R.id.shareSMSBtn).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Skincare Week"));

		click(wv, "file:///share");
		ShadowDialog.getLatestDialog().findViewById(R.id.shareFacebookBtn).performClick();
		Dialog feed = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("You have shared this promotion on your facebook wall.", ShadowToast.getTextOfLatestToast());

		click(wv, "file:///call/6790%201207");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The %20 in the link is decoded to a space in the tel: URI.
		assertEquals("tel:6790 1207", call.getDataString());
		click(wv, "http://www.mall.example/latest-buzz");
		// An outside http link is handed to another activity with the same URL.
		assertEquals("http://www.mall.example/latest-buzz", shadowOf(main).getNextStartedActivity().getDataString());
		click(wv, "file:///map");
		assertTrue(shown() instanceof Map);
	}

	@Test
	public void recommendedRanksByTheProfileAscending() throws Exception {
		main = TestSupport.startMain().get();
		JSONObject profile = new JSONObject();
		// Every tag of every promotion starts at score "0"; four tags then get "1".
		for (PromotionObj promo : DataCenter.sharedInstance().getPromotions()) {
			for (String tag : promo.tags) {
				profile.put(tag, "0");
			}
		}
		profile.put("female", "1").put("fashion", "1").put("20-45", "1").put("beauty, wellness & healthcare", "1");
		profile.remove("married with children"); // a tag the profile has no score for counts 0
		DataCenter.sharedInstance().saveProfile(profile);
		main.firstProfileDone();
		shown();
		main.findViewById(R.id.recommended_btn).performClick();
		assertTrue(shown() instanceof PromotionTableRecommended);
		// ranks 0, 1, 2; equal ranks keep the earlier start first
		assertEquals("204 201 206 207 205 203 202", rows());
		TestSupport.screenshot(main, "buzz_recommended");
	}

	@Test
	public void termsShowTheTreasureHuntsTnc() throws Exception {
		openBuzz();
		((BaseFragment) shown()).pushFragment(new PromotionTerms(), "terms");
		assertTrue(shown() instanceof PromotionTerms);
		TextView terms = main.findViewById(R.id.termsText);
		assertEquals("One gift per device. While stocks last.", terms.getText().toString());
		TestSupport.screenshot(main, "buzz_terms");
	}

	@Test
	public void savedRecordsAreReadBack() throws Exception {
		main = TestSupport.startMain().get();
		DataCenter dc = DataCenter.sharedInstance();
		JSONObject stamp = new JSONObject().put("id", "3").put("treasurehunt_id", "7");
		dc.saveTreasureStamp(stamp);
		// Saving the same stamp twice must still leave only one stored stamp.
		dc.saveTreasureStamp(stamp);
		dc.saveRedeemedTreasureHunt("7", "R7");
		dc.saveStyleGuideSubscription(new JSONObject().put("email", "mei@example.sg").put("subscription", "YES"));
		dc.savePass(new JSONObject().put("serial", "P1"));

		// Reset so that every value below comes from storage, not memory.
		TestSupport.resetApp();
		dc = DataCenter.sharedInstance();
		dc.setActivity(main);
		assertEquals("[" + stamp + "]", dc.getTreasureStamps().toString());
		JSONObject hunt = dc.getTreasureHunt();
		// Hunt 7 reads back as redeemed, with code R7 and one stamp; the duplicate is not counted.
		assertEquals("yes R7 1", hunt.getString("redeemed") + " " + hunt.getString("redeem_code") + " "
				+ hunt.getString("stamps_collected"));
		assertEquals("[{\"id\":\"7\",\"code\":\"R7\"}]", dc.getRedeemedTreasureHunts().toString());
		assertEquals("mei@example.sg YES", dc.getStyleGuideSubscription().getString("email") + " "
				+ dc.getStyleGuideSubscription().getString("subscription"));
		assertEquals("P1", dc.getSavedPass().getString("serial"));
	}
}
