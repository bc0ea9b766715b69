/*
 * Shows either one store or a route between two stores on a web page built from the
 * "mapWithPathTemplate" site string. Each constructor turns its store data into the inherited
 * dataStr, using determineLevelInt to turn each store's block and floor into a level number. For a
 * single store, onCreateView fills the header, wires the directions button and loads the page
 * straight away. For a route, it hides the header and web view, shows a progress dialog and starts
 * an asynchronous request. The page loads only in the requestFinished or requestFailed callbacks,
 * which first write the fetched path into webStr.
 */
package com.calnolor.jpmall.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calnolor.jpmall.BaseWebview;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.HTTPRequestDelegate;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Map extends BaseWebview implements HTTPRequestDelegate{
	private StoreObj storeObj;
	private boolean isNavigation = false;
	private StoreObj startObj;
	private StoreObj endObj;
	private boolean mobility;
	private ProgressDialog dialog;
	
	/**
	 * Single-store mode: dataStr carries the name, coordinates and level. For example, a floor of
	 * "b01" is stored as level "-2".
	 */
	public Map(StoreObj singleStore) {
		storeObj = singleStore;
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", storeObj.name);
		data.put("x", "" + storeObj.x);
		data.put("y", "" + storeObj.y);
		data.put("level", "" + determineLevelInt(storeObj.section, storeObj.floor));
		dataStr = getJsonStringFromHashmap(data);
	}
	
	/**
	 * Route mode: the same fields go in with start_ and end_ prefixes, and isNavigation makes
	 * onCreateView take the route branch.
	 */
	public Map(StoreObj start, StoreObj end, boolean mobility) {
		startObj = start;
		endObj = end;
		this.mobility = mobility;
		isNavigation = true;
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("start_name", start.name);
		data.put("start_x", "" + start.x);
		data.put("start_y", "" + start.y);
		data.put("start_level", "" + determineLevelInt(start.section, start.floor));
		data.put("end_name", end.name);
		data.put("end_x", "" + end.x);
		data.put("end_y", "" + end.y);
		data.put("end_level", "" + determineLevelInt(end.section, end.floor));
		dataStr = getJsonStringFromHashmap(data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		webStr = getSiteString("mapWithPathTemplate");
		webview.getSettings().setBuiltInZoomControls(true);
		
		if (isNavigation) {
			view.findViewById(R.id.header).setVisibility(View.GONE);
			// This is plain text replacement, so the template must contain exactly "var
			// isNavigation = false"; otherwise the page keeps its default.
			webStr = webStr.replace("var isNavigation = false", "var isNavigation = true");
						
			// The start is sent as block, floor and coordinates, but the destination only as its
			// id.
			String url = "http://paths.example/services/ext/path/?pac=jurongpoint&app=YOUR_APP_ID&type=tilted&src_building=JurongPoint&src_block=" + startObj.section + "&src_level=" + startObj.floor + "&src_x=" + startObj.x + "&src_y=" + startObj.y + "&dst=" + endObj.id;
			if (mobility){
				url += "&route_type=w";
			}
			
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading route...");
			dialog.show();
			
			HTTPRequest request = new HTTPRequest(url);
			request.delegate = this;
			request.startAsync();
			
			// Kept hidden until a callback has put the path (or given up on it) and loaded the
			// page, so the empty template is never shown.
			webview.setVisibility(View.INVISIBLE);
		}
		else {
			setHeaderText(view, storeObj.name);
			initDirectionsBtn(view);
			addData();
			loadSite();
		}
        return view;
	}

	/**
	 * The header button opens the route planner with this store already set as the destination.
	 */
	private void initDirectionsBtn(View view){
		ImageButton ib = (ImageButton)view.findViewById(R.id.header_btn);
		ib.setBackgroundResource(R.drawable.directions_button);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigateHome nav = new NavigateHome(storeObj);
				pushFragment(nav, "directions to shop");
			}
		});
	}
	
	/**
	 * Two exact block-and-floor pairs get fixed levels, so "JP2" + "I03" gives 2 and not 3. Any
	 * other floor must have digits at characters 1 and 2, or substring/parseInt throws. Callers in
	 * requestFinished catch that, but the constructors do not.
	 */
	protected int determineLevelInt(String levelBlockStr, String levelFloorStr){
		String blockAndLvlStr = levelBlockStr + levelFloorStr;
		if (blockAndLvlStr.matches("JP2I03")){
			return 2;
		} else if (blockAndLvlStr.matches("JP1b01A")){
			return -1;
		}
		else{	
			int value = Integer.parseInt(levelFloorStr.substring(1, 3));
			// basement floors ("b..") map to negative levels, shifted down by one
			value = (levelFloorStr.substring(0, 1).matches("b")) ? (value + 1) * -1 : value;
			return value;
		}
	}

	@Override
	public void requestFinished(JSONObject obj) {
		try {
			// Status -2 goes through requestFailed, so the user sees the same alert as a network
			// failure, and the page loads once it is confirmed.
			int status = Integer.parseInt(obj.getString("status"));
			if(status == -2){
				// requestFailed never reads its argument, so an empty request object is enough
				// here.
				requestFailed(new HTTPRequest(""));
				return;
			}else{
				// Each path entry is read as [x, y, [_, block, level]]. Only the x and y strings
				// and the converted level go into the page array.
				JSONArray pathArr = obj.getJSONArray("path");
				JSONArray newPathArr = new JSONArray();
				for (int i = 0; i < pathArr.length(); i++){
					JSONArray arr = pathArr.getJSONArray(i);
					String x = arr.getString(0);
					String y = arr.getString(1);
					String blockStr = arr.getJSONArray(2).getString(1);
					String lvlStr = arr.getJSONArray(2).getString(2);
					int lvlInt = determineLevelInt(blockStr, lvlStr);
					JSONObject point = new JSONObject();
					point.put("x", x);
					point.put("y", y);
					point.put("level", "" + lvlInt);
					newPathArr.put(point);
				}
				// Replaces the literal "pathArr = []" in the template. If the template lacks it,
				// the path is silently dropped.
				webStr = webStr.replace("pathArr = []", "pathArr = " + newPathArr.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs whether or not parsing succeeded, but not for status -2.
		dialog.dismiss();
		addData();
		loadSite();
		webview.setVisibility(View.VISIBLE);
	}

	@Override
	public void requestFailed(HTTPRequest request) {
		dialog.dismiss();
		
		
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setMessage("Unable to retrieve route");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addData();
				loadSite();
				webview.setVisibility(View.VISIBLE);
			}
		});
		ad.show();
	}
}
