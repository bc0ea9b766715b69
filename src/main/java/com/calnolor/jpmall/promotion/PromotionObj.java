/*
 * A promotion list item parsed from server JSON. It sorts by start date, and its search text is
 * the title plus a store name that is looked up once and cached.
 */
package com.calnolor.jpmall.promotion;

import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.StoreObj;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionObj extends ListObj{
    
    public String description;
    public String tnc;
    public String start_date;
    public String end_date;
    
    public Date  startDate;
    public Date endDate;
    
    public String event_time;
    public String event_venue;
    
    public String video;
    
    public int store_id;
    
    public String[] tags;
    
    private String storeName = null;
  
	/**
	 * All fields are parsed in one try. Required fields use get*, optional ones use opt*. A
	 * missing required field or an unparsable date stops parsing at that point and is only
	 * printed, so later fields such as tags or extraText stay unset.
	 */
	public PromotionObj(JSONObject jsonObject){
    	
    	try{

    		name = jsonObject.getString("title");
    		id = Integer.parseInt(jsonObject.getString("id"));
    		
    		event_time = jsonObject.optString("event_time");
    		category = Integer.parseInt(jsonObject.getString("category"));
    		description = jsonObject.getString("description");
    		tnc = jsonObject.optString("tnc");
    		image = jsonObject.getString("image");
    		video = jsonObject.optString("video");
    		event_venue = jsonObject.optString("event_venue");
    		// none or an empty one is 0: no store
    		store_id = jsonObject.optInt("store_id");
    		
    		// Both dates are parsed with the shared format from DataCenter, and the original
    		// strings are kept for display.
    		SimpleDateFormat dateFormat = DataCenter.sharedInstance().dateFormat;
    		end_date = jsonObject.getString("end_date");
    		endDate = dateFormat.parse(end_date);
    		start_date = jsonObject.getString("start_date");
    		startDate = dateFormat.parse(start_date);
    		
    		searchable = true;
    		
    		JSONArray tagsArr = jsonObject.getJSONArray("tags");
    		tags = new String[tagsArr.length()];
    		for(int i=0;i<tagsArr.length();i++){
    			tags[i] = tagsArr.getString(i);
    		}
    		
    		extraText = description;
        
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
    }

	@Override
	public int compareTo(ListObj another) {
		PromotionObj obj = (PromotionObj) another;
		// Sorts ascending by start date. Both objects must be PromotionObj instances with parsed
		// dates.
		return this.startDate.compareTo(obj.startDate);
	}

	@Override
	public String getSearchableText() {
		// The lookup runs once and is cached. A store_id of 0 caches an empty name, giving the
		// title followed by a trailing space.
		if(storeName == null){
			if(store_id > 0){
				
				StoreObj store = DataCenter.sharedInstance().getStoreById(store_id);
				storeName = store.name;
				
			} else {
				storeName = "";
			}
		}
		
		return name + " " + storeName;
	}
	
    
}
