/*
 * Shows one information item, or the parking fees, in a title-and-body layout with HTML
 * formatting. Two constructors take an InfoObj and a header title, with an optional flag to turn
 * newlines into breaks. The boolean constructor selects parking mode, where no InfoObj is held and
 * the body comes from the "Parking Fees" mall-info key.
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
import com.calnolor.jpmall.InfoObj;
import com.calnolor.jpmall.R;

public class MoreMallInfo extends BaseFragment {
	private InfoObj data;
	private String headerTxt = "";
	private boolean lineBreak;
	private boolean forParking;
	
	public MoreMallInfo(InfoObj obj, String title) {
		data = obj;
		headerTxt = title;
	}
	
	public MoreMallInfo(InfoObj obj, String title, boolean convertLineBreak) {
		data = obj;
		headerTxt = title;
		lineBreak = convertLineBreak;
	}
	
	public MoreMallInfo(boolean forParkingFees) {
		forParking = forParkingFees;
		headerTxt = "PARKING FEES";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.info_object_fragment, container, false);
		TextView title = (TextView)view.findViewById(R.id.info_object_title);
		
		// In parking mode, data is null, so this branch must not touch it.
		if(forParking){
			title.setVisibility(View.GONE);
			try {
				String htmlString = DataCenter.sharedInstance().getMallInfo().getString("Parking Fees");
				setHeaderText(view, headerTxt);
				TextView body = (TextView)view.findViewById(R.id.info_object_body);
				body.setText(Html.fromHtml(htmlString));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
		
			// matches("") is true only for an empty string, which hides the title. titleText must
			// not be null.
			if (data.titleText.matches("")) {
				title.setVisibility(View.GONE);
			}
			else {
				title.setText(data.titleText);
			}
				
			setHeaderText(view, headerTxt);
			
			TextView body = (TextView)view.findViewById(R.id.info_object_body);
			body.setText(Html.fromHtml(data.bodyText));
			// Html.fromHtml treats raw newlines as spaces. So "a\nb" becomes "a<br />b" to keep
			// the break, and this text replaces the body set just above.
			if (lineBreak) {
				body.setText(Html.fromHtml(data.bodyText.replace("\n", "<br />")));
			}
		}
		
		return view;
	}	
}
