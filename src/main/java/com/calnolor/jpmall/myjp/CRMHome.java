/*
 * Logs a user into the loyalty service, downloads their account data, then hands over to
 * CRMDetails. login posts the IC and phone fields, and requestFinished runs a small state machine:
 * requestType records which reply is expected, each successful reply is saved under its own key in
 * default SharedPreferences, and the next request starts with the token from the login reply. The
 * order is login, membership, points, receipts, then receipt status. One progress dialog spans the
 * whole chain and is dismissed on failure or when the last reply arrives. onCreateView also lifts
 * the form above the keyboard while typing and restores hints when the user taps outside.
 */
package com.calnolor.jpmall.myjp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.HTTPRequestDelegate;
import com.calnolor.jpmall.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMHome extends BaseFragment implements HTTPRequestDelegate
{
    public CRMHome()
    {
        super();

        address = "/my shiok points";
    }

    /**
     * Values held in requestType, each naming the reply expected next; NO_REQUEST marks the chain
     * as finished.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int MEMBERSHIP_REQUEST = 2;
    private static final int POINTS_REQUEST = 3;
    private static final int RECEIPTS_REQUEST = 4;
    private static final int RECEIPTS_STATUS = 5;
    private static final int NO_REQUEST = 6;

    private ViewGroup frame;
    private EditText icTxt;
    /**
     * Hint text read from the layout before it is replaced below; restored when a field is left
     * empty.
     */
    private String icHint;
    private EditText phoneTxt;
    private String phoneHint;
    /**
     * Shown by login() and kept until the final reply or the first error.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate View
        View view = inflater.inflate(R.layout.fragment_my_jp_crm, container, false);

        setHeaderText(view, "my shiok points");

        Log.d("devlog", "CREATING");

        // Views
        frame = (ViewGroup) view.findViewById(R.id.CRMFrame);
        icTxt = (EditText) view.findViewById(R.id.icTxt);
        // getHint() must be non-null here, so both fields need a hint in the layout or toString
        // throws.
        icHint = icTxt.getHint().toString();
        phoneTxt = (EditText) view.findViewById(R.id.phoneTxt);
        phoneHint = phoneTxt.getHint().toString();

        phoneTxt.setHint("Mobile Phone Number");
        icTxt.setHint("I/C Number");

        // Scroll Screen + Hide Hint
        icTxt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    ((EditText) v).setHint("");

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                    // Pulls the frame up by 300 pixels so the fields stay visible above the soft
                    // keyboard; the view's touch listener sets it back to 0.
                    params.topMargin = -300;
                }
            }
        });
        phoneTxt.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    ((EditText) v).setHint("");

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                    params.topMargin = -300;
                }
            }
        });

        // Dismiss Keyboard
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consumes the touch only while a field has focus; otherwise it returns false so
                // the event passes on.
                if (phoneTxt.hasFocus() || icTxt.hasFocus())
                {
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().
                                    getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                    // getCurrentFocus() is read before the fields' focus is cleared below, because
                    // once it is cleared there may be no focused view to take the window token
                    // from.
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    phoneTxt.clearFocus();
                    icTxt.clearFocus();

                    if (phoneTxt.getText().length() == 0)
                    {
                        // Empty fields get back the layout's hint, not the "Mobile Phone Number"
                        // and "I/C Number" text set at creation.
                        phoneTxt.setHint(phoneHint);
                    }

                    if (icTxt.getText().length() == 0)
                    {
                        icTxt.setHint(icHint);
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
                    params.topMargin = 0;

                    return true;
                }

                return false;
            }
        });

        // Login Button
        ImageButton loginBtn = (ImageButton) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                login();
            }
        });

        Button redemptionBtn = (Button) view.findViewById(R.id.redemptionBtn);
        redemptionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(new CRMRedemption(), "redemption");
            }
        });
        // Hidden straight after its listener is set, and nothing in this class shows it again.
        redemptionBtn.setVisibility(View.INVISIBLE);

        // Check For Saved Logins
        if (isShowing)
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            
            if (pref.getString(Constants.KEY_CRM_LOGIN_IC, "").length() > 1)
            {
                String IC = pref.getString(Constants.KEY_CRM_LOGIN_IC, "");
                String mobile = pref.getString(Constants.KEY_CRM_LOGIN_PHONE, "");

                phoneTxt.setText(mobile);
                icTxt.setText(IC);

                login();
            }
        }

        return view;
    }

    /**
     * requestType is read and advanced by requestFinished; token is kept from the login reply and
     * sent as a header on each later request.
     */
    private int requestType;
    private String token;

    private void login()
    {
        System.out.println("########### LOGIN #############");

        // While either field is empty, nothing is sent and no dialog appears.
        if (icTxt.getText().length() == 0 || phoneTxt.getText().length() == 0)
            return;

        requestType = LOGIN_REQUEST;

        HashMap<String, String> sendDic = new HashMap<String, String>();

        sendDic.put("idNumber", icTxt.getText().toString());
        // The Login endpoint receives the two fields under the keys idNumber and mobileContact.
        sendDic.put("mobileContact", phoneTxt.getText().toString());

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading profile");
        dialog.show();

        HTTPRequest req = new HTTPRequest("https://loyalty.example/Api/Login");
        req.setPostDic(sendDic);
        req.delegate = this;
        req.startAsync();

        requestType = LOGIN_REQUEST;
    }

    @Override
    public void requestFinished(JSONObject obj)
    {
        Boolean isSuccess = false;

        try
        {
            // If "response" is missing or not "OK", the chain stops and the same login-failed
            // alert appears, whichever step failed.
            isSuccess = obj.getString("response").equals("OK");
            obj.getString("message");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (!isSuccess)
        {
            dialog.dismiss();

            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle("Login Failed");
            ad.setMessage("Incorrect ID or password\nPlease visit our Customer Service Center");
            ad.setPositiveButton("OK", null);

            ad.show();

            return;
        }

        JSONObject responseObj = null;
        JSONArray responseArr = null;

        try
        {
            // The login reply's message is an object; every later reply's message is an array.
            if (requestType == LOGIN_REQUEST)
                responseObj = obj.getJSONObject("message");
            else
                responseArr = obj.getJSONArray("message");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String key = null;
        String url = null;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();

        // Each case picks the key for the reply just received and moves requestType to the next
        // call. For example, a points reply is saved under KEY_CRM_POINTS_INFO, and
        // RECEIPTS_REQUEST is set with the receipts URL.
        switch (requestType)
        {
            case LOGIN_REQUEST:
            {
                requestType = MEMBERSHIP_REQUEST;
                key = Constants.KEY_CRM_USER_INFO;
                url = "https://loyalty.example/Api/GetUserMembership";

                // Save Login Info
                editor.putString(Constants.KEY_CRM_LOGIN_IC, icTxt.getText().toString());
                editor.putString(Constants.KEY_CRM_LOGIN_PHONE, phoneTxt.getText().toString());

                boolean isBanned = false;

                try
                {
                    token = responseObj.getString("Token");
                    isBanned = responseObj.getBoolean("IsBanned");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The token is written to the editor before the ban check, but on a ban the method
                // returns before commit, so none of the values from this reply are saved.
                editor.putString(Constants.KEY_CRM_TOKEN, token);

                if (isBanned)
                {
                    dialog.dismiss();

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setTitle("Login Failed");
                    ad.setMessage("Incorrect ID or password\nPlease visit our Customer Service Center");
                    ad.setPositiveButton("OK", null);

                    ad.show();

                    return;
                }

                break;
            }
            case MEMBERSHIP_REQUEST:
            {
                requestType = POINTS_REQUEST;
                key = Constants.KEY_CRM_MEMBERSHIP_INFO;
                url = "https://loyalty.example/Api/GetUserPoints";

                break;
            }
            case POINTS_REQUEST:
            {
                requestType = RECEIPTS_REQUEST;
                key = Constants.KEY_CRM_POINTS_INFO;
                url = "https://loyalty.example/Api/GetUserReceipts";

                break;
            }
            case RECEIPTS_REQUEST:
            {
                requestType = RECEIPTS_STATUS;
                key = Constants.KEY_CRM_RECEIPTS_INFO;
                url = "https://loyalty.example/Api/GetReceiptsStatus";

                break;
            }
            case RECEIPTS_STATUS:
            {
                requestType = NO_REQUEST;
                key = Constants.KEY_CRM_RECEIPTS_STATUS;

                break;
            }
            default:
                break;
        }
        
        // After the switch, MEMBERSHIP_REQUEST means the reply just handled was the login, so the
        // object form is saved; every other reply is saved in its array form.
        if (requestType == MEMBERSHIP_REQUEST)
        {
            editor.putString(key, responseObj.toString());
        }
        else
        {
            editor.putString(key, responseArr.toString());
        }
        
        editor.commit();

        if (requestType != NO_REQUEST)
        {
            HTTPRequest req = new HTTPRequest(url);
            // requestType has already moved past LOGIN_REQUEST at this point, so each chained
            // request carries the token header.
            if (requestType != LOGIN_REQUEST)
                req.setHeader("token", token);
            req.delegate = this;
            req.startAsync();
        }
        else
        {
            // Once the status reply is stored, every key that CRMDetails reads is in preferences,
            // so the dialog closes and the details page opens.
            dialog.dismiss();

            pushFragment(new CRMDetails(), "crmdetails");
            onDestroy();
        }
    }

    @Override
    public void requestFailed(HTTPRequest request)
    {
        // A network failure at any step ends the chain here; calling login() again restarts it
        // from LOGIN_REQUEST.
        dialog.dismiss();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage("Failed to load");
        ad.setPositiveButton("OK", null);

        ad.show();
    }
}
