/*
 * Sends one POST request in the background and hands the JSON reply to a delegate. Callers set
 * form fields with setPostDic, or a bitmap with setImageBitmap, plus one optional header, then
 * call startAsync. A first AsyncTask opens the connection and writes either a url-encoded form
 * body or a multipart JPEG upload. When that succeeds, its onPostExecute starts a second AsyncTask
 * that reads and parses the reply. Both tasks share this object's url, request and
 * requestSucceeded, and the delegate gets requestFinished or requestFailed from onPostExecute, on
 * the main thread.
 */
package com.calnolor.jpmall;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class HTTPRequest {

	/**
	 * Receives the outcome; when null, results and failures are dropped without notice.
	 */
	public HTTPRequestDelegate delegate;
	public URL url;
	/**
	 * Opened by the send task and read later by the response task, so it links the two stages.
	 */
	public HttpURLConnection request;
	
	/**
	 * Form body built by setPostDic; sent only when no bitmap is set.
	 */
	private	String	postParamsStr = "";
	private String headerKey = null;
	private String headerValue = null;
	/**
	 * Set by the send task and read in its onPostExecute to choose between reading the reply and
	 * reporting failure.
	 */
	private boolean	requestSucceeded;
	/**
	 * When non-null, the request becomes a multipart upload and postParamsStr is ignored.
	 */
	private Bitmap	bitmap = null;
	
	/**
	 * Multipart field name, file name and delimiters used to frame the JPEG part.
	 */
	String attachmentName = "file";
	String attachmentFileName = "receipt.jpg";
	String crlf = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	
	/**
	 * A malformed address is only logged and leaves url null, so the send task throws on
	 * openConnection and the delegate gets requestFailed.
	 */
	public HTTPRequest(String nsUrl) {
		try {
			this.url = new URL(nsUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each pair is UTF-8 url-encoded and prefixed with "&", so {"token": "a b"} yields
	 * "&token=a+b". A null value is sent as the text "null", pair order follows the HashMap's
	 * iteration order, and each call replaces any earlier body.
	 */
	public void setPostDic(HashMap<String, String> params) {
		Object[] keysArr = params.keySet().toArray();
		String paramsStr = "";
		for(int i = 0; i < keysArr.length; ++i) {
			Object keyObj = keysArr[i];
			String key = keyObj.toString();
			String value = params.get(key);
			try {
				paramsStr += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		this.postParamsStr = paramsStr;
	}
	
	/**
	 * Only one extra header is kept; a second call overwrites the first.
	 */
	public void setHeader(String key, String value) {
		this.headerKey = key;
		this.headerValue = value;
	}
	
	public void setImageBitmap(Bitmap bt) {
		this.bitmap = bt;
	}
	
	
	/**
	 * Each call starts a new task on this same object, and all tasks share request and
	 * requestSucceeded, so run it once per request.
	 */
	public void startAsync() {
		ASIHttpRequestAsync async = new ASIHttpRequestAsync();
		async.currASI = this;
		async.execute("");
	}
	
	/**
	 * Send stage: writes the request body, then chains to the read stage.
	 */
	private class ASIHttpRequestAsync extends AsyncTask<String, Void, String> {

		public HTTPRequest currASI;
		
		@Override
		protected String doInBackground(String...params) {
			try {
				currASI.request = (HttpURLConnection)
				currASI.url.openConnection();
				
				if (headerKey != null) {
					currASI.request.setRequestProperty(headerKey, headerValue);
				}
				
				// Waits up to 15 seconds for the connection.
				currASI.request.setConnectTimeout(15000);
				currASI.request.setRequestMethod( "POST" );
				currASI.request.setRequestProperty( "Content-Type", 
			               "application/x-www-form-urlencoded");
				
				// A bitmap switches the content type to multipart with the fixed boundary,
				// overriding the form type set just above.
				if (bitmap != null) {
					currASI.request.setRequestProperty("Connection", "Keep-Alive");
					currASI.request.setRequestProperty("Cache-Control", "no-cache");
					currASI.request.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					
					currASI.request.setUseCaches(false);
					currASI.request.setDoInput(true);
					currASI.request.setDoOutput(true); 
				} else {
					// Content-Length is the byte length of the form body in the platform default
					// charset.
					currASI.request.setRequestProperty( "Content-Length",
			               Integer.toString(currASI.postParamsStr.getBytes().length));
					currASI.request.setRequestProperty("Content-Language", "en-US");
			        
					currASI.request.setUseCaches(false);
	 		        currASI.request.setDoInput(true);
			        currASI.request.setDoOutput(true);
				}
				
				Log.d("Request URL:", currASI.request.toString());
				
				// Opening the output stream sends the headers, so every request property must be
				// set before this line.
				DataOutputStream wr = new DataOutputStream(currASI.request.getOutputStream());
				if (bitmap != null) {
					wr.writeBytes(twoHyphens + boundary + crlf);
			        wr.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
			        wr.writeBytes(crlf);
			        
			        // The JPEG, at quality 90, is streamed straight into the body between the part
			        // header and the closing boundary.
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, wr);
			        
			        wr.writeBytes(crlf);
			        wr.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
				} else {
			        wr.writeBytes(currASI.postParamsStr);
				}
		        wr.flush ();
		        wr.close ();
		        
				// Success here only means the body was written; the reply is checked in the read
				// stage.
				currASI.requestSucceeded = true;
			} catch (Exception e) {
				e.printStackTrace();
				currASI.requestSucceeded = false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d("Post Execute:", "" + result);
			if (requestSucceeded) { // start async task to get the response
				ReadHTTPURLConnection task = new ReadHTTPURLConnection();  
				task.currASI = this.currASI;
				task.execute("");
			} else {
				// Runs on the main thread.
				if (delegate != null) {
					delegate.requestFailed(this.currASI);	
				}
			}
		}
		
	}
	
	/**
	 * Read stage: reads the reply from the same connection and parses it as a JSON object.
	 */
	private class ReadHTTPURLConnection extends AsyncTask<String, Void, String> {

		
		public HTTPRequest currASI;
		private JSONObject jsonObj = null;
		
		@Override
		protected String doInBackground(String...params) {
			String jsonString = "";
			try {
				// getInputStream waits for the server's reply and throws for an error status,
				// which leaves jsonObj null.
				InputStream in = new BufferedInputStream(currASI.request.getInputStream());
				jsonString = DataCenter.convertInputStreamToString(in);
				// A reply that isn't a JSON object throws here and is logged with its raw text.
				jsonObj = new JSONObject(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("php error:", jsonString);
			}
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d("Post Execute:", "" + result);
			
			if (delegate != null) {
				// Any failure in this stage reaches the delegate as requestFailed with the
				// original request.
				if (jsonObj != null) {
					delegate.requestFinished(jsonObj);
				} else {
					Log.e(null, "can't convert response to json object");
					delegate.requestFailed(this.currASI);
				}
			}
		}
		
	}
	
}
