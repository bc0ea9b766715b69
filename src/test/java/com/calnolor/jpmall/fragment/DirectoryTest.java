/*
 * Robolectric tests of the shop directory, shop details, map, directions and favourites screens,
 * each started through TestSupport.startMain with the app's data from the mall server. Private
 * helpers act on whatever fragment is current: view finds an id inside it, rows and pick read and
 * tap the list by row name, and page and link read the web view's HTML and hand it links. Results
 * are checked through row names, page text, toasts, alerts, saved JSON files and started intents.
 * The field a must be set first, by startInDirectory or startMain, because every helper reads it.
 */
package com.calnolor.jpmall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.BaseTable;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;
import com.calnolor.jpmall.TestSupport;
import com.calnolor.jpmall.myjp.FavouritesTable;
import com.calnolor.jpmall.myjp.Tour;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryTest {
	/**
	 * app is kept so that a test can recreate the activity, after which a is pointed at the new
	 * instance.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity a;

	private Fragment shown() {
		return TestSupport.shown(a);
	}

	private View view(int id) {
		// The lookup searches only the current fragment's view tree, so a view with the same id
		// elsewhere in the window is never returned.
		return shown().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private ListView list() {
		return (ListView) view(R.id.listView1);
	}

	/** The list's rows by name, the menu cell as "menu". */
	private String rows() {
		// The adapter is read rather than the child views, so rows scrolled off screen are
		// included too.
		ListAdapter ad = list().getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			String name = ((ListObj) ad.getItem(i)).name;
			names.add(name.equals(BaseTable.MENU_CELL) ? "menu" : name);
		}
		return String.join(",", names);
	}

	private void pick(String name) {
		ListAdapter ad = list().getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// The first row with exactly that name is tapped; performItemClick gets a null view
			// and id 0, so the list's listener sees only the position.
			if (((ListObj) ad.getItem(i)).name.equals(name)) {
				list().performItemClick(null, i, 0);
				return;
			}
		}
		fail("no row " + name);
	}

	private WebView web() {
		return (WebView) view(R.id.webView);
	}

	private String page() {
		return TestSupport.page(web());
	}

	private void link(String url) {
		TestSupport.link(web(), url);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void startInDirectory() throws Exception {
		// Tab 3 is the directory; the assertion stops the test early if another screen comes up.
		app = TestSupport.startMain();
		a = app.get();
		TestSupport.touchTab(a, 3, 60);
		assertTrue(shown() instanceof ShopDirectory);
	}

	private void openShop(String name) throws Exception {
		startInDirectory();
		click(R.id.directory_table_btn);
		pick(name);
		assertTrue(shown() instanceof ShopDetails);
	}

	@Test
	public void directoryListsShopsFiltersAndGroupsThem() throws Exception {
		startInDirectory();
		TestSupport.screenshot(a, "directory");
		click(R.id.directory_table_btn);
		// The first row is the menu cell, followed by the shops in alphabetical order.
		assertEquals("menu,Burger King,Chapter Books,Denim Lab,Glow Pharmacy,Kopi Corner,Mint Boutique,"
				+ "Noodle House,Pet Pals,Urban Threads,Zen Spa", rows());
		// Child 1 is the first shop row, just below the menu cell.
		View burgerKing = list().getChildAt(1);
		ImageView logo = (ImageView) burgerKing.findViewById(R.id.cell_left_image);
		// The logo loads off the main thread; the wait ends once its bitmap is 64 pixels wide.
		TestSupport.idleUntil(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
		assertNotNull(((ImageView) burgerKing.findViewById(R.id.category_icon)).getDrawable());
		TestSupport.screenshot(a, "shop_list");

		((EditText) view(R.id.editText1)).setText("nOO");
		assertEquals("Noodle House", rows());
		((EditText) view(R.id.editText1)).setText("");
		// Clearing the text brings back the full list; the categorical button in the menu cell
		// switches the list to categories.
		list().getChildAt(0).findViewById(R.id.btn_categorical).performClick();
		assertEquals("menu,Food & Beverage,Fashion,Lifestyle, Books & Pets,Beauty & Wellness", rows());
		TestSupport.screenshot(a, "categories");
		// Picking a category lists only that category's shops, with the menu cell back on top.
		pick("Fashion");
		assertEquals("menu,Denim Lab,Mint Boutique,Urban Threads", rows());
	}

	@Test
	public void shopDetailsShowTheShopTogglesTheFavouriteAndCalls() throws Exception {
		openShop("Burger King");
		String page = page();
		// The details page carries the shop as JSON text, so the checks look for key-value
		// substrings: the category, the promotion object and its title.
		assertTrue(page.contains("\"category_name\":\"Food & Beverage\""));
		assertTrue(page.contains("\"promotion\":{") && page.contains("\"title\":\"Whopper Double Deal\""));
		assertTrue(page.contains(Constants.IMAGES) && page.contains("href=\"file:///map\""));
		TestSupport.screenshot(a, "shop_details");

		File favourites = new File(a.getFilesDir(), "favourites.json");
		// The header button toggles the favourite: the first tap writes the shop id 101 to
		// favourites.json and switches the button image to unfavourite, and the second tap empties
		// the array.
		click(R.id.header_btn);
		assertEquals("Burger King has been added to your favourites", ShadowToast.getTextOfLatestToast());
		assertEquals("[101]", new String(Files.readAllBytes(favourites.toPath())));
		assertEquals(R.drawable.unfavourite_button, shadowOf(view(R.id.header_btn).getBackground()).getCreatedFromResId());
		click(R.id.header_btn);
		assertEquals("Burger King has been removed from your favourites", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", new String(Files.readAllBytes(favourites.toPath())));

		// The call link carries the number URL-encoded; the app turns it into an ACTION_CALL
		// intent whose tel: URI has %20 decoded to a space.
		link("file:///call/6790%201101");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6790 1101", call.getData().toString());
	}

	/** The system makes the activity again from its saved state (a restored process): it starts anew at My JP. */
	@Test
	public void anAppMadeAgainOverShopDetailsStartsAtMyJP() throws Exception {
		openShop("Burger King");
		// recreate() runs the destroy-and-restore cycle with a saved state bundle, and the new
		// instance is read back into a.
		app.recreate();
		a = app.get();
		// The wait lasts until no request or looper work remains, so the screen checked is the one
		// left once start-up settles.
		TestSupport.idleUntilRequestsEnd();
		assertTrue(shown() instanceof Tour);
	}

	@Test
	public void mapMarksTheShopAndLeadsToDirections() throws Exception {
		openShop("Burger King");
		// Following the map link replaces the details screen with the Map screen.
		link("file:///map");
		assertTrue(shown() instanceof Map);
		String page = page();
		// The shop's position (x 150, y 120, level 1) is embedded as JSON, and the page is built
		// in map mode, not navigation mode.
		assertTrue(page.contains("\"x\":\"150\"") && page.contains("\"y\":\"120\"") && page.contains("\"level\":\"1\""));
		assertTrue(page.contains("var isNavigation = false") && !page.contains("URL_IMAGES"));
		TestSupport.screenshot(a, "map");
		// The map's header button opens directions with this shop as the end point.
		click(R.id.header_btn);
		assertTrue(shown() instanceof NavigateHome);
		assertEquals("Burger King", text(R.id.navigateEndText));
	}

	@Test
	public void directionsNeedBothEndsAndShowTheRoute() throws Exception {
		startInDirectory();
		click(R.id.getting_around_btn);
		// With no start shop, Show Route only raises an alert, and the screen stays so that its
		// other buttons can be clicked.
		click(R.id.showRouteBtn);
		assertEquals("Please select a shop near you", TestSupport.alertMessage());
		// Each end button opens a shop list, and picking a row returns with that shop filled in.
		click(R.id.navigateStartBtn);
		pick("Denim Lab");
		click(R.id.showRouteBtn);
		assertEquals("Please select a shop you want to go to", TestSupport.alertMessage());
		click(R.id.navigateEndBtn);
		pick("Pet Pals");
		((ViewGroup) view(R.id.mobilityCheckbox)).getChildAt(2).performClick();
		assertEquals("Denim Lab", text(R.id.navigateStartText));
		TestSupport.screenshot(a, "directions");

		// the path request is held until the failure has been shown
		List<Runnable> held = new ArrayList<>();
		// New AsyncTasks go into the held list instead of running, so the route request cannot
		// answer before requestFailed is called by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(R.id.showRouteBtn);
		Map map = (Map) shown();
		map.requestFailed(null);
		assertEquals("Unable to retrieve route", TestSupport.alertMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, web().getVisibility());
		assertTrue(page().contains("var isNavigation = true") && page().contains("pathArr = []"));

		// Denim Lab (JP1 L01) to Pet Pals (JP1 L02) by the lift, as mobility routing is ticked
		ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		held.forEach(android.os.AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// The poll ends once the page holds at least one path point.
		TestSupport.idleUntil(() -> page().contains("pathArr = [{"));
		// Four points: the start, the lift once on level 1 and once on level 2 at the same x 132
		// and y 150, then the end.
		assertTrue(page().contains("pathArr = [{\"x\":\"100\",\"y\":\"40\",\"level\":\"1\"},{\"x\":\"132\",\"y\":\"150\",\"level\":\"1\"},"
				+ "{\"x\":\"132\",\"y\":\"150\",\"level\":\"2\"},{\"x\":\"120\",\"y\":\"200\",\"level\":\"2\"}]"));
	}

	@Test
	public void favouritesListTheSavedShopsAndRefreshWhenShownAgain() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// A profile and two favourite ids are written before start-up; the list shows the two
		// shops in an order that differs from the file's.
		Files.write(new File(files, "profile.json").toPath(), "[{\"gender\":\"female\"}]".getBytes());
		Files.write(new File(files, "favourites.json").toPath(), "[106,101]".getBytes());
		a = TestSupport.startMain().get();
		click(R.id.favourite_shops_btn);
		assertTrue(shown() instanceof FavouritesTable);
		assertEquals("menu,Burger King,Denim Lab", rows());
		TestSupport.screenshot(a, "favourites");
		pick("Burger King");
		// Unfavouriting from the details page and then going back shows the list rebuilt without
		// that shop.
		click(R.id.header_btn);
		a.onBackPressed();
		assertEquals("menu,Denim Lab", rows());
	}

	@Test
	public void categorySearchOpensTheCategoryFound() throws Exception {
		startInDirectory();
		click(R.id.directory_table_btn);
		list().getChildAt(0).findViewById(R.id.btn_categorical).performClick();
		((EditText) view(R.id.editText1)).setText("beauty");
		assertEquals("Beauty & Wellness", rows());
		pick("Beauty & Wellness");
		assertEquals("menu,Glow Pharmacy,Zen Spa", rows());
	}

	/** Taps the row of that name, checks that its shop opens, and goes back to the list. */
	private void openAndBack(String name) {
		pick(name);
		assertEquals(name, text(R.id.header_text));
		a.onBackPressed();
	}

	@Test
	public void shopListTapsOpenTheRowShownAfterAClearedSearchOrBack() throws Exception {
		startInDirectory();
		click(R.id.directory_table_btn);
		list().getChildAt(0).findViewById(R.id.btn_categorical).performClick();
		pick("Fashion");
		((EditText) view(R.id.editText1)).setText("urban");
		((EditText) view(R.id.editText1)).setText("");
		openAndBack("Denim Lab");
		assertEquals("menu,Denim Lab,Mint Boutique,Urban Threads", rows());
		openAndBack("Mint Boutique");
		((EditText) view(R.id.editText1)).setText("t");
		openAndBack("Urban Threads");
		// Coming back keeps the search text and its filtered rows.
		assertEquals("Mint Boutique,Urban Threads", rows());

		((EditText) view(R.id.editText1)).setText("");
		list().getChildAt(0).findViewById(R.id.btn_categorical).performClick();
		((EditText) view(R.id.editText1)).setText("food");
		pick("Food & Beverage");
		openAndBack("Kopi Corner");
		// After leaving a shop picked from a searched category, the search box is empty and the
		// category's full shop list shows, menu cell included.
		assertEquals("", text(R.id.editText1));
		assertEquals("menu,Burger King,Kopi Corner,Noodle House", rows());
	}

	@Test
	public void sameShopAtBothEndsIsRefused() throws Exception {
		startInDirectory();
		click(R.id.getting_around_btn);
		click(R.id.navigateStartBtn);
		pick("Denim Lab");
		click(R.id.navigateEndBtn);
		// Choosing the start shop again as the end raises an alert, and the list stays open for
		// another choice.
		pick("Denim Lab");
		assertEquals("Please select another shop", TestSupport.alertMessage());
		assertTrue(shown() instanceof NavigateTable);
		pick("Zen Spa");
		click(R.id.navigateStartBtn);
		// The same refusal happens in the other order, with the start picked after the end.
		pick("Zen Spa");
		assertEquals("Please select another shop", TestSupport.alertMessage());
		assertTrue(shown() instanceof NavigateTable);
	}

	@Test
	public void levelNumbersOfFloors() throws Exception {
		// A Map is built on a bare StoreObj only to reach determineLevelInt; its section and floor
		// are set by hand.
		StoreObj shop = new StoreObj(new JSONObject());
		shop.section = "JP1";
		shop.floor = "L01";
		Map map = new Map(shop);
		assertEquals(3, map.determineLevelInt("JP1", "L03"));
		assertEquals(-2, map.determineLevelInt("JP2", "b01"));
		assertEquals(-1, map.determineLevelInt("JP1", "b01A"));
		assertEquals(2, map.determineLevelInt("JP2", "I03"));
	}
}
