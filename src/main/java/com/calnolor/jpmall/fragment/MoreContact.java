/*
 * Fills four contact fields with HTML from DataCenter's mall info: opening hours, address, phone
 * and email. All four reads share one try block, so a missing key leaves that field and every
 * later one unset. The header is still set.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;

import org.json.JSONObject;

public class MoreContact extends BaseFragment {
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.contact_fragment, container, false);
		try {
			JSONObject mallInfo = DataCenter.sharedInstance().getMallInfo();
			TextView openingTv = (TextView)view.findViewById(R.id.contactOpeningHours);
			openingTv.setText(Html.fromHtml(mallInfo.getString("Opening Hours")));
			
			TextView addressTv = (TextView)view.findViewById(R.id.contactAddress);
			addressTv.setText(Html.fromHtml(mallInfo.getString("Address")));
			
			TextView phoneTv = (TextView)view.findViewById(R.id.contactPhone);
			phoneTv.setText(Html.fromHtml(mallInfo.getString("Phone")));
			
			TextView emailTv = (TextView)view.findViewById(R.id.contactEmail);
			emailTv.setText(Html.fromHtml(mallInfo.getString("Email")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		setHeaderText(view, "CONTACT US");
		
		return view;
	}
}
