/*
 * Shows a local HTML page in a WebView with JavaScript enabled and routes every link through
 * urlClicked. A page is prepared by reading an asset with getSiteString into webStr, injecting
 * data with addData, then rendering with loadSite, which needs onCreateView to have created the
 * WebView. getJsonStringFromHashmap turns a string map into the JSON text that addData writes into
 * the page.
 */
package com.calnolor.jpmall;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseWebview extends BaseFragment {

	protected WebView webview;
	/**
	 * Starts as an empty JSON object, so addData without data leaves the page's data object empty.
	 */
	protected String dataStr = "{}";
	protected String webStr;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_fragment, container, false);

		webview = (WebView)view.findViewById(R.id.webView);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new JpmallWebViewClient());

		return view;
	}

	/* add jpmall website override to prevent escaping jpmall app */
	private class JpmallWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			urlClicked(url);
			// Returning true stops the WebView from loading any URL itself; urlClicked decides
			// what happens.
			return true;
		}
	}

	protected void urlClicked (String url) {
		// Only logs the URL here, so links go nowhere unless this is overridden.
		Log.d(null, url);
	}

	protected void loadSite() {
		// The asset folder as base URL lets relative paths in the page resolve to bundled assets.
		webview.loadDataWithBaseURL( "file:///android_asset/", webStr, "text/html", null, null);
	}

	protected String getSiteString (String siteName) {
		String retVal = "";
		try {
			// siteName gets ".html" added, e.g. "about" opens asset "about.html"; on any failure
			// the method returns an empty string.
			InputStream input = getActivity().getAssets().open(siteName + ".html");

			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			// byte buffer into a string
			retVal = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	// to add data into javascript string
	protected void addData () {
		// Matches the exact text "var data = {}", spacing included, and replaces every occurrence.
		webStr = webStr.replace("var data = {}", "var data = " + dataStr);
		// Lets the page build image URLs from the same base as the native list.
		webStr = webStr.replace("URL_IMAGES", Constants.IMAGES);
	}

	protected String getJsonStringFromHashmap (HashMap<String, String> hashmap) {
		String retVal = "{}";

		try {
			JSONObject jsonObj = new JSONObject();
			// An empty map gives "{}"; on an exception the method also returns "{}".
			Object[] keysArr = hashmap.keySet().toArray();
			for (int i = 0; i < keysArr.length; i++) {
				String key = (String)keysArr[i];
				jsonObj.put(key, hashmap.get(key));
			}

			retVal = jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	@Override
	public void onDestroyView () {
		webview.destroyDrawingCache();
		// The WebView is destroyed before the fragment's own view teardown runs.
		webview.destroy();
		super.onDestroyView();
	}
}
