/*
 * Stand-in for the Facebook SDK 3.0's SessionState (sign-in service: plain stand-in, not the SDK).
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
