/*
 * Hosts the app's five tabs and drives start-up. onCreate sets up push registration, analytics and
 * the tab fragments, opens the third tab, shows a loading dialog and wires the tab buttons.
 * tabPressed is the one path that swaps the visible fragment and the tab highlight. As the
 * HTTPRequestDelegate it dismisses the loading dialog on either callback, hands a successful reply
 * to DataCenter and first shows the terms of use if they haven't been accepted. It also forwards
 * Facebook session changes to the fragment that opened the session.
 */
package com.calnolor.jpmall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookActivity;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.calnolor.jpmall.fragment.MoreHome;
import com.calnolor.jpmall.fragment.ShiokHome;
import com.calnolor.jpmall.fragment.ShopDirectory;
import com.calnolor.jpmall.myjp.MyJP;
import com.calnolor.jpmall.myjp.Tour;
import com.calnolor.jpmall.promotion.FacebookShare;
import com.calnolor.jpmall.promotion.PromotionsHome;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MainActivity extends FacebookActivity implements HTTPRequestDelegate {

	/**
	 * Highlight views for each tab, in the same order as fragments and as the children of tabBtns.
	 */
	private int[] tabIds = 
		{ R.id.tab_btn_buzz, 
		R.id.tab_btn_shiok, 
		R.id.tab_btn_jp, 
		R.id.tab_btn_directory, 
		R.id.tab_btn_more };
	/**
	 * One fragment per tab, indexed like tabIds; every entry must be a non-null BaseFragment
	 * before tabPressed runs.
	 */
	private Fragment[] fragments;
	
	/**
	 * Shown during start-up and dismissed only by requestFinished or requestFailed, so it must be
	 * assigned before either callback runs.
	 */
	private ProgressDialog dialog;
	
	public Facebook facebook;
	/**
	 * Set by openFBSession; onSessionStateChange forwards to it, so a session must be opened
	 * through that method first.
	 */
	private FacebookShare currFBFragment;
	
	/**
	 * Called once the first profile exists: replaces the tab's Tour with a new MyJP and shows it.
	 */
	public void firstProfileDone() {
		this.fragments[2] = new MyJP();
		this.tabPressed(2);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// onCreate makes every screen anew and shows My JP, so the fragment manager restores none
		super.onCreate(null);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		
		// DataCenter gets this activity before checkUpdates runs.
		DataCenter.sharedInstance().setActivity(this);
		DataCenter.sharedInstance().checkUpdates(this);
		
		GCMRegistrar.checkDevice(this.getApplicationContext());
		GCMRegistrar.checkManifest(this.getApplicationContext());
		final String regId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
		
		// An empty id means the device has no GCM registration yet. Otherwise the stored id is
		// sent to the server again with the device id; that request has no delegate, so its
		// outcome is ignored.
		if (regId.equals("")){
			// registration id is not present, register in background
			GCMRegistrar.register(this.getApplicationContext(), Utils.GCMSenderId);
		} else {
			Log.v(null, "Already registered " + regId);
			HTTPRequest req = new HTTPRequest(Constants.URL_SAVE_NOTIFICATION_TOKEN);
			HashMap<String, String> dic = new HashMap<String, String>();
			dic.put("token", regId);
			dic.put("device_id", DataCenter.sharedInstance().getUniqueId());
			req.setPostDic(dic);
			req.startAsync();
		}
		
		setContentView(R.layout.main);
		
		// init google analytics
		GoogleAnalyticsTracker.getInstance().startNewSession("UA-00000000-0", this);
		GoogleAnalyticsTracker.getInstance().trackPageView("/app entry point");
		
		// Slot 2 is filled below from the stored profile.
		this.fragments = new Fragment[] {
				new PromotionsHome(), //0
				new ShiokHome(), //1
				null, //2
				new ShopDirectory(), //3
				new MoreHome() //4
		};
		
		// show profile or tour depending on whether a profile exists
		JSONObject profile = DataCenter.sharedInstance().getProfile();
	    Iterator<String> iter = profile.keys();
	    // A profile object with at least one key counts as created.
	    boolean hasJSON = iter.hasNext();
	    if (hasJSON) {
	    	// profile created
	    	this.fragments[2] = new MyJP();
	    } else {
	    	// no profile created yet
	    	this.fragments[2] = new Tour(false);
	    }
	    
	    // Opens on the third tab, before the loading dialog appears.
	    this.tabPressed(2);
		
		// get stores
		this.dialog = new ProgressDialog(this);
		this.dialog.setMessage("Loading stores...");
		this.dialog.show();
		DataCenter.sharedInstance().initMemCache();
		
		// A notification that arrived before this activity existed is shown now.
		if (Utils.notificationReceived) {
			this.onNotification();
		}
		
		// tab btns touch listener
		LinearLayout lay = (LinearLayout)this.findViewById(R.id.tabBtns);
		for (int i = 0; i < this.tabIds.length; ++i) {
			ImageView iv = (ImageView)lay.getChildAt(i); 
			final int index = i;
			iv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					int height = 0;
					display.getSize(size);
					height = size.y;
					float tabH = 65;
					float yCutOff = 0;
					
					// Example: on a screen 1900 pixels tall, yCutOff = 380 / 1900 * 65 = 13, so
					// touches less than 13 pixels from the top of the tab image are passed on
					// instead of switching tabs.
					yCutOff = 380f / height * tabH;
					// ignore touches above the cutoff, scaled by screen height
					if (event.getY() < yCutOff) {
						return false;
					}
					
					// Every touch event past the cutoff, including moves and the lift, calls
					// tabPressed again.
					tabPressed(index);
					
					return true;
				}
			});
		}
		
		// Logs the Base64 SHA digest of each signing certificate; any failure here is only logged.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("Hash key", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}
	
	@Override
	public void onDestroy() {
		// Lets GCMRegistrar release what it holds for this context before the activity goes away.
		GCMRegistrar.onDestroy(this.getApplicationContext());
		super.onDestroy();
	}
	
	public void onNotification() {
		// Cleared first so the same notification isn't shown a second time.
		Utils.notificationReceived = false;
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Turns the screen on while the alert is up; the wake lock is released when the dialog is
		// dismissed.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BusSnoozeAlarm");
		wl.acquire();
		
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
    	mAlert.setCancelable(true);
    	mAlert.setMessage(Utils.notiMsg);
    	
		// matches needs the whole type to equal "Promotion"; then Ok opens the promotions tab at
		// index 0.
		if (Utils.notiType.matches("Promotion")) {
			mAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					tabPressed(0);
				}
			});
			mAlert.setNegativeButton("Not Now", null);
		} else {
			mAlert.setPositiveButton("OK", null);
		}
		mAlert.show().setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				wl.release();
			}
		});
	}
	
	@Override
	protected void onSessionStateChange(SessionState state, Exception exception) {
		currFBFragment.onSessionStateChanged(state, exception);
	}
	
	public void openFBSession(FacebookShare fragment) {
		this.currFBFragment = fragment;
		this.openSession();
	}
	
	@Override
	public void requestFailed(HTTPRequest req) {
		// Every failed request gets the same connection message after the loading dialog is
		// dismissed.
		this.dialog.dismiss();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Unable to connect to internet");
		ad.setPositiveButton("Ok", null);
		ad.show();
	}

	@Override
	public void requestFinished(JSONObject jsonObj) {
		// The terms screen is launched before DataCenter processes the reply; a processing failure
		// is only logged, and the dialog is dismissed either way.
		this.showTermsOfUse();
		
		try {
			DataCenter.sharedInstance().updateDidFinishLoading(jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dialog.dismiss();
	}
	
	private void showTermsOfUse() {
		SharedPreferences prefs = getSharedPreferences("jpmallPrefs", Context.MODE_PRIVATE); 
		// TermsOfUseActivity writes this flag as true when the user agrees; until then every
		// finished request launches the terms screen again.
		boolean hasUpdate = prefs.getBoolean(Constants.KEY_TERMS_OF_USE, false);
		if (hasUpdate == false)	{
		    // show terms of use
	        Intent i = new Intent(this, TermsOfUseActivity.class);
	        this.startActivity(i);
		}
	}
	
	/**
	 * Clears the back stack, marks only the chosen fragment as showing, logs its address to
	 * analytics, puts it into contents_fragment and shows only its tab highlight.
	 */
	private void tabPressed(int tabIndex) {
		FragmentManager fm = this.getSupportFragmentManager();
		// popBackStack is asynchronous, so the count stays fixed during this loop and one pop is
		// queued per entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
		    fm.popBackStack();
		}
		for (int i = 0; i < this.fragments.length; ++i) {
	    	// The cast requires every tab fragment to extend BaseFragment.
	    	BaseFragment frag = (BaseFragment)this.fragments[i];
	    	frag.isShowing = false;
	    }
		
		BaseFragment nextFrag = (BaseFragment)this.fragments[tabIndex];
		Log.d("fang", "SETTING");
		nextFrag.isShowing = true;
		GoogleAnalyticsTracker.getInstance().trackPageView(nextFrag.address);
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransitionStyle(FragmentTransaction.TRANSIT_NONE);
        // the tab's own screen still holds contents_fragment: replacing it by itself would empty it
        if (nextFrag.getId() != R.id.contents_fragment) {
        	ft.replace(R.id.contents_fragment, nextFrag);
        }
        ft.commit();
        
        // Only the selected tab's highlight view stays visible.
        for (int i = 0; i < this.tabIds.length; ++i) {
			if (i == tabIndex) {
				this.findViewById(this.tabIds[i]).setVisibility(View.VISIBLE);
			} else {
				this.findViewById(this.tabIds[i]).setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
