/*
 * Base list item that sorts by name ignoring case and can turn its HTML extra text into plain
 * text.
 */
package com.calnolor.jpmall;

import android.text.Html;

public class ListObj implements Comparable<ListObj>{
	public int id;
	public int category;
	public boolean searchable = false;
	public String name;
	public String image = "";
	public String extraText = "";
	
	@Override
	public int compareTo(ListObj another) {
		// Upper-casing both sides makes "apple" and "Apple" compare equal; a null name throws.
		return this.name.toUpperCase().compareTo(another.name.toUpperCase());
	}
	
	public String getSearchableText() {
		return name;
	}
	
	public String getHTMLStrippedExtraText() {
		return Html.fromHtml(extraText).toString();
	}
	
}
