/*
 * Fragment that shows the stored user profile for editing and sends the edited values to the
 * server. On view creation it reads the profile from DataCenter into three text fields, five
 * single-choice groups and a row of checkboxes. The flat profileKeys list is read in order with
 * one shared index, so the first fourteen keys go to the radio groups and the rest to the
 * checkboxes. On submit it builds a new profile object, flattens it into a POST map with
 * whitespace removed from the keys and sends it asynchronously with this fragment as delegate.
 * requestFinished then saves the profile locally and leaves the screen.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calnolor.jpmall.BaseCheckBox;
import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.BaseRadioGroup;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.HTTPRequestDelegate;
import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserProfile extends BaseFragment implements HTTPRequestDelegate{
	
	/**
	 * Read by requestFinished to choose between telling MainActivity the first profile is done and
	 * popping the back stack.
	 */
	private boolean isFirstLaunch = false;
	/**
	 * Loaded from DataCenter when the view is built and replaced with the newly built object on
	 * submit, so requestFinished saves what was sent rather than the server reply.
	 */
	private JSONObject profile;
	/**
	 * Created on each submit and dismissed by whichever delegate callback runs.
	 */
	private ProgressDialog dialog;
	
	public UserProfile(){}
	
	public UserProfile(boolean launch) {
		this.isFirstLaunch = launch;
	}
	
	// UI
	private EditText firstNameText;
	
	private EditText lastNameText;
	
	private EditText emailText;
	
	/**
	 * Same index as radioGrps, one group per LinearLayout.
	 */
	private BaseRadioGroup[] jpmallRadioGrps;
	
	/**
	 * One per child of profileCheckGrp, each holding the profileKeys entry used as its JSON key.
	 */
	private BaseCheckBox[] jpmallCheckboxes;
	
	private LinearLayout back;
	
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	    CharSequence inputStr = email;
	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View view = inflater.inflate(R.layout.profile_fragment, container, false);
		
		if(!isFirstLaunch){

		}
		
		// Each field below is read in its own try, so a missing key leaves only that field empty.
		profile = DataCenter.sharedInstance().getProfile();
		
		back = (LinearLayout) view.findViewById(R.id.profileBack);
		
		// In this code the back area only hides the keyboard.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				closeKeyboard();
				
			}
		});
		
		// set edittexts
	
		firstNameText = (EditText) view.findViewById(R.id.profileFirstNameText);
			
		lastNameText = (EditText) view.findViewById(R.id.profileLastNameText);
				
		emailText = (EditText) view.findViewById(R.id.profileEmailText);
		
		try {
			
			String firstName = profile.getString("firstname");
			// Submit stores "<default>" when the first name is empty, so it is shown as blank
			// here.
			if(firstName.equals("<default>")){
				firstName = "";
			}
			
			firstNameText.setText(firstName);
			
		} catch (Exception e) {
			
		}
		
		
		try {
			
			lastNameText.setText(profile.getString("lastname"));

		} catch (Exception e) {
		
		}

		try {
			
			emailText.setText(profile.getString("email"));

		} catch (Exception e) {
		
		}
		
		// The order must match the layout. Gender, age, marital, transport and membership take
		// 2+3+3+3+3 = 14 keys, and entries 14 to 19 go to the checkboxes in child order.
		String[] profileKeys = {
				"male", "female",
				"below 20", "20-45", "above 45",
				"not married", "married but no children", "married with children",
				"public transport", "car", "others",
				"not member", "shiok member", "extra shiok member",
				"fashion", "dining", "lifestyle, computers, books & pets", "beauty, wellness & healthcare",
				"community hub & kid's world", "supermarket & departmental store"
		};
		
		// Starts at -1 so the first increment reads index 0. It is shared by both loops, so the
		// checkbox loop continues at index 14.
		int currStringIndex = -1;
		
		// load radio-buttons		
		radioGrps = new LinearLayout[5];
		// Index order here must match groupStringsRanges and the key order.
		radioGrps[0] = (LinearLayout) view.findViewById(R.id.profileRadioGender);
		radioGrps[1] = (LinearLayout) view.findViewById(R.id.profileRadioAge);
		radioGrps[2] = (LinearLayout) view.findViewById(R.id.profileRadioMarital);
		radioGrps[3] = (LinearLayout) view.findViewById(R.id.profileRadioTransport);
		radioGrps[4] = (LinearLayout) view.findViewById(R.id.profileRadioShiok);
		
		// The option count of each group, matching its block of keys in profileKeys.
		int[] groupStringsRanges = {2,3,3,3,3};
		
		int selected;
		
		jpmallRadioGrps = new BaseRadioGroup[radioGrps.length];
		
		for(int i=0;i<radioGrps.length; i++){
			
			// Stays -1 when no key in the group is "1", which builds the group with nothing
			// selected. If several keys are "1", the last one wins.
			selected = -1;
			
			String[] strings = new String[groupStringsRanges[i]];
		
			for(int j=0;j<groupStringsRanges[i]; j++){
				currStringIndex += 1;
				strings[j] = profileKeys[currStringIndex];
				
				try {
					// matches is a whole-string match, so only exactly "1" selects an option.
					if(profile.getString(strings[j]).matches("1")){
						selected = j;
					}
				} catch (Exception e) {}
			
			}
			
			if(selected > -1){
				jpmallRadioGrps[i] = new BaseRadioGroup(strings, radioGrps[i], selected);
			} else {
				jpmallRadioGrps[i] = new BaseRadioGroup(strings, radioGrps[i]);
			}
		}	
		
		//load checkboxes
		LinearLayout checkGrp = (LinearLayout) view.findViewById(R.id.profileCheckGrp);
		// Sized by the layout's child count. Only six keys remain after index 13, so the layout
		// may hold at most six checkboxes.
		jpmallCheckboxes = new BaseCheckBox[checkGrp.getChildCount()];
		
		for(int i=0;i<checkGrp.getChildCount();i++){
			
			currStringIndex += 1;
			
			String currStr = profileKeys[currStringIndex];
			
			RelativeLayout checkbox = (RelativeLayout) checkGrp.getChildAt(i);
			
			jpmallCheckboxes[i] = new BaseCheckBox(checkbox, currStr);
			
			try {
				if(profile.getString(currStr).matches("1")){
					jpmallCheckboxes[i].setChecked(true);
				}
			} catch (Exception e) {}
			
		}
		
		
		setHeaderText(view, "my profile");
		
		ImageButton submit = (ImageButton) view.findViewById(R.id.profileSubmitBtn);
		
		// Captured because inside the anonymous listener "this" is the listener, not the fragment.
		final UserProfile userProfile = this;
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				closeKeyboard();
				
				// check if email address is valid
				if(emailText.getText().length() > 0 && !isEmailValid(emailText.getText().toString())){
					
					
					// Only a non-empty email is validated. An empty one passes and is left out of
					// the request.
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
					
					ad.setMessage("Please type a valid email address");
					ad.setPositiveButton("OK", null);
					
					ad.show();
					return;
				}
				
				// submit, parse data
				
				try {
					
					// Becomes the POST body. Unlike the JSON object, its keys have whitespace
					// removed.
					HashMap<String, String> sendDic = new HashMap<String, String>();
					
					JSONObject newObj = new JSONObject();
					
					// An empty first name is sent as "<default>". An empty last name or email is
					// omitted entirely.
					if(firstNameText.getText().toString().length() >= 1){
					
						newObj.put("firstname", firstNameText.getText().toString());
					
					} else {
						
						newObj.put("firstname", "<default>");
				
					}
					
					if(lastNameText.getText().toString().length() >= 1){
						
						newObj.put("lastname", lastNameText.getText().toString());
					
					}
					if(emailText.getText().toString().length() >= 1){
						
						newObj.put("email", emailText.getText().toString());

					}
					
					for(int i=0;i<radioGrps.length; i++){
						

						// Each group writes its own keys into the object and returns it.
						newObj = jpmallRadioGrps[i].addValuesToObject(newObj);
						
					}	
					
					for(int i=0;i<jpmallCheckboxes.length;i++){
						
						BaseCheckBox box = jpmallCheckboxes[i];
						String value = "0";
						
						if(box.isChecked){
							value = "1";
						}
						
						// The key is the same profileKeys entry read at load time, so values
						// round-trip as "1" or "0".
						newObj.put(box.text, value);
						
					}
					
					// Replaced before the request. On failure the field keeps the new values but
					// DataCenter is not updated.
					UserProfile.this.profile = newObj;
					
					Iterator keys = UserProfile.this.profile.keys();
					
					while(keys.hasNext()){
						
						String key = (String)keys.next();
						// For example "not married" becomes "notmarried" and "married with
						// children" becomes "marriedwithchildren".
						String cleanKey = key.replaceAll("\\s", "");
						
						sendDic.put(cleanKey, UserProfile.this.profile.getString(key));
						
					}
					
					// Added after the loop, so it overrides any profile key of the same name.
					sendDic.put("device_id", DataCenter.sharedInstance().getUniqueId());
				
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("Saving profile");
					dialog.show();
					
					HTTPRequest req = new HTTPRequest("https://api.example/index.php/customer/profile");
					req.setPostDic(sendDic);
					req.delegate = userProfile;
					// The outcome arrives in requestFinished or requestFailed.
					req.startAsync();
				
				} catch (Exception e) {
					// A JSON error here is only printed. No request is sent and no progress dialog
					// is shown.
					e.printStackTrace();
				}
			}
		});
		
		return(view);
	}

	/**
	 * Hides the keyboard using each field's window token.
	 */
	private void closeKeyboard() {
		InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(emailText.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		in.hideSoftInputFromWindow(lastNameText.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		in.hideSoftInputFromWindow(firstNameText.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// HTTP request delegate
	
	@Override
	public void requestFinished(JSONObject obj) {
	
		// The response object is not read; the locally built profile is what gets saved.
		DataCenter.sharedInstance().saveProfile(profile);
		
		dialog.dismiss();
		
		Toast success = Toast.makeText(getActivity(), "Your profile has been saved", Toast.LENGTH_LONG);
		success.show();
		
		// On first launch MainActivity continues the flow; otherwise the user returns to the
		// previous fragment.
		if(isFirstLaunch){
			MainActivity main = (MainActivity) getActivity();
			main.firstProfileDone();
		} else {
			FragmentManager fm = getActivity().getSupportFragmentManager();
        	fm.popBackStack();
		}
	}

	@Override
	public void requestFailed(HTTPRequest request) {
		// Every failure is reported as a missing connection, and the profile is not saved locally.
		dialog.dismiss();
    	
    	AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
    	ad.setMessage("No internet connection");
    	ad.setPositiveButton("OK", null);
    	ad.show();
		
	}

	/**
	 * Filled in onCreateView and read again by the submit listener to size its loop.
	 */
	private LinearLayout[] radioGrps;


	
	
}
