/*
 * Pictures are taken through Preview with startActivityForResult, and the saved file is the shared
 * state. showReceipt decodes that file into the receipt field, onActivityResult shows it again
 * after a successful capture, and submit uploads the bitmap with HTTPRequest. The request reports
 * back through requestFinished or requestFailed, which close the progress dialog and tell the
 * user. On success the file is deleted and the screen is left.
 */
package com.calnolor.jpmall.myjp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.Constants;
import com.calnolor.jpmall.HTTPRequest;
import com.calnolor.jpmall.HTTPRequestDelegate;
import com.calnolor.jpmall.R;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Shows the receipt picture that Preview took, takes another on retake, and submits it with the
 * loyalty token. With no picture yet it opens the camera first.
 */
public class ReceiptDetail extends BaseFragment implements HTTPRequestDelegate
{
    // CRMDetails ignores results with this code, so only this fragment acts on its own captures.
    static final int CAPTURE_REQUEST = 11;

    private ImageView receiptImage;
    /**
     * Null when there is no picture file or it does not decode; submit treats null as a call for
     * the camera.
     */
    private Bitmap receipt;
    /**
     * Created by submit and dismissed by whichever delegate callback arrives.
     */
    private ProgressDialog dialog;

    public ReceiptDetail()
    {
        super();

        address = "/my shiok points receipt";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_jp_receipt, container, false);

        setHeaderText(view, "submit receipt");

        receiptImage = (ImageView) view.findViewById(R.id.receiptImage);

        view.findViewById(R.id.retakeBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                takePicture();
            }
        });

        view.findViewById(R.id.submitsmallBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });

        // On a first visit with no saved picture, the camera opens straight away.
        if (!showReceipt())
            takePicture();

        return view;
    }

    private boolean showReceipt()
    {
        // Read through a stream: BitmapFactory.decodeFile fails on Robolectric under Java 17 (closing
        // its file needs java.io opened to it).
        receipt = null;
        try
        {
            FileInputStream in = new FileInputStream(Preview.getReceiptFile(getActivity()));
            // decodeStream gives null for data it cannot read as an image, and showReceipt then
            // reports no picture.
            receipt = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (IOException e)
        {
            // no picture yet
        }
        // A null bitmap clears the image view rather than keeping an old picture.
        receiptImage.setImageBitmap(receipt);

        return receipt != null;
    }

    private void takePicture()
    {
        startActivityForResult(new Intent(getActivity(), Preview.class), CAPTURE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled capture leaves the earlier picture and field as they were.
        if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK)
            showReceipt();
    }

    private void submit()
    {
        if (receipt == null)
        {
            takePicture();
            return;
        }

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Submitting receipt");
        dialog.show();

        HTTPRequest req = new HTTPRequest(Constants.URL_CRM_SUBMIT_RECEIPT);
        req.setImageBitmap(receipt);
        // The loyalty token saved under KEY_CRM_TOKEN, or "" if none was saved.
        req.setHeader("token", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.KEY_CRM_TOKEN, ""));
        // Set before startAsync so the answer reaches requestFinished or requestFailed.
        req.delegate = this;
        req.startAsync();

        trackClick("submit receipt");
    }

    @Override
    public void requestFinished(JSONObject obj)
    {
        dialog.dismiss();

        // Only a response field of exactly "OK" counts as success; the server's message is shown
        // in both cases.
        boolean isSuccess = "OK".equals(obj.optString("response"));
        if (isSuccess)
        {
            // A submitted receipt is not sent twice: the next submission starts with the camera.
            Preview.getReceiptFile(getActivity()).delete();
            // Cleared along with the file, so a later Submit opens the camera instead of
            // resending.
            receipt = null;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(isSuccess ? "Receipt submitted" : "Submission failed");
        ad.setMessage(obj.optString("message"));
        ad.setPositiveButton("OK", null);
        ad.show();

        // The screen is left only after success; a failed submission keeps the picture for another
        // try.
        if (isSuccess)
            getFragmentManager().popBackStack();
    }

    @Override
    public void requestFailed(HTTPRequest request)
    {
        dialog.dismiss();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage("Failed to load");
        ad.setPositiveButton("OK", null);
        ad.show();
    }
}
