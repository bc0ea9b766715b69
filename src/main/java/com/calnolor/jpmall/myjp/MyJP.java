/*
 * Hub screen for personal features. It restyles the two shared header buttons as tour and profile
 * and wires four buttons that push recommended promotions, favourite shops, parking or the loyalty
 * login. The parking and loyalty buttons choose their target at tap time: parking from
 * DataCenter's stored parking record, loyalty from the current clock.
 */
package com.calnolor.jpmall.myjp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.promotion.PromotionTableRecommended;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MyJP extends BaseFragment
{
    public MyJP()
    {
        super();

        address = "/my jp";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate View
        View view = inflater.inflate(R.layout.my_jp_fragment, container, false);

        setHeaderText(view, "my jp");

        // Intro Btn
        ImageButton viewTourBtn = (ImageButton) view.findViewById(R.id.header_btn_left);
        viewTourBtn.setBackgroundResource(R.drawable.view_tour_button);
        viewTourBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(new Tour(true), "revisit tour");
            }
        });

        // Profile Btn
        ImageButton profileBtn = (ImageButton) view.findViewById(R.id.header_btn);
        profileBtn.setBackgroundResource(R.drawable.profile_btn);
        profileBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(new UserProfile(), "profile");
            }
        });

        // Recommended Btn
        view.findViewById(R.id.recommended_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushFragment(new PromotionTableRecommended(), "recommended");
            }
        });

        // Favourites Btn
        view.findViewById(R.id.favourite_shops_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                pushFragment(new FavouritesTable(), "favourites");
            }
        });

        // Parking Lot Btn
        view.findViewById(R.id.parking_lot_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {                
                JSONObject parking = DataCenter.sharedInstance().getParking();
                // With no saved parking record the intro is shown; otherwise the parking home
                // opens.
                if (parking == null)
                    pushFragment(new ParkingLotIntro(), "parking tour");
                else
                    pushFragment(new ParkingLotHome(), "parking");
            }
        });

        // JPCRM
        view.findViewById(R.id.jp_crm_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Date now = new Date();
                // start defaults to a moment taken just after now. If parsing fails,
                // now.after(start) is therefore false and CRMHome opens.
                Date start = new Date();

                // Locale.US keeps parsing of this fixed numeric pattern independent of the device
                // locale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                try
                {
                    start = format.parse("2016-06-12 23:30:00");
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // From the parsed moment onward, the notice dialog replaces the loyalty screen;
                // before it, CRMHome opens.
                if (now.after(start))
                    showPopup();
                else
                    pushFragment(new CRMHome(), "jp shiok points");
            }
        });

        return view;
    }
    
    private void showPopup()
    {
        // The single OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle("NOTICE:").setMessage("We are currently upgrading the system hence this feature will be temporarily unavailable until further notice\n\nKindly ensure that your same-day receipts are presented to the Customer Service Counters at JP1 Level 1 and JP2 Level 3 for point accumulation").setNegativeButton("OK", null).show();
    }
}
