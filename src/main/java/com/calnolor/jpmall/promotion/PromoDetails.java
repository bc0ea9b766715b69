/*
 * Web-view fragment that renders one promotion from an HTML template. The constructor builds
 * dataStr as JSON from the promotion, its matching store and any saved vote. onCreateView loads
 * the template, adds the data and shows the page. Links in the page come to urlClicked, which
 * opens sharing, voting, the map, a phone call or an external viewer. Facebook sharing goes
 * through MainActivity.openFBSession, which reports back through onSessionStateChanged before
 * postFeed shows the feed dialog.
 */
package com.calnolor.jpmall.promotion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.calnolor.jpmall.BaseWebview;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.MainActivity;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;
import com.calnolor.jpmall.fragment.Map;
import com.calnolor.jpmall.fragment.ShopDetails;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor takes the promotion, which the lint check for a default-constructor fragment
 * would flag.
 */
@SuppressLint("ValidFragment")
public class PromoDetails extends BaseWebview implements FacebookShare{

	private PromotionObj promoObj;
	
	/**
	 * The cast requires a PromotionObj. prepareData runs here, so dataStr is ready before
	 * onCreateView.
	 */
	public PromoDetails(ListObj obj){
		super();
		promoObj = (PromotionObj) obj;
		
		prepareData();
	}
	
	/**
	 * The "event_date" entry is filled from event_time.
	 */
	public static HashMap<String, String> getHashmapForPromoObj(PromotionObj obj){
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
	
		hashmap.put("title", obj.name);
    	hashmap.put("description", obj.description);
    	hashmap.put("tnc", obj.tnc);
    	hashmap.put("start_date", obj.start_date);
    	hashmap.put("end_date", obj.end_date);
    	hashmap.put("event_venue", obj.event_venue);
    	hashmap.put("event_date", obj.event_time);
    	
    	return hashmap;
		
	}
	
	// sharing dialog
	private void createSharingDialog(){
		
		// Every button below closes this dialog after doing its work.
		final Dialog shareDialog = new Dialog(getActivity());
		
		shareDialog.setContentView(R.layout.share_dialog);
		shareDialog.setTitle("Tell your friends");
		
		Button emailBtn = (Button) shareDialog.findViewById(R.id.shareEmailBtn);
		
		emailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trackClick("share email");
				// Built as HTML and converted with Html.fromHtml, so the mail text keeps line
				// breaks and the terms appear smaller.
				String body = "Hi,<br/><br/>" + "You may like this promotion:<br/><br/>" +
						promoObj.name + "<br/><br/>" + promoObj.description + "<br/><br/>" +
						"Start Date: " + promoObj.start_date + "<br/>" + "End Date: " + promoObj.end_date +
						"<br/><br/>"
						+ "<span style='font-size:80%'>*" + promoObj.tnc + "</span>";
				
			    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("text/html");
			    emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample Mall promotion");
			    emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
			    emailIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			    // Any failure to start the chooser is shown as an unsupported feature.
			    try {
			        getActivity().startActivity(Intent.createChooser(emailIntent,
			            "Sample Mall promotion"));
			    } catch (Exception ex) {
			    	createUnsupportedDialog("Email");
			    }
				shareDialog.dismiss();
			}
		});
	
		Button smsBtn = (Button) shareDialog.findViewById(R.id.shareSMSBtn);
		
		smsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				trackClick("share sms");
				String body = promoObj.name + "\n\n" + promoObj.description + "\n\nPromotion ends on: " + promoObj.end_date;
				
				// ACTION_VIEW with the mms-sms type and an sms_body extra targets an SMS composer.
				// If nothing handles it, startActivity throws and the unsupported dialog is shown.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", body); 
				sendIntent.setType("vnd.android-dir/mms-sms");

				try {

					startActivity(sendIntent);
				} catch (Exception ex) {
					
					createUnsupportedDialog("SMS");

				}
				
				shareDialog.dismiss();
			}
		});		
	
		final PromoDetails details = this;
		// This button does not post. MainActivity opens a session for this fragment, and the post
		// happens in onSessionStateChanged once the session is open.
		Button fbBtn = (Button) shareDialog.findViewById(R.id.shareFacebookBtn);
		
		fbBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((MainActivity)details.getActivity()).openFBSession(details);
				
				shareDialog.dismiss();
			}
		});		
		
		Button cancelBtn = (Button) shareDialog.findViewById(R.id.shareCancelBtn);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});		
	
		shareDialog.show();
		
	}
	
	/**
	 * The method name becomes the dialog title, for example "SMS:".
	 */
	private void createUnsupportedDialog(String method){
		
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
    	
    	ad.setTitle(method + ":");
    	ad.setMessage("Your device doesn't support this feature");
    	ad.setNegativeButton("Cancel", null);
    	
    	ad.show();
		
	}
	
	// like / dislike voting dialog
	private void createVotingDialog(final String vote){
		
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
    	
    	ad.setTitle("Vote on promotion");
    	if(vote == "like"){
    		ad.setMessage("Like this promotion?");
    	} else {
    		ad.setMessage("Dislike this promotion?");
    	}
    	// The click is tracked when the dialog opens, before the user confirms.
    	trackClick(vote);
    	
    	ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The vote is kept in DataCenter under the promotion id. reloadSite then rebuilds
				// dataStr so the page picks up user_vote.
				DataCenter.sharedInstance().addPromoVote(vote, promoObj.id);
				
				reloadSite();
			}
		});
    	ad.setNegativeButton("Cancel", null);
       	
    	ad.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Hides the header from the base layout.
		view.findViewById(R.id.header).setVisibility(View.GONE);
		// The template must be in webStr before addData and loadSite run; reloadSite repeats the
		// same order.
		webStr = getSiteString("promoDetailTemplate");
		
		addData();
		
		loadSite();
		
        return(view);
		
	}

	@Override
	public void onSessionStateChanged(SessionState state, Exception exception) {
		
		// Only an opened session leads to a post; other states are ignored.
		if (state.isOpened()) {
			postFeed();
		}
		
	}

	
	private void postFeed(){
    	
        Bundle feed = new Bundle();
        
        feed.putString("picture", "http://www.mall.example/sites/all/themes/xxxsky/logo.png");
        feed.putString("caption", "Sample Mall Shopping Centre");
        // Only the description changes per promotion; the other feed fields are fixed.
        feed.putString("description", promoObj.name + "\n\n"
        		+ promoObj.description);
        feed.putString("link", "http://www.mall.example/latest-buzz");
        
        // Checked again here so a closed or absent session shows an error instead of opening the
        // dialog.
        if(Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
        	
        	AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        	
        	ad.setMessage("Can't connect to facebook");
        	ad.setNegativeButton("Ok", null);
        	ad.show();
        	
        	return;
        	
        }

        WebDialog feedDialog = (
             new WebDialog.FeedDialogBuilder(getActivity(),
             Session.getActiveSession(),
             feed))
             .setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values,
				    FacebookException error) {
					
					if (error == null) {
			            // When the story is posted, confirm to the user
			            String postId = values.getString("post_id");
			            // Only a non-null post_id counts as shared, and tracking and the toast
			            // happen only then.
			            if (postId != null) {
		            		trackClick("share facebook");
	                        Toast.makeText(getActivity(),
		                    "You have shared this promotion on your facebook wall.",
		                    Toast.LENGTH_SHORT).show();
			            }
			        } else {
			        	Log.d(null, error.toString());
			        	// An error whose text equals the cancel exception's class name is treated
			        	// as a user cancel and ignored. Any other error shows the alert.
			        	if(!error.toString().equals("com.facebook.FacebookOperationCanceledException")){
			        		// Generic, ex: network error
				            
			        		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			            	
			            	ad.setMessage("Unable to share promotion on facebook wall");
			            	ad.setNegativeButton("Ok", null);
			            	ad.show();
			                 
				        }
			        }
		            
				}

           })
           .build();
        
        feedDialog.show();
	}
	
	/**
	 * Set by prepareData. It stays null when no store matches, which turns the map link into a
	 * no-op.
	 */
	private StoreObj storeObj;
	
	private void prepareData(){
		HashMap<String, String> data;
		data = getHashmapForPromoObj(promoObj);
		
		// find store for promo and add to data
		storeObj = null;
		// A linear search where the first store with the same id wins. "shop" gets a placeholder
		// that is swapped for the store's JSON after serialization.
		StoreObj[] storeObjs = DataCenter.sharedInstance().getStores();
		for(int i=0;i<storeObjs.length; i++){
			StoreObj currObj = storeObjs[i];
			if(currObj.id == promoObj.store_id){
				storeObj = currObj;
				data.put("shop", "<store>");
				break;
			}
		}
		
		// find if promo has been voted on
		JSONArray promoVotes = DataCenter.sharedInstance().getPromoVotes();
		
		try {
			for(int i=0;i<promoVotes.length(); i++){
				JSONObject vote = promoVotes.getJSONObject(i);
				// promo_id is stored as a string and parsed. A bad value throws into the catch and
				// ends the scan, and the first matching vote wins.
				if(Integer.parseInt(vote.getString("promo_id")) == promoObj.id){
					data.put("user_vote", vote.getString("vote"));
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dataStr = getJsonStringFromHashmap(data);
		
		if(storeObj != null){
			// Replaces the quoted placeholder with a JSON object, so {"shop":"<store>"} becomes
			// {"shop":{...store fields...}} instead of a string value.
			dataStr = dataStr.replace("\"<store>\"", getJsonStringFromHashmap(ShopDetails.getHashmapForStoreObj(storeObj)));
		}
	}
	
	/**
	 * Repeats the constructor and onCreateView steps so a new vote shows on the page.
	 */
	private void reloadSite(){
		
		prepareData();
		
		webStr = getSiteString("promoDetailTemplate");
		
		addData();
		
		loadSite();
		
	}
	
	@Override
	protected void urlClicked(String url){
		
		// The patterns hold no special regex characters, so each test is an exact equality check.
		// The tests run in order: share, like, dislike, map, call, then the rest.
		if(url.matches("file:///share")){
			
			createSharingDialog();
			
		} else if(url.matches("file:///like")){
			
			createVotingDialog("like");
			
		} else if(url.matches("file:///dislike")){
			
			createVotingDialog("dislike");
			
		} else if(url.matches("file:///map")){
			
			// Without a matched store the map link does nothing.
			if(storeObj != null){
				Map map = new Map(storeObj);       		
				pushFragment(map, "map for " + storeObj.name);
			}
			
		} else if(url.split("call/").length > 1){
			 
			try {
			 Intent callIntent = new Intent(Intent.ACTION_CALL);
			 callIntent.setData(Uri.parse("tel:" +  url.split("call/")[1].replaceAll("%20", " ")));
			 startActivity(callIntent);
			 trackClick("calling " + storeObj.name);
			} catch (Exception e){
				e.printStackTrace();
			}
			
		} else {
			
			// Any other URL is handed to an external viewer. Only a missing handler is caught.
			Log.d(null, url);
			
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
			} catch (ActivityNotFoundException e){
				e.printStackTrace();
			}
			
		}
		
	}
	
}
