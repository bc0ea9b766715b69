/*
 * Callback through which a fragment hears Facebook session state changes.
 */
package com.calnolor.jpmall.promotion;

import com.facebook.SessionState;

public interface FacebookShare {

	public void onSessionStateChanged(SessionState state,
			Exception exception);
	
}
