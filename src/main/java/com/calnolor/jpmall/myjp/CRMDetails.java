/*
 * Shows the loyalty account page as a web view filled from values left in default
 * SharedPreferences by CRMHome's request chain. onCreateView loads the crmDetailsTemplate string,
 * addData swaps each empty placeholder variable for stored JSON, and loadSite renders the result.
 * onResume asks for fresh receipt status when a token is stored, and requestFinished saves that
 * reply and rebuilds the page. Page links reach urlClicked, which opens redemption or the receipt
 * flow; in the receipt flow a progress dialog stays up until onActivityResult.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calnolor.jpmall.BaseWebview;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.HTTPRequestDelegate;
import com.calnolor.jpmall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMDetails extends BaseWebview implements HTTPRequestDelegate
{
	public CRMDetails()
	{
		super();
		
		address = "/my shiok points details";
	}
	
	/**
	 * Created only in the reminder dialog's OK handler, so every other path checks it for null
	 * before dismissing it.
	 */
	private ProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		webStr = getSiteString("crmDetailsTemplate");

		setHeaderText(view, "my shiok points");
		addData();

		loadSite();		

		// The shared header button is restyled and reused as logout on this screen.
		ImageButton logoutBtn = (ImageButton) view.findViewById(R.id.header_btn);
		logoutBtn.setBackgroundResource(R.drawable.btn_logout);
		logoutBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clear Data
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				// Removing only the stored IC is enough to stop CRMHome's automatic login, which
				// needs that value to be longer than one character; the token and the fetched data
				// stay in preferences.
				editor.remove(Constants.KEY_CRM_LOGIN_IC);
				editor.commit();

				// Pop To Root
				getActivity().getSupportFragmentManager().popBackStack();

				CRMHome home = new CRMHome();
				pushFragment(home, "my shiok points");
			}
		});
		
		return view;
	}
	
	@Override
	public void requestFinished(JSONObject obj)
	{
		Boolean isSuccess = false;
		String message = "";
		try
		{
			// If "response" is missing, isSuccess stays false and the alert shows whatever message
			// was read, which is an empty string if none was.
			isSuccess = obj.getString("response").equals("OK");
			message = obj.getString("message");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		if (!isSuccess)
		{
			if (dialog != null)
				dialog.dismiss();

	        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
	        ad.setMessage(message);
	        ad.setPositiveButton("OK", null);

	        ad.show();

	        return;
		}

		JSONArray responseArr = null;
		
		try
		{
			responseArr = obj.getJSONArray("message");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();

		// Stored under the same key that addData reads for receiptsStatus.
		editor.putString(Constants.KEY_CRM_RECEIPTS_STATUS, responseArr.toString());
		editor.commit();
		
		// The template is reloaded because the placeholders in webStr were already replaced on the
		// previous render, so addData would find nothing to replace in it.
		webStr = getSiteString("crmDetailsTemplate");
		addData();
		loadSite();
	}

	@Override
	public void requestFailed(HTTPRequest request)
	{
		if (dialog != null)
			dialog.dismiss();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage("Failed to load");
        ad.setPositiveButton("OK", null);

        ad.show();
	}

	@Override
	protected void addData()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String str = "";

		// Stored user info is expected to be a JSON object. substring(1) drops its opening brace
		// so that ic and phone are spliced in as its first fields: {"name":"A"} with IC X and
		// phone Y becomes {'ic':'X','phone':'Y',"name":"A"}.
		String userInfo = pref.getString(Constants.KEY_CRM_USER_INFO, address);
		str = "{'ic':'" + pref.getString(Constants.KEY_CRM_LOGIN_IC, "") + "','phone':'" + pref.getString(Constants.KEY_CRM_LOGIN_PHONE, "") + "',";
		str += userInfo.substring(1);
		// Each replace must match the template text exactly, with no spaces around the equals
		// sign; if the text differs, that variable stays empty.
		webStr = webStr.replace("var userInfo={}", "var userInfo= " + str);
		
		str = pref.getString(Constants.KEY_CRM_MEMBERSHIP_INFO, "");
		webStr = webStr.replace("var membershipInfo={}", "var membershipInfo= " + str);

		str = pref.getString(Constants.KEY_CRM_POINTS_INFO, "");
		webStr = webStr.replace("var pointsInfo={}", "var pointsInfo= " + str);

		str = pref.getString(Constants.KEY_CRM_RECEIPTS_INFO, "");
		webStr = webStr.replace("var receiptsInfo={}", "var receiptsInfo= " + str);
		
		str = pref.getString(Constants.KEY_CRM_RECEIPTS_STATUS, "");
		webStr = webStr.replace("var receiptsStatus={}", "var receiptsStatus= " + str);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The camera preview is started with request code 0, so its successful return opens the
		// receipt form.
		if (requestCode != ReceiptDetail.CAPTURE_REQUEST && resultCode == Activity.RESULT_OK)
		{
			ReceiptDetail detail = new ReceiptDetail();
			pushFragment(detail, "receipt");
		}

		// The progress dialog from the reminder flow is dismissed on any return, whatever the
		// request or result code.
		if (dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Reload Receipts Status
		Log.d("devlog", "REUMSEEASD");

		String url;
		HTTPRequest req;

		Log.d("devlog", "SHOWING");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Only a stored token longer than one character starts the request; the reply comes back
		// to requestFinished because this fragment is the delegate.
		if (pref.getString(Constants.KEY_CRM_TOKEN, "").length() > 1)
		{
			String token = pref.getString(Constants.KEY_CRM_TOKEN, "");

			url = "https://loyalty.example/Api/GetReceiptsStatus";
			req = new HTTPRequest(url);
			req.setHeader("token", token);
			req.delegate = this;
			req.startAsync();
		}
	}

	@Override
	protected void urlClicked(String url)
	{
		// matches is a whole-string regex match, so the URL must equal this text exactly, with no
		// query or extra path.
		if (url.matches("file:///redemption"))
		{
			pushFragment(new CRMRedemption(), "redemption");
		}
		else if (url.matches("file:///submitreceipt"))
		{
			String device = Devices.getDeviceName();

			// Devices whose name contains either of these two strings skip the reminder and the
			// camera and go straight to the receipt form.
			if (device.toLowerCase().contains("xiaomi") || device.toLowerCase().contains("asus"))
			{
				ReceiptDetail detail = new ReceiptDetail();
				pushFragment(detail, "receipt");
				
				return;
			}

			// REMINDER
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
	        ad.setTitle("REMINDER:");
	        ad.setMessage("Receipts must be submitted on the same day of purchase. Please allow 7 days for receipts to be processed.\n\nScanned receipts are not eligible to redeem gift with purchase.");
	        ad.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface d, int arg1)
				{
					// Kept in the field so that onActivityResult can dismiss it once the camera
					// activity returns.
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("Preparing camera...");

					dialog.show();

					Intent intent = new Intent(getActivity(), Preview.class);
		            // Request code 0 is the value onActivityResult compares against
		            // ReceiptDetail.CAPTURE_REQUEST.
		            startActivityForResult(intent, 0);

					d.cancel();
				}
			});
	        ad.show();
		}
	}
}
