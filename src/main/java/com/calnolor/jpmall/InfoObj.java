/*
 * Plain data holder whose text fields start empty and whose image starts null.
 */
package com.calnolor.jpmall;

import android.graphics.Bitmap;

// holds info like title, body text and images
public class InfoObj {

	public String listItemText = "";
	public String titleText = "";
	public String bodyText = "";
	public Bitmap image = null;
	
	public InfoObj() {
	}
	
}
