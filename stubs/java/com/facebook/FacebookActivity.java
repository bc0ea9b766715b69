/*
 * Stand-in for the Facebook SDK 3.0's FacebookActivity (sign-in service: plain stand-in, not the SDK).
 * openSession opens a local session at once and reports its state to onSessionStateChange.
 */
package com.facebook;

import android.support.v4.app.FragmentActivity;

public class FacebookActivity extends FragmentActivity {

	protected void onSessionStateChange(SessionState state, Exception exception) {
	}

	protected void openSession() {
		Session session = new Session(SessionState.OPENED);
		Session.setActiveSession(session);
		onSessionStateChange(session.getState(), null);
	}
}
