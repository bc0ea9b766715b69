/*
 * Stand-in for Google Analytics v1's GoogleAnalyticsTracker (analytics service: plain stand-in).
 * Page views are written to the log; nothing is sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String pageUrl) {
		Log.d("GoogleAnalyticsTracker", accountId + " " + pageUrl);
	}
}
