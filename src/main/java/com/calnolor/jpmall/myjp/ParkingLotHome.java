/*
 * Shows the user's saved parking lot and offers two actions on it. The scan button starts a QR
 * scan through an intent with request code 0. onActivityResult reads the scanned text as a store
 * id, saves it through DataCenter when that store is a parking lot, and refreshes the label. The
 * locate button reads the saved parking id back and pushes ParkingLotSelectShop to route to it.
 * The view field is set in onCreateView and must exist before updateParkingZoneText runs.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;

import java.util.Locale;

import org.json.JSONObject;

public class ParkingLotHome extends BaseFragment {

	/**
	 * Kept so that updateParkingZoneText can find the label after a scan, outside onCreateView.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.parking_lot_menu, container, false);
		setHeaderText(view, "my parking lot");

		View rescan = view.findViewById(R.id.scanParkingBtn);
		rescan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.google.zxing.client.android.JPMALLSCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent,0);
				trackClick("parking lot scan attempt");
			}
		});
		
		View locate = view.findViewById(R.id.locateParkingBtn);
		locate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				JSONObject parking = DataCenter.sharedInstance()
						.getParking();
				try {
					// A missing or unreadable saved record throws here and is only printed, so the
					// button then does nothing.
					int destId = parking.getInt("id");
					ParkingLotSelectShop selectShop = new ParkingLotSelectShop(destId);
					pushFragment(selectShop, "select starting shop");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Runs after the view field is assigned, because the method looks up the label inside it.
		updateParkingZoneText();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
					String contents = intent.getStringExtra(
							"SCAN_RESULT");

					Boolean isParking = false;
					try {
						// The parse only tests the text. Integer.parseInt also throws
						// NumberFormatException on null, so a missing result takes this branch
						// too, as "abc" does.
						Integer.parseInt(contents);
					} catch (NumberFormatException e) {
						AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
						ad.setPositiveButton("Ok", null);
						trackClick("parking lot scan failed");

						ad.setTitle("Invalid code");
						ad.setMessage("The code you scanned doesn't belong to a carpark");
						ad.show();
						return;
					}
					int storeId = Integer.parseInt(contents);
					StoreObj storeObj = DataCenter.sharedInstance()
							.getStoreById(storeId);
					if (storeObj != null) {
						// Only a known store with category 3349 counts as a parking lot. Unknown
						// ids also fall into the invalid-code branch.
						if (storeObj.category == 3349) {
							isParking = true;
						} 
					}

					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setPositiveButton("Ok", null);

					// For example, "12" naming a store of category 3349 is saved, while "99999"
					// with no such store, or a store of another category, shows this alert.
					if (!isParking) {
						trackClick("parking lot scan failed");
						ad.setTitle("Invalid code");
						ad.setMessage("The code you scanned doesn't belong to a carpark");
					} else {
						try {
							DataCenter.sharedInstance().saveParking(contents);
							updateParkingZoneText();
							trackClick("parking lot scan successful");
							ad.setMessage("You have saved the parking lot: "
									+ storeObj.name);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ad.show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				trackClick("parking lot scan cancelled");
			}
		}
	}
	
	public void updateParkingZoneText(){
		JSONObject parking = DataCenter.sharedInstance()
				.getParking();
		try {
			int destId = parking.getInt("id");
			StoreObj store = DataCenter.sharedInstance().getStoreById(destId);
			TextView parkingZone = (TextView) view.findViewById(R.id.parkingZoneText);
			// The fixed English locale keeps the upper-casing the same whatever the device
			// language is.
			parkingZone.setText(store.name.toUpperCase(Locale.ENGLISH));
		} catch (Exception e){
			// This covers no saved lot or an id with no store: the label keeps its previous text.
			e.printStackTrace();
		}
	}
}
