/*
 * Keeps the app's mall data as JSON files in the app's private files directory and serves it
 * through one shared instance, parsing each file lazily into cached fields the first time a getter
 * asks for it. checkUpdates posts the last update time and app version to the server, and
 * updateDidFinishLoading takes a server reply, rewrites the content files, clears the caches and
 * stamps a new update time. Local user state such as favourites, promotion votes, treasure stamps,
 * redeemed hunts, parking and passes is read and written through the same openJsonFile and
 * saveJsonFile pair. setActivity must run before any method that touches context or dateFormat.
 */
package com.calnolor.jpmall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.util.LruCache;

import com.calnolor.jpmall.promotion.PromotionObj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter implements HTTPRequestDelegate {

	/**
	 * Bitmap cache measured in bytes; stays null until initMemCache runs.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	public SimpleDateFormat dateFormat;

	/**
	 * Reads the stream as UTF-8 line by line and appends the platform line separator after every
	 * line, including the last, so a file holding [1] comes back as [1] plus one separator. Any
	 * failure returns null instead of a partial string.
	 */
	public static String convertInputStreamToString(InputStream inputStream) {
		String str = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			String ls = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {

				sb.append(line);
				sb.append(ls);
			}
			reader.close();

			return sb.toString();
		} catch (Exception e) {

		}
		return str;
	}

	/**
	 * Lazy caches filled from the JSON files on first access; null means the file has not been
	 * read yet, and updateDidFinishLoading resets most of them to null so the next getter rereads
	 * the fresh files.
	 */
	private StoreObj[] stores = null;
	private JSONArray storeCategories = null;
	private PromotionObj[] promotions = null;
	private JSONArray promotionCategories = null;
	private JSONObject mallInfo = null;
	private JSONArray styleGuide = null;
	private JSONObject treasureHunt = null;
	private JSONArray treasureStamps = null;
	private JSONArray redeemedTreasureHunts = null;
	private JSONArray promoVotes = null;
	
	private ArrayList<Integer> favouriteIds = null;

	protected DataCenter() {

	}

	private static DataCenter _sharedObject = null;

	/**
	 * Creates the single instance on the first call and returns the same object afterwards; the
	 * instance still needs setActivity before any file or preference access.
	 */
	public static DataCenter sharedInstance() {
		if (_sharedObject == null) {
			_sharedObject = new DataCenter();

		}
		return _sharedObject;
	}

	/**
	 * Loads the stored votes first so promoVotes is not null, then rebuilds the array without any
	 * earlier vote for the same promotion and appends the new one, so each promotion keeps at most
	 * one local vote. For example, votes for promos 3 and 5 plus a new vote on 3 leave 5 followed
	 * by the new 3.
	 */
	public void addPromoVote(String vote, int promoId) {
		try {
			getPromoVotes();
			JSONObject newObj = new JSONObject();
			newObj.put("vote", vote);
			newObj.put("promo_id", promoId + "");

			JSONArray newPromoVotes = new JSONArray();
			for (int i = 0; i < promoVotes.length(); i++) {
				JSONObject obj = promoVotes.getJSONObject(i);
				if (Integer.parseInt(obj.getString("promo_id")) != promoId) {
					newPromoVotes.put(obj);
				}
			}
			newPromoVotes.put(newObj);

			promoVotes = newPromoVotes;
			saveJsonFile(Constants.KEY_PROMO_VOTES, promoVotes.toString());

			// The server gets the vote together with the device's ANDROID_ID; this object is the
			// delegate and its callbacks do nothing, so the reply and any failure are ignored.
			HashMap<String, String> voteHash = new HashMap<String, String>();
			voteHash.put("vote", vote);
			voteHash.put("promo_id", promoId + "");
			voteHash.put("device_id", getUniqueId());

			HTTPRequest request = new HTTPRequest(
					"http://mall.example/index.php/customer/vote");
			request.setPostDic(voteHash);
			request.delegate = this;

			request.startAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ids already present are ignored, so the list holds no duplicates and nothing is written in
	 * that case.
	 */
	public void addToFavourites(StoreObj obj) {
		initFavouritesArr();
		for (int i = 0; i < favouriteIds.size(); i++) {
			if (favouriteIds.get(i).equals(obj.id)) {
				// already exists
				return;
			}
		}
		favouriteIds.add(obj.id);

		writeToFavourites();
	}

	public void checkUpdates(HTTPRequestDelegate delegate) {
		HashMap<String, String> paramsHash = new HashMap<String, String>();

		SharedPreferences prefs = context.getSharedPreferences("jpmallPrefs",
				Context.MODE_PRIVATE);

		// The all-zero default is sent when no update time has been recorded yet.
		String timeStr = prefs.getString(Constants.KEY_LAST_UPDATE_TIME,
				"0000-00-00 00:00:00");

		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			String version = pInfo.versionName;
			// The version is prefixed with android_, so versionName 1.2 is sent as android_1.2; if
			// the package lookup fails the version field is simply left out.
			paramsHash.put("version", "android_" + version);

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		paramsHash.put("time", timeStr);

		HTTPRequest request = new HTTPRequest(
				"http://mall.example/index.php/customer/updates");
		request.setPostDic(paramsHash);
		request.delegate = delegate;

		request.startAsync();
	}

	private MainActivity activity;
	private Context context;

	public MainActivity getActivity() {
		return activity;
	}

	/**
	 * Keeps the activity for assets and package info, and its application context for files,
	 * preferences and settings. dateFormat, created here, formats the last update time.
	 */
	public void setActivity(MainActivity act) {
		this.activity = act;
		this.context = act.getApplicationContext();

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	public Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = activity.getAssets();

		InputStream istr = assetManager.open(strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();

		return bitmap;
	}

	public Bitmap getBitmapFromDrawable(int id) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), id);
		return bm;
	}

	/**
	 * Opens the connection and decodes the body on the calling thread; any IO failure returns
	 * null.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Ids with no matching store give null entries, so the result can contain nulls while keeping
	 * the favourites order.
	 */
	public StoreObj[] getFavourites() {
		initFavouritesArr();
		StoreObj[] retVal = new StoreObj[favouriteIds.size()];
		for (int i = 0; i < favouriteIds.size(); i++) {

			int currId = favouriteIds.get(i);
			retVal[i] = getStoreById(currId);
		}

		return retVal;
	}

	/**
	 * The mall info file holds one object, read as element 0 of the array openJsonFile returns; an
	 * empty or missing file throws on getJSONObject, leaves mallInfo null and is retried on the
	 * next call.
	 */
	public JSONObject getMallInfo() {

		if (mallInfo == null) {
			try {
				mallInfo = openJsonFile(Constants.KEY_MALL_INFO).getJSONObject(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mallInfo;
	}

	/**
	 * Reread on every call with no caching; returns null when nothing has been saved.
	 */
	public JSONObject getParking() {

		JSONObject obj = null;
		try {
			obj = openJsonFile(Constants.KEY_PARKING).getJSONObject(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Falls back to an empty object, so callers always get a non-null profile.
	 */
	public JSONObject getProfile() {
		JSONObject retval;
		try {
			retval = openJsonFile(Constants.KEY_PROFILE).getJSONObject(0);
		} catch (Exception e) {
			retval = new JSONObject();
		}

		return retval;
	}

	public JSONArray getPromotionCategories() {

		if (promotionCategories == null) {
			promotionCategories = openJsonFile(Constants.KEY_PROMOTION_CATEGORY);
		}

		return promotionCategories;
	}

	/**
	 * Only promotions whose endDate is after the moment of the first call are kept. The filtered
	 * array is cached, so one that expires later stays listed until updateDidFinishLoading clears
	 * the cache. If any entry fails to parse, promotions stays null and the whole list is rebuilt
	 * on the next call.
	 */
	public PromotionObj[] getPromotions() {
		if (promotions == null) {
			JSONArray promoArr = openJsonFile(Constants.KEY_PROMOTIONS);

			ArrayList<PromotionObj> arrList = new ArrayList<PromotionObj>();
			Date date = new Date();

			try {
				for (int i = 0; i < promoArr.length(); i++) {
					PromotionObj promoObj = new PromotionObj(
							promoArr.getJSONObject(i));
					if (promoObj.endDate.compareTo(date) > 0) {
						arrList.add(promoObj);
					}
				}

				promotions = new PromotionObj[arrList.size()];
				for (int i = 0; i < arrList.size(); i++) {
					promotions[i] = arrList.get(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return promotions;
	}

	public JSONArray getPromoVotes() {
		if (promoVotes == null) {
			promoVotes = openJsonFile(Constants.KEY_PROMO_VOTES);
		}
		return promoVotes;
	}

	public JSONArray getRedeemedTreasureHunts() {
		if (redeemedTreasureHunts == null) {
			redeemedTreasureHunts = openJsonFile(Constants.KEY_REDEEMED_TREASURES);
		}

		return redeemedTreasureHunts;
	}

	public JSONObject getSavedPass() {

		JSONObject obj = null;
		try {
			obj = openJsonFile(Constants.KEY_SAVED_PASS).getJSONObject(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Linear search over the cached stores; returns null when no id matches. The per-entry catch
	 * lets the search continue past entries that are null.
	 */
	public StoreObj getStoreById(int storeIdInt) {
		StoreObj[] arr = getStores();

		StoreObj obj;
		for (int i = 0; i < arr.length; i++) {
			try {
				obj = arr[i];
				if (storeIdInt == obj.id) {
					return obj;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public JSONArray getStoreCategories() {
		if (storeCategories == null) {
			storeCategories = openJsonFile(Constants.KEY_STORE_CATEGORY);
		}
		return storeCategories;
	}

	/**
	 * The array is sized before parsing, so if one entry fails the later slots stay null while the
	 * array is still cached.
	 */
	public StoreObj[] getStores() {
		if (stores == null) {
			JSONArray storesArr = openJsonFile(Constants.KEY_STORES);

			stores = new StoreObj[storesArr.length()];

			try {
				for (int i = 0; i < storesArr.length(); i++) {
					JSONObject storeObj = storesArr.getJSONObject(i);
					stores[i] = new StoreObj(storeObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return stores;
	}

	public JSONArray getStyleGuide() {

		if (styleGuide == null) {
			styleGuide = openJsonFile(Constants.KEY_STYLE_GUIDE);
		}
		return styleGuide;
	}

	/**
	 * Without a saved subscription, returns a default with an empty email, subscription NO and
	 * this device's id; the default is not written to disk here.
	 */
	public JSONObject getStyleGuideSubscription() {
		JSONObject retval;
		try {
			retval = openJsonFile(Constants.KEY_STYLE_GUIDE_SUBSCRIPTION).getJSONObject(0);
		} catch (Exception e) {
			retval = new JSONObject();
			try {
				retval.put("email", "");
				retval.put("subscription", "NO");
				retval.put("device_id", getUniqueId());

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		return retval;
	}

	/**
	 * Rereads the treasure hunt file on every call and marks it redeemed yes or no by comparing
	 * its id numerically with the stored redemptions, copying the matching redeem code. On any
	 * failure the hunt becomes an empty object, and the stamps_collected refresh below then fails
	 * inside updateCollectedTreasureStamps and is only logged.
	 */
	public JSONObject getTreasureHunt() {

		try {
			treasureHunt = openJsonFile(Constants.KEY_TREASURE).getJSONObject(0);

			getRedeemedTreasureHunts();
			boolean isRedeemed = false;
			for (int i = 0; i < redeemedTreasureHunts.length(); i++) {
				JSONObject obj = redeemedTreasureHunts.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) == Integer
						.parseInt(treasureHunt.getString("id"))) {
					isRedeemed = true;
					treasureHunt.put("redeem_code", obj.getString("code"));
					break;
				}
			}
			if (isRedeemed) {
				treasureHunt.put("redeemed", "yes");
			} else {
				treasureHunt.put("redeemed", "no");
			}

		} catch (Exception e) {
			e.printStackTrace();
			treasureHunt = new JSONObject();

		}
		updateCollectedTreasureStamps();

		return treasureHunt;
	}

	public JSONArray getTreasureStamps() {

		if (treasureStamps == null) {
			JSONArray tempTreasureStamps = openJsonFile(Constants.KEY_TREASURE_STAMPS);
			// Assigned before getTreasureHunt is called because getTreasureHunt calls
			// updateCollectedTreasureStamps, which calls back into this method; the non-null empty
			// array makes that inner call return at once instead of looping.
			treasureStamps = new JSONArray();

			try {
				// Only stamps of the current hunt are kept; if the hunt has no id, the cache stays
				// empty until it is reset.
				int currTreasureHuntId = getTreasureHunt().getInt("id");

				for (int i = 0; i < tempTreasureStamps.length(); i++) {

					JSONObject currStamp = tempTreasureStamps.getJSONObject(i);
					if(currStamp.getInt("treasurehunt_id") == currTreasureHuntId){
						treasureStamps.put(currStamp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return treasureStamps;
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID, used as the device id for votes and subscriptions.
	 */
	public String getUniqueId() {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return android_id;
	}

	/**
	 * Loads the stored favourite ids once; afterwards the in-memory list is what counts and
	 * writeToFavourites persists it.
	 */
	private void initFavouritesArr() {
		if (favouriteIds == null) {
			JSONArray arr = openJsonFile(Constants.KEY_FAVOURITES);
			favouriteIds = new ArrayList<Integer>();
			try {
				for (int i = 0; i < arr.length(); i++) {
					favouriteIds.add(arr.getInt(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initMemCache() {
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Uses an eighth of the per-app memory class, converted from megabytes to bytes: a memory
		// class of 64 gives 64 * 1048576 / 8 = 8388608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Reads filesDir/filename.json as an array; if that fails it reparses the text as a single
	 * object and wraps it in a one-element array, so object files and array files both come back
	 * as arrays. A missing or unparsable file yields an empty array, never null, so callers can
	 * call length() directly while getJSONObject(0) throws into their catch.
	 */
	private JSONArray openJsonFile(String filename) {
		JSONArray array;
		try {
			ContextWrapper cw = new ContextWrapper(context);
			File f = cw.getFilesDir();
			String s = f.getCanonicalPath();

			File file = new File(s + "/" + filename + ".json");
			String jsonString = convertInputStreamToString(new FileInputStream(
					file));

			array = new JSONArray(jsonString);
		} catch (Exception e) {

			try {
				ContextWrapper cw = new ContextWrapper(context);
				File f = cw.getFilesDir();
				String s = f.getCanonicalPath();

				File file = new File(s + "/" + filename + ".json");
				String jsonString = convertInputStreamToString(new FileInputStream(
						file));

				JSONObject obj = new JSONObject(jsonString);
				array = new JSONArray();
				array.put(obj);
			} catch (Exception e1) {
				e1.printStackTrace();
				array = new JSONArray();
			}
		}

		return array;
	}

	/**
	 * Removes the first matching id only and rewrites the file even when nothing matched.
	 */
	public void removeFromFavourites(StoreObj obj) {
		initFavouritesArr();
		for (int i = 0; i < favouriteIds.size(); i++) {
			if (favouriteIds.get(i).equals(obj.id)) {
				favouriteIds.remove(i);
				break;
			}
		}
		writeToFavourites();
	}

	@Override
	public void requestFailed(HTTPRequest request) {

	}

	@Override
	public void requestFinished(JSONObject jsonObject) {

	}

	/**
	 * The filename doubles as the key in the server reply; an array value is saved as is,
	 * otherwise an object value, and a key with neither is skipped with only a logged error.
	 */
	private void saveJsonArrFromJsonObject(String filename,
			JSONObject jsonObject) {
		try {
			JSONArray jsonArr = jsonObject.getJSONArray(filename);
			String arrStr = jsonArr.toString();
			saveJsonFile(filename, arrStr);

		} catch (Exception e) {
			try {
				JSONObject newObj = jsonObject.getJSONObject(filename);
				String objStr = newObj.toString();
				saveJsonFile(filename, objStr);

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Replaces filesDir/filename.json with jsonStr; failures are only logged, so the cached field
	 * and the file can differ afterwards.
	 */
	private void saveJsonFile(String filename, String jsonStr) {
		try {
			ContextWrapper cw = new ContextWrapper(context);
			File f = cw.getFilesDir();
			String s = f.getCanonicalPath();

			File storesFile = new File(s + "/" + filename + ".json");
			if (storesFile.exists()) {
				// then delete
				storesFile.delete();
			}
			storesFile.createNewFile();

			FileWriter fw = new FileWriter(storesFile, false);

			fw.write(jsonStr);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the code as a one-element array so getParking reads it back as element 0.
	 */
	public void saveParking(String code) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", code);

		JSONArray newArr = new JSONArray();
		newArr.put(obj);

		saveJsonFile(Constants.KEY_PARKING, newArr.toString());

	}

	public void savePass(JSONObject obj) {

		JSONArray newArr = new JSONArray();
		newArr.put(obj);

		saveJsonFile(Constants.KEY_SAVED_PASS, newArr.toString());
	}

	public void saveProfile(JSONObject profile) {
		JSONArray arr = new JSONArray();
		arr.put(profile);

		saveJsonFile(Constants.KEY_PROFILE, arr.toString());
	}

	/**
	 * Appends the redemption without checking for duplicates, then clears both caches so the next
	 * getTreasureHunt reloads and shows the hunt as redeemed.
	 */
	public void saveRedeemedTreasureHunt(String id, String code) {
		redeemedTreasureHunts = getRedeemedTreasureHunts();

		JSONObject newobj = new JSONObject();
		try {
			newobj.put("id", id);
			newobj.put("code", code);

			redeemedTreasureHunts.put(newobj);

			saveJsonFile(Constants.KEY_REDEEMED_TREASURES, redeemedTreasureHunts.toString());

			redeemedTreasureHunts = null;
			treasureHunt = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveStyleGuideSubscription(JSONObject obj) {
		JSONArray arr = new JSONArray();
		arr.put(obj);

		saveJsonFile(Constants.KEY_STYLE_GUIDE_SUBSCRIPTION, arr.toString());
	}

	/**
	 * A stamp whose id already exists among the current hunt's stamps is ignored; new stamps are
	 * appended, persisted and counted into stamps_collected.
	 */
	public void saveTreasureStamp(JSONObject stamp) {
		try {

			treasureStamps = getTreasureStamps();
			// first check if stamp exists
			for (int i = 0; i < treasureStamps.length(); i++) {
				JSONObject obj = treasureStamps.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) == Integer
						.parseInt(stamp.getString("id"))) {
					// already collected
					return;
				}
			}

			treasureStamps.put(stamp);
			// The file is rewritten from the filtered cache, so stamps belonging to other hunts
			// are dropped from it.
			saveJsonFile(Constants.KEY_TREASURE_STAMPS, treasureStamps.toString());
			updateCollectedTreasureStamps();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts cached stamps whose treasurehunt_id equals the hunt id and stores the count as a
	 * string; if treasureHunt is null or has no id the exception is logged and nothing changes.
	 */
	public void updateCollectedTreasureStamps() {
		int collected = 0;
		try {
			for (int i = 0; i < getTreasureStamps().length(); i++) {
				if (Integer.parseInt(getTreasureStamps().getJSONObject(i)
						.getString("treasurehunt_id")) == Integer
						.parseInt(treasureHunt.getString("id"))) {
					collected++;
				}
			}
			treasureHunt.put("stamps_collected", "" + collected);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updateDidFinishLoading(JSONObject jsonObject) {
		try {
			// matches needs the whole value to be exactly YES; anything else skips the file
			// rewrite but still records the update time below.
			if (jsonObject.getString(Constants.KEY_HAS_UPDATE).matches("YES")) {
				final String[] keys = { Constants.KEY_STORE_CATEGORY, Constants.KEY_STORES,
						Constants.KEY_PROMOTION_CATEGORY, Constants.KEY_PROMOTIONS,
						Constants.KEY_TREASURE, Constants.KEY_STYLE_GUIDE,
						Constants.KEY_LOYALTY, Constants.KEY_MALL_INFO };

				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					saveJsonArrFromJsonObject(key, jsonObject);
				}

				// Caches are cleared after the files are rewritten so the getters reread the new
				// data, and stores are reloaded at once. Favourites, votes and redemptions are
				// local state and are left as they are.
				stores = null;
				storeCategories = null;
				promotions = null;
				promotionCategories = null;
				mallInfo = null;
				styleGuide = null;
				treasureStamps = null;
				this.getStores();
			}

			SharedPreferences prefs = context.getSharedPreferences(
					"jpmallPrefs", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = prefs.edit();

			// The time comes from the device clock in the same pattern as the default sent by
			// checkUpdates.
			prefsEditor.putString(Constants.KEY_LAST_UPDATE_TIME,
					dateFormat.format(new Date()));
			prefsEditor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists the whole in-memory id list as a JSON array of numbers, for example [4,12].
	 */
	private void writeToFavourites() {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < favouriteIds.size(); i++) {
			arr.put(favouriteIds.get(i));
		}

		saveJsonFile(Constants.KEY_FAVOURITES, arr.toString());
	}
}
