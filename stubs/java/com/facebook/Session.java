/*
 * Stand-in for the Facebook SDK 3.0's Session (sign-in service: plain stand-in, not the SDK).
 * FacebookActivity.openSession makes the active session; nothing signs in to a real service.
 */
package com.facebook;

public class Session {

	private static Session activeSession = null;
	private SessionState state;

	Session(SessionState state) {
		this.state = state;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}
}
