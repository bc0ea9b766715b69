/*
 * Builds the list for the in-store promotions table. It finds the id of the category named In
 * Store Promotions, keeps only the promotions in that category, and sorts them with the latest
 * start date first. onCreateView adds the header text after the parent builds the view.
 */
package com.calnolor.jpmall.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionTableInStore extends PromotionTable {
	
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	
	@Override
	protected ListObj[] getAllItems() {
		JSONArray promoCats = DataCenter.sharedInstance().getPromotionCategories();
		ListObj[] allPromos = DataCenter.sharedInstance().getPromotions();
		
		ListObj[] retVal = null;
		ArrayList<ListObj> newArr = new ArrayList<ListObj>();
		
		int inStoreId = -1;
		
		try {
			for (int i = 0; i < promoCats.length(); i ++) {
				JSONObject promoCat = promoCats.getJSONObject(i);
				// matches() treats the name as a regular expression that must match the whole
				// string. If several categories match, the last one's id wins.
				if (promoCat.getString("name").matches("In Store Promotions")) {
					inStoreId = Integer.parseInt(promoCat.getString("id"));
				}
			}
			
			// With no matching category the method returns null, not an empty array.
			if (inStoreId >= 0) {
				for (ListObj obj : allPromos) {
					if (obj.category == inStoreId) {
						newArr.add(obj);
					}
				}
				
				retVal = new ListObj[newArr.size()];
				for (int i = 0; i < newArr.size(); i ++) {
					retVal[i] = newArr.get(i);
				}
				
				Arrays.sort(retVal, new ListObjComparator());
			}
			
		} catch (Exception e) {
			// On any failure, such as a missing key or a non-numeric id, the trace is printed and
			// retVal is returned as it stands, which is null if the array was never built.
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHeaderText(view, "in store promos");
		return view;
	}
	
	// Orders promotions by start date, latest first
	private class ListObjComparator implements Comparator<ListObj> {

		@Override
		public int compare(ListObj first, ListObj second) {
			// Returns 1 when the first date is earlier, so later dates sort first. If either date
			// fails to parse, the pair counts as equal.
			int retVal = 0;
			String s1 = ((PromotionObj)first).start_date;
			String s2 = ((PromotionObj)second).start_date;
			try {
				Date d1 = df.parse(s1);
				Date d2 = df.parse(s2);
				if (d1.before(d2)) {
					retVal = 1;
				} else if (d1.after(d2)) {
					retVal = -1;
				} else {
					retVal = 0;
				}
			} catch (ParseException e) {
			}
			
			return retVal;
		}
		
	}

}
