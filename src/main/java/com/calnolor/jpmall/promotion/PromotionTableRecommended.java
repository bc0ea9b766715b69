package com.calnolor.jpmall.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;

import java.util.Arrays;

import org.json.JSONObject;

public class PromotionTableRecommended extends PromotionTable {
	
	@Override
	protected ListObj[] getAllItems() {
		JSONObject profile = DataCenter.sharedInstance().getProfile();
		PromotionObj[] allPromos = DataCenter.sharedInstance().getPromotions();
		// Arrays.sort on objects is stable, so promotions with equal rank keep this natural order
		// after the sort by rank.
		Arrays.sort(allPromos);
		
		ListObj[] retVal = new ListObj[allPromos.length];
		RecommendedPromoComparable[] compareArr = new RecommendedPromoComparable[allPromos.length];
		
		try {
			// Rank each promotion by the profile's scores for its tags
			for (int i = 0; i < allPromos.length; i ++) {
				PromotionObj currObj = allPromos[i];
				RecommendedPromoComparable comparable = new RecommendedPromoComparable(currObj);
				compareArr[i] = comparable;
				String[] tags = currObj.tags;
				for (String tag : tags) {
					// The rank is the sum of the profile's numeric values for the tags. For
					// example, tags a and b with a="3" and b="2" give a rank of 5. A tag the
					// profile has no value for counts 0.
					comparable.rank += Integer.parseInt(profile.optString(tag, "0"));
				}
			}
			
			// Sorts in ascending order, so the lowest rank comes first.
			Arrays.sort(compareArr);

			for (int i = 0; i < compareArr.length; i ++) {
				retVal[i] = compareArr[i].obj;
			}
				
			} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	@Override
	protected ListObj[] getAllCompared() {
		// Items are computed only once and reused on later calls.
		if (allComparedArr == null) {
			allComparedArr = getAllItems();
		}
		currFullListData = allComparedArr;
		this.currListData = allComparedArr;
		return allComparedArr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHeaderText(view, "recommended promos");
		return view;
	}

}
