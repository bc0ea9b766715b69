/*
 * Stand-in for the Facebook SDK 3.0's FacebookException (sign-in service: plain stand-in, not the SDK).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
