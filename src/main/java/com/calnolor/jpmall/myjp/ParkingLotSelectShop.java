/*
 * Lets the user pick a starting shop, then shows a route to a fixed destination store. The
 * destination id comes in through the constructor. The start button pushes a NavigateTable in
 * start mode with this fragment as its delegate, and the table calls setStart back with the chosen
 * shop. The route button pushes a Map from start to destination with the mobility checkbox's
 * state, or shows an alert while no start is chosen.
 */
package com.calnolor.jpmall.myjp;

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
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;
import com.calnolor.jpmall.fragment.Map;
import com.calnolor.jpmall.fragment.NavigateTable;
import com.calnolor.jpmall.fragment.NavigateTableDelegate;

public class ParkingLotSelectShop extends BaseFragment implements NavigateTableDelegate {
    private View view;
    private StoreObj startObj = null;
    /**
     * Store id of the destination; it is turned into a store only when the route button's listener
     * is created.
     */
    protected int destId;
    BaseCheckBox mobilityCheck;
    
    public ParkingLotSelectShop(int _destId){
    	destId = _destId;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.parking_select_shop_fragment,
				container, false);

		setHeaderText(view, "my parking lot");

		RelativeLayout mobility = (RelativeLayout) view.findViewById(R.id.mobilityCheckbox);
		mobilityCheck = new BaseCheckBox(mobility, "Mobility Routing");
		setTexts();
		final ParkingLotSelectShop shop = this;
		
		view.findViewById(R.id.parkingStartBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NavigateTable table = new NavigateTable(shop, NavigateTable.NAVIGATE_TABLE_START);
						pushFragment(table, "select starting shop");
					}
				});

		view.findViewById(R.id.showRouteBtn).setOnClickListener(new View.OnClickListener(){
			// Looked up once, when onCreateView builds the listener, not on each click.
			private StoreObj destObj = DataCenter.sharedInstance()
					.getStoreById(destId);
			
			@Override
			public void onClick(View v) {
				if (startObj == null) {
					showAlert();
				} else {
					Map map = new Map(startObj, destObj, mobilityCheck.isChecked);
					pushFragment(
							map,
							"directions from " + startObj.name + " to "
									+ destObj.name);
				}
			}
		});

		return view;
	}
	
	private void showAlert() {
		String title = "No start point";
		String message = "Please select a shop near you";

		trackClick("no start point selected");

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton("OK", null);
		ad.show();
	}

	@Override
	public void setDestination(StoreObj obj) {
	}

	@Override
	public void setStart(StoreObj obj) {
		// Called by NavigateTable after a pick; the route button reads this field and the label is
		// redrawn from it.
		this.startObj = obj;
		setTexts();
	}

	@Override
	public String getDestinationName() {
		return "";
	}

	@Override
	public String getStartName() {
		return null;
	}
	
	private void setTexts() {
		TextView startText = (TextView) view.findViewById(R.id.parkingStartText);
		if (startObj == null) {
			startText.setHint("Select the shop nearest to you");
		} else {
			String text = startObj.name;
			// Names over 38 characters are cut to 35 plus "...", so a 40-character name shows as
			// 38 characters.
			if (text.length() > 38) {
				text = text.substring(0, 35) + "...";
			}
			startText.setText(text);
			startText.setTextColor(Color.BLACK);
		}
	}
	
}
