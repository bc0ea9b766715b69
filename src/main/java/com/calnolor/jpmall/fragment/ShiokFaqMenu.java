/*
 * Shows a two-row menu of membership FAQ sets. When a row is tapped, the listener builds that
 * set's question-and-answer items and pushes a MoreMallInfoList to display them. The adapter's
 * fixed label array supplies the rows and their icons, while the click listener keys off row
 * position alone, so the label order and the branch order must stay in step. Nothing is cached:
 * each tap creates fresh InfoObj objects and a new list fragment.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.InfoObj;
import com.calnolor.jpmall.R;

public class ShiokFaqMenu extends BaseFragment
{
	/**
	 * Adapter over a fixed two-label array; it holds no other state and a new one is made each
	 * time the view is created.
	 */
	private class ShiokFaqAdapter extends BaseAdapter
	{
		/**
		 * Row order matters: index 0 gets the normal icon and opens the first FAQ set, and every
		 * other index gets the extra icon and opens the second set.
		 */
		String[] data = {
			"SHIOK! FAQs",
			"EXTRA SHIOK! FAQs",
		};
		
		@Override
		public int getCount()
		{
			// The row count follows the array length, so the menu grows only by editing this
			// array.
			return data.length;
		}
		
		@Override
		public Object getItem(int arg0)
		{
			// Returns the label string itself, which getView casts back to String.
			return data[arg0];
		}
		
		/**
		 * Every row reports id 0, and the click handler reads only position, never id.
		 */
		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}
		
		/**
		 * Reuses convertView when the list offers one, so every field that varies by row (text,
		 * gravity, icon, visibility) is set on each call to overwrite whatever a recycled row
		 * showed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String node = (String) getItem(position);
			
			ViewGroup listView;
			if (convertView == null)
			{
				// Inflates through the activity held by DataCenter's shared instance rather than a
				// fragment inflater. The parent is passed with attachToRoot false, so layout
				// params come from the list while the list itself adds the row.
				listView = (ViewGroup) DataCenter.sharedInstance().getActivity().getLayoutInflater().inflate(R.layout.info_list_item, parent, false);
			}
			else
			{
				listView = (ViewGroup) convertView;
			}
			
			// The text and image views are looked up on every bind rather than cached in a holder.
			TextView tv = (TextView) listView.findViewById(R.id.info_list_text);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(node);
			
			ImageView iv = (ImageView) listView.findViewById(R.id.info_list_item_image);
			// Visibility is forced on for every row, whatever the layout's own default is.
			iv.setVisibility(View.VISIBLE);
			
			// Only position 0 gets the normal icon, so a third label added to data would also get
			// the extra icon.
			if (position == 0)
			{
				iv.setImageResource(R.drawable.shiok_icon_normal);
			}
			else
			{
				iv.setImageResource(R.drawable.shiok_icon_extra);
			}
			
			return listView;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Reuses the generic info-list layout, whose ListView id is the one findViewById expects
		// below.
		View view = inflater.inflate(R.layout.info_list_fragment, container, false);
        setHeaderText(view, "shiok! faqs");
        
        // The adapter and the click listener both attach to this freshly inflated list, so nothing
        // carries over from an earlier view.
        ListView lv = (ListView) view.findViewById(R.id.info_list_view);
        ShiokFaqAdapter adapter = new ShiokFaqAdapter();
        lv.setAdapter(adapter);
        
        // Both branches build their item arrays at tap time and push a new list fragment under its
        // own back-stack tag.
        lv.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// Position 0 opens the first set and any other position falls to the else branch,
				// so a row added to data without a new branch here would open the second set.
				if (position == 0)
				{
					// In each item, titleText and listItemText hold the same question text and
					// bodyText holds the answer, with \n\n as paragraph breaks.
					InfoObj obj0 = new InfoObj();
			        obj0.titleText = "HOW MAY I APPLY FOR THE SHIOK! MEMBERSHIP?";
			        obj0.listItemText = "HOW MAY I APPLY FOR THE SHIOK! MEMBERSHIP?";
			        obj0.bodyText = "Simply spend $50* (excluding receipts and purchases from NTUC FairPrice, FairPrice Xtra, Golden Village, Singpost and medical clinics) in a single same-day receipt at Jurong Point to qualify for a complimentary lifetime SHIOK! membership.\n\nFor NTUC FairPrice and FairPrice Xtra purchases, spend $100* in a single same-day receipt to qualify for a complimentary lifetime SHIOK! membership.\n\nTo sign up, visit our Customer Service Counters at JP1, Level 1 or JP2, Level 3.\n\n*Terms & conditions apply";

			        InfoObj obj1 = new InfoObj();
			        obj1.titleText = "WILL I BE ABLE TO USE MY MEMBERSHIP IMMEDIATELY?";
			        obj1.listItemText = "WILL I BE ABLE TO USE MY MEMBERSHIP IMMEDIATELY?";
			        obj1.bodyText = "Yes, you may start collecting SHIOK! points on the spot!";
			        
			        InfoObj obj2 = new InfoObj();
			        obj2.titleText = "WHAT IS THE VALIDITY OF THE SHIOK! MEMBERSHIP?";
			        obj2.listItemText = "WHAT IS THE VALIDITY OF THE SHIOK! MEMBERSHIP?";
			        obj2.bodyText = "The SHIOK! membership is valid for the duration of the loyalty programme’s lifespan.";
			        
			        InfoObj obj3 = new InfoObj();
			        obj3.titleText = "WHAT BENEFITS & PRIVILEGES CAN I ENJOY AS A SHIOK! MEMBER?";
			        obj3.listItemText = "WHAT BENEFITS & PRIVILEGES CAN I ENJOY AS A SHIOK! MEMBER?";
			        obj3.bodyText = "1. 1,000 points for every $50* spent in a single same-day receipt, capped at a maximum of 20,000 points per day ($1,000*)\n\n2. Lifetime membership\n\n3. Enjoy free parking on weekends with $250* spent in a maximum of 3 same-day receipts (Limited to first 50 redemptions per day)\n\n4. Points earned are redeemable for Jurong Point vouchers, tenant vouchers or promotional gifts\n\n5. Members can look forward to exclusive events, birthday treats and our bi-annual Bidding Bonanza\n\n*Terms & conditions apply";
			        
			        InfoObj obj4 = new InfoObj();
			        obj4.titleText = "HOW DOES THE SHIOK! MEMBERSHIP WORK?";
			        obj4.listItemText = "HOW DOES THE SHIOK! MEMBERSHIP WORK?";
			        obj4.bodyText = "You will be accorded SHIOK! points with a minimum of $50* (in a single receipt) spent in stores at Jurong Point!\n\n$50* = 1,000 SHIOK! points [capped at a maximum of 20,000 points per day ($1,000*)]\n\nSimply present your Identity Card at our Customer Service Counters along with your receipts for the collection of SHIOK! points. Redemption of SHIOK! points for vouchers can either be done at our counters, or submitted through mobile app receipt scanning feature!\n\nOur Customer Service Counters are located at JP1, Level 1 or JP2, Level 3.\n\n*Terms & conditions apply";

			        InfoObj obj5 = new InfoObj();
			        obj5.titleText = "MUST I APPROACH CUSTOMER SERVICE TO COLLECT SHIOK! POINTS OR MAKE MY REDEMPTIONS?";
			        obj5.listItemText = "MUST I APPROACH CUSTOMER SERVICE TO COLLECT SHIOK! POINTS OR MAKE MY REDEMPTIONS?";
			        obj5.bodyText = "Yes, simply bring along your Identity Card and our Guest Service Officers will assist you.";
			        
			        // The variable names skip a number here, but only the array below decides
			        // which items show and in what order.
			        InfoObj obj7 = new InfoObj();
			        obj7.titleText = "WHO CAN BE A SHIOK! MEMBER?";
			        obj7.listItemText = "WHO CAN BE A SHIOK! MEMBER?";
			        obj7.bodyText = "All participants must be at least 13 years old on the date they sign up for SHIOK! Rewards Programme.\n\nEmployees of Starmall Property Management Pte Ltd, its agencies, retails partners, tenants, staff of tenants and their immediate families are not eligible for participation.";
			        
			        InfoObj obj8 = new InfoObj();
			        obj8.titleText = "HOW TO CHECK POINT BALANCE?";
			        obj8.listItemText = "HOW TO CHECK POINT BALANCE?";
			        obj8.bodyText = "1. Visit Customer Service Counters at JP1, Level 1 or JP2, Level 3.\n\n2. Now you can check your SHIOK! point balance through this mobile app under “MY SHIOK! POINTS & RECEIPTS SCANNING” tab on the main page.\n\nSimply enter your NRIC number and mobile number registered with us to check your balance, and scan your receipts for points redemption!";
			        
			        InfoObj obj9 = new InfoObj();
			        obj9.titleText = "IS MEMBERSHIP TRANSFERABLE?";
			        obj9.listItemText = "IS MEMBERSHIP TRANSFERABLE?";
			        obj9.bodyText = "The SHIOK! membership is non-transferable.";
			        
			        InfoObj obj10 = new InfoObj();
			        obj10.titleText = "HOW LONG ARE MY SHIOK! POINTS VALID FOR?";
			        obj10.listItemText = "HOW LONG ARE MY SHIOK! POINTS VALID FOR?";
			        obj10.bodyText = "SHIOK! points accumulated yearly will expire on 31st December. Grace periods and extensions after 31st December are subject to Management approval and will be communicated to members via email or SMS.";
			        
			        // Array order is display order: ten items, from the application question
			        // through to the points-validity question.
			        InfoObj[] arr = {obj0, obj1, obj2, obj3, obj4, obj5, obj7, obj8, obj9, obj10};
		        	// The title string and tag identify this set; what the boolean does is decided
		        	// inside MoreMallInfoList.
		        	pushFragment(new MoreMallInfoList(arr, "SHIOK! FAQs", true), "shiok member");
				}
				else
				{
					// Second set, for the extra membership tier. Several items repeat the first
					// set's text word for word, so a shared wording change must be made in both
					// branches.
					InfoObj obj0 = new InfoObj();
			        obj0.titleText = "HOW CAN I APPLY FOR THE EXTRA SHIOK! MEMBERSHIP?";
			        obj0.listItemText = "HOW CAN I APPLY FOR THE EXTRA SHIOK! MEMBERSHIP?";
			        obj0.bodyText = "Simply spend $300* (excluding receipts and purchases from NTUC FairPrice, FairPrice Xtra, Golden Village, Singpost and medical clinics) in a maximum of 6 receipts within a month to qualify for Extra SHIOK! Please note that Extra SHIOK! membership application is required to be submitted within the same month of the purchases.\n\nTo sign up, visit our Customer Service Counters at JP1, Level 1 or JP2, Level 3. Your membership will be processed instantly.\n\n*Terms & conditions apply";

			        InfoObj obj1 = new InfoObj();
			        obj1.titleText = "WILL I BE ABLE TO USE MY MEMBERSHIP IMMEDIATELY?";
			        obj1.listItemText = "WILL I BE ABLE TO USE MY MEMBERSHIP IMMEDIATELY?";
			        obj1.bodyText = "Yes, you may start collecting SHIOK! points on the spot!";
			        
			        InfoObj obj2 = new InfoObj();
			        obj2.titleText = "WHAT IS THE VALIDITY OF THE EXTRA SHIOK! MEMBERSHIP?";
			        obj2.listItemText = "WHAT IS THE VALIDITY OF THE EXTRA SHIOK! MEMBERSHIP?";
			        obj2.bodyText = "The Extra SHIOK! membership is valid for a year from the month of issue.\n\nTo enjoy auto-renewal, Extra SHIOK! members need to spend at least $1,000* within a year.\n\n*Terms & conditions apply";
			        
			        InfoObj obj3 = new InfoObj();
			        obj3.titleText = "WHAT BENEFITS & PRIVILEGES CAN I ENJOY BEING AN EXTRA SHIOK! MEMBER?";
			        obj3.listItemText = "WHAT BENEFITS & PRIVILEGES CAN I ENJOY BEING AN EXTRA SHIOK! MEMBER?";
			        obj3.bodyText = "1. 1,000 points for every $50* spent in a single same-day receipt, capped at a maximum of 40,000 points per day ($2,000*)\n\n2. 1 year of Extra SHIOK! membership (Auto-renewal when you spend $1,000* in a year)\n\n3. Enjoy free parking on weekends with $200* spent in a maximum of 3 same-day receipts (Limited to first 50 redemptions per day)\n\n4. Enjoy exclusive access to Oasis Lounge\n\n5. Points earned are redeemable for Jurong Point vouchers, tenant vouchers or promotional gifts\n\n6. Members can look forward to exclusive events, birthday treats and our bi-annual Bidding Bonanza\n\n*Terms & conditions apply";
			        
			        InfoObj obj4 = new InfoObj();
			        obj4.titleText = "HOW DOES THE EXTRA SHIOK! MEMBERSHIP WORK?";
			        obj4.listItemText = "HOW DOES THE EXTRA SHIOK! MEMBERSHIP WORK?";
			        obj4.bodyText = "You will be accorded SHIOK! points with a minimum of $50* (in a single receipt) spent in stores at Jurong Point!\n\n$50* = 1,000 SHIOK! points [capped at a maximum of 40,000 points per day ($2,000*)]\n\nSimply present your Identity Card at our Customer Service Counters along with your receipts for the collection of SHIOK! points. Redemption of SHIOK! points for vouchers can either be done at our counters, or submitted through mobile app receipt scanning feature!\n\nOur Customer Service Counters are located at JP1, Level 1 or JP2, Level 3.\n\n*Terms & conditions apply";
			        
			        // The numbering here skips obj5, the opposite gap to the first branch; order
			        // again comes only from the array.
			        InfoObj obj6 = new InfoObj();
			        obj6.titleText = "WHO CAN BE AN EXTRA SHIOK! MEMBER?";
			        obj6.listItemText = "WHO CAN BE AN EXTRA SHIOK! MEMBER?";
			        obj6.bodyText = "All participants must be at least 13 years old on the date they sign up for SHIOK! Rewards Programme.\n\nEmployees of Starmall Property Management Pte Ltd, its agencies, retails partners, tenants, staff of tenants and their immediate families are not eligible for participation.";
			        
			        InfoObj obj7 = new InfoObj();
			        obj7.titleText = "HOW TO CHECK POINT BALANCE?";
			        obj7.listItemText = "HOW TO CHECK POINT BALANCE?";
			        obj7.bodyText = "1. Visit Customer Service Counters at JP1, Level 1 or JP2, Level 3.\n\n2. Now you can check your SHIOK! point balance through this mobile app under “MY SHIOK! POINTS & RECEIPTS SCANNING” tab on the main page.\n\nSimply enter your NRIC number and mobile number registered with us to check your balance, and scan your receipts for points redemption!";

			        InfoObj obj8 = new InfoObj();
			        obj8.titleText = "MUST I APPROACH CUSTOMER SERVICE TO COLLECT SHIOK! POINTS OR MAKE MY REDEMPTIONS?";
			        obj8.listItemText = "MUST I APPROACH CUSTOMER SERVICE TO COLLECT SHIOK! POINTS OR MAKE MY REDEMPTIONS?";
			        obj8.bodyText = "Yes, simply bring along your Identity Card and our Guest Service Officers will assist you.";
			        
			        InfoObj obj9 = new InfoObj();
			        obj9.titleText = "IS MEMBERSHIP TRANSFERABLE?";
			        obj9.listItemText = "IS MEMBERSHIP TRANSFERABLE?";
			        obj9.bodyText = "The Extra SHIOK! membership is non-transferable.";
			        
			        InfoObj obj10 = new InfoObj();
			        obj10.titleText = "HOW LONG ARE MY SHIOK! POINTS VALID FOR?";
			        obj10.listItemText = "HOW LONG ARE MY SHIOK! POINTS VALID FOR?";
			        obj10.bodyText = "SHIOK! points accumulated yearly will expire on 31st December. Grace periods and extensions after 31st December are subject to Management approval and will be communicated to members via email or SMS.";

			        // Ten items again. Here the customer-service question sits after the balance
			        // question, while the first set puts it before the eligibility question.
			        InfoObj[] arr = {obj0, obj1, obj2, obj3, obj4, obj6, obj7, obj8, obj9, obj10};
		        	// Pushed with its own title and tag, distinct from the first set's.
		        	pushFragment(new MoreMallInfoList(arr, "EXTRA SHIOK! FAQs", true), "extra shiok member");
				}
			}
		});
        
        return view;
	}
}
