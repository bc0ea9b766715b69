/*
 * Stand-in for the Facebook SDK's com.facebook.android.Facebook (sign-in service: plain stand-in).
 * MainActivity only declares a field of this type.
 */
package com.facebook.android;

public class Facebook {
}
