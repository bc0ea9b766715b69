/*
 * Route planner screen: holds a start and a destination store and turns them into a Map route. The
 * start and end buttons push NavigateTable pickers, which call back through setStart or
 * setDestination; each call refreshes the two labels. The show-route button checks both stores,
 * then pushes a Map with the mobility checkbox state. The constructor can preset the destination.
 */
package com.calnolor.jpmall.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jpmall.BaseCheckBox;
import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;

public class NavigateHome extends BaseFragment implements NavigateTableDelegate {
	/**
	 * Kept so that setTexts can run from picker callbacks after onCreateView. Calling a setter
	 * before the view exists would fail on a null view.
	 */
	View view;
	StoreObj startObj = null;
	StoreObj destObj = null;
	BaseCheckBox mobilityCheck;
	
	public NavigateHome(StoreObj destObj) {
		this.destObj = destObj;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.navigate_fragment, container, false);
		setTexts();

		RelativeLayout mobility = (RelativeLayout)view.findViewById(R.id.mobilityCheckbox);
		mobilityCheck = new BaseCheckBox(mobility, "Mobility Routing");
		
		// Inside the listeners, this would refer to the listener, so the fragment is captured for
		// the picker delegate.
		final NavigateHome home = this;
		view.findViewById(R.id.navigateStartBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mode tells the start picker from the destination picker. Both report back
				// through this delegate.
				NavigateTable table = new NavigateTable(home, NavigateTable.NAVIGATE_TABLE_START);
				pushFragment(table, "select start point");
			}
		});
		
		view.findViewById(R.id.navigateEndBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NavigateTable table = new NavigateTable(home, NavigateTable.NAVIGATE_TABLE_DEST);
				pushFragment(table, "select destination point");
			}
		});
		
		view.findViewById(R.id.showRouteBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The start is checked first, so when both are missing only the start alert
				// appears.
				if (startObj == null) {
					showAlert(true);
				}
				else if (destObj == null) {
					showAlert(false);
				}
				else {
					Map map = new Map(startObj, destObj, mobilityCheck.isChecked);
					pushFragment(map, "directions from " + startObj.name + " to " + destObj.name);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Also records which field was missing through trackClick before showing the alert.
	 */
	private void showAlert(boolean startPointIsMissing) {
		String title = "";
		String message = "";
		if (startPointIsMissing) {
			title = "No start point";
			message = "Please select a shop near you";
			trackClick("no start point selected");
		}
		else {
			title = "No destination";
			trackClick("no destination selected");
			message = "Please select a shop you want to go to";
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton("OK", null);
		ad.show();
	}
	
	public void setDestination(StoreObj obj) {
		destObj = obj;
		setTexts();
	}
	
	public void setStart(StoreObj obj) {
		startObj = obj;
		setTexts();
	}
	
	/**
	 * Returns an empty string when no store has been chosen yet.
	 */
	public String getDestinationName() {
		return (destObj == null) ? "" : destObj.name;
	}
	
	public String getStartName() {
		return (startObj == null) ? "" : startObj.name;
	}
	
	private void setTexts() {
		TextView startText = (TextView)view.findViewById(R.id.navigateStartText);
		TextView endText = (TextView)view.findViewById(R.id.navigateEndText);
		
		if (startObj == null) {
			startText.setHint("Select the shop nearest to you");
		}
		else {
			String text = startObj.name;
			// Long names are cut to 35 characters plus "...", so at most 38 characters show. A
			// 40-character name becomes 38.
			if (text.length() > 38) {
				text = text.substring(0, 35) + "...";
			}
			startText.setText(text);
			startText.setTextColor(Color.BLACK);
		}
		if (destObj == null) {
			endText.setHint("Select the shop you wish to go");
		}
		else {
			String text = destObj.name;
			if (text.length() > 38) {
				text = text.substring(0, 35) + "...";
			}
			endText.setText(text);
			endText.setTextColor(Color.BLACK);
		}
	}
}
