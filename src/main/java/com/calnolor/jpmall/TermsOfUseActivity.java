/*
 * Shows the mall's terms of use and keeps the user on that screen until they agree. The asset page
 * termOfUse.html is loaded with its %content% marker replaced by the terms text from the mall
 * info. Following a link whose URL contains "agree" records acceptance in shared preferences and
 * closes the activity, which stops MainActivity from launching it again.
 */
package com.calnolor.jpmall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfUseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		this.setContentView(R.layout.activity_terms_of_use);
		
		WebView wv = (WebView)this.findViewById(R.id.webView);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		String htmlStr = this.getSiteString("termOfUse"); 
		JSONObject mallInfo = DataCenter.sharedInstance().getMallInfo();
		try {
			// If the mall info has no terms entry, the exception is logged and the marker stays in
			// the page.
			htmlStr = htmlStr.replace("%content%", mallInfo.getString("Terms Of Use"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The asset base URL lets the page's relative links resolve to bundled assets.
		wv.loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", null, null);
		wv.setWebViewClient(new JpmallWebViewClient());
	}
	
	@Override
	public void onBackPressed() {
		// user can't go back
	}

	/**
	 * Reads a whole asset page, sizing the buffer from available(); returns an empty string on any
	 * failure.
	 */
	protected String getSiteString(String siteName) {
		String retVal = "";
		try {
			InputStream input = this.getAssets().open(siteName + ".html");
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
	
	class JpmallWebViewClient extends WebViewClient {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean hrefCheck = false;
			// indexOf > 0 counts "agree" only after the URL's first character.
			if (url.indexOf("agree") > 0) {
				hrefCheck = true;
				finish();
				SharedPreferences prefs = getSharedPreferences("jpmallPrefs", Context.MODE_PRIVATE);
				prefs.edit().putBoolean(Constants.KEY_TERMS_OF_USE, true).commit();
			} else {
				hrefCheck = super.shouldOverrideUrlLoading(view, url);
			}
		    
	    	return hrefCheck;
	    }
	}
}
