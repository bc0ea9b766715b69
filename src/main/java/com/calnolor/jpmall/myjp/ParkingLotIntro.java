/*
 * Offers a single scan button that starts a QR scan with request code 0 and handles the result as
 * ParkingLotHome does. A numeric code naming a known store in the parking category is saved
 * through DataCenter, and anything else raises an invalid-code alert. On success this fragment
 * also swaps itself out for ParkingLotHome, so the saved lot is what the user sees next.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;

public class ParkingLotIntro extends BaseFragment {

	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.parking_tour_btn_layout,
				container, false);

		setHeaderText(view, "my parking lot");

		ImageButton ib = (ImageButton) view.findViewById(R.id.parking_tour_scan_btn);
		ib.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.google.zxing.client.android.JPMALLSCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent,0);
				trackClick("parking lot scan attempt");
			}
		});
		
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
						// The parse only tests the text. Null or non-numeric contents throw
						// NumberFormatException and end the method after the alert.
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
						// Only a known store with category 3349 is accepted as parking.
						if (storeObj.category == 3349) {
							isParking = true;
						} 
					}

					AlertDialog.Builder ad = new AlertDialog.Builder(
							getActivity());
					ad.setPositiveButton("Ok", null);

					if (!isParking) {
						trackClick("parking lot scan failed");
						ad.setTitle("Invalid code");
						ad.setMessage("The code you scanned doesn't belong to a carpark");
					} else {
						try {
							// Saved before the navigation below, because ParkingLotHome reads the
							// lot from DataCenter when it builds its view.
							DataCenter.sharedInstance().saveParking(contents);
							trackClick("parking lot scan successful");
							Log.d(null, DataCenter.sharedInstance().getParking().getString("id"));
							ad.setMessage("You have saved the parking lot: "
									+ storeObj.name);
							FragmentManager fm = getFragmentManager();
							// The intro's own back stack entry goes first, so Back from the lot
							// returns to My JP instead of leaving the lot under it.
							fm.popBackStack();
					        FragmentTransaction ft = fm.beginTransaction();
							// Replaces whatever fills the contents container with a new
							// ParkingLotHome, and records that step on the back stack.
							ft.replace(R.id.contents_fragment, new ParkingLotHome());
							ft.addToBackStack(null);
							// Allows the commit even after the activity may have saved its state,
							// which can happen while returning from the scanner; the change can
							// then be lost if that state is restored.
							ft.commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Shown after the transaction is queued, using the activity fetched when the
					// builder was created.
					ad.show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling only logs an event; nothing is saved and no dialog appears.
				trackClick("parking lot scan cancelled");
			}
		}
	}

}
