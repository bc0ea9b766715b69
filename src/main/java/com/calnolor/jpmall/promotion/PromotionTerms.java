/*
 * Shows the treasure hunt's terms and conditions. It inflates the terms layout, copies the tnc
 * string from the shared treasure-hunt JSON into its text view, and then sets the header.
 */
package com.calnolor.jpmall.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;

import org.json.JSONObject;

public class PromotionTerms extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.terms_fragment, container, false);
		
		JSONObject treasureHunt = DataCenter.sharedInstance().getTreasureHunt();
		TextView tv;
		try {
			String tnc = treasureHunt.getString("tnc");
			tv = (TextView) view.findViewById(R.id.termsText);
			tv.setText(tnc);
		} catch (Exception e) {
			// If the JSON or its tnc key is missing, the text view keeps its layout default and
			// the header is still set.
			e.printStackTrace();
		}
		
		setHeaderText(view, "terms and conditions");
		return view;
	}

}
