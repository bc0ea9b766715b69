/*
 * Callbacks HTTPRequest invokes on the main thread: parsed JSON, or the failed request.
 */
package com.calnolor.jpmall;

import org.json.JSONObject;

public interface HTTPRequestDelegate {

	public void requestFinished(JSONObject jsonObj);
	public void requestFailed(HTTPRequest req);
	
}
