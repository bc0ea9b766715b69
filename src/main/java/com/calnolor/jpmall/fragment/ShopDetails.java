/*
 * Web-view page for one shop. The constructor turns the store into a string map, attaches the
 * first matching promotion and serializes the result into dataStr; onCreateView then loads the
 * shop template, applies the data and shows the page. A header button adds the shop to favourites
 * or removes it, redrawing itself after each toggle. Links clicked in the page open the map, dial
 * the shop, or are logged.
 */
package com.calnolor.jpmall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calnolor.jpmall.BaseWebview;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.StoreObj;
import com.calnolor.jpmall.promotion.PromoDetails;
import com.calnolor.jpmall.promotion.PromotionObj;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetails extends BaseWebview
{
	private StoreObj storeObj;
	
	public ShopDetails(ListObj listObj)
	{
		storeObj = (StoreObj) listObj;
		
		HashMap<String, String> data = getHashmapForStoreObj(storeObj);
		
		PromotionObj promo = null;
		PromotionObj[] promos = DataCenter.sharedInstance().getPromotions();
		// Only the first promotion carrying this store's id is used, because the break skips any
		// later matches.
		for (int i = 0 ; i < promos.length ; i++)
		{
			if (promos[i].store_id == storeObj.id)
			{
				promo = promos[i];
				// A placeholder string is stored because the map holds only strings; the
				// promotion's JSON is spliced in after serialization.
				data.put("promotion", "<promotion>");
				
				break;
			}
		}
		
		dataStr = getJsonStringFromHashmap(data);
		
		if (promo != null)
		{
			// The quoted placeholder token is replaced quotes and all, so the promotion's JSON
			// becomes a nested object rather than a string value.
			dataStr = dataStr.replace("\"<promotion>\"", getJsonStringFromHashmap(PromoDetails.getHashmapForPromoObj(promo)));
		}
	}
	
	public static HashMap<String, String> getHashmapForStoreObj(StoreObj obj)
	{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("name", obj.name);
		hashmap.put("unit", obj.unit);
		
		String contact;
		// An empty contact string is shown as N/A.
		if (obj.contact.length() < 1)
		{
			contact = "N/A";
		}
		else
		{
			contact = obj.contact;
		}
		
		hashmap.put("contact", contact);
		
		// Names containing any of these fixed, case-sensitive substrings get shiok_info "1"
		// regardless of the stored value, and a longer name that includes one of them also
		// matches.
		if (obj.name.contains("4 Fingers Crispy Chicken") || obj.name.contains("Ayam Penyet Ria") || obj.name.contains("Burger King") || obj.name.contains("Fish & Co") || obj.name.contains("GoGo Franks") || obj.name.contains("Kentucky Fried Chicken") || obj.name.contains("Long John Silver's") || obj.name.contains("Mayson Bakery") || obj.name.contains("McDonald's") || obj.name.contains("Old Chang Kee") || obj.name.contains("Pizza Hut") || obj.name.contains("Pezzo") || obj.name.contains("Polar Puffs & Cakes") || obj.name.contains("Popeyes") || obj.name.contains("Prata Wala") || obj.name.contains("Prima Deli") || obj.name.contains("Seoul Garden") || obj.name.contains("Swensen's") || obj.name.contains("The Coffee Bean & Tea Leaf") || obj.name.contains("The Manhattan Fish Market") || obj.name.contains("Wendy's"))
		{
			hashmap.put("shiok_info", "1");
		}
		else
		{
			hashmap.put("shiok_info", obj.shiok_info);	
		}
		
		hashmap.put("description", obj.description);
		hashmap.put("opening_hours", obj.opening_hours);
		hashmap.put("section", obj.section);
		hashmap.put("image", obj.image);
		
		String category = "No category found";
		JSONArray categories = DataCenter.sharedInstance().getStoreCategories();
		
		try
		{
			// The loop does not stop at a match, so if two categories share an id the last one
			// wins. A non-numeric id throws, which ends the loop through the catch and leaves
			// category as found so far.
			for (int i = 0 ; i < categories.length() ; i++)
			{
				JSONObject catObj = categories.getJSONObject(i);
				
				if (Integer.parseInt(catObj.getString("id")) == obj.category)
				{
					category = catObj.getString("name");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		hashmap.put("category_name", category);
		return hashmap;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initFaveBtn(view);
		
		// The constructor has already set dataStr; the template is assigned here, before addData
		// and loadSite run.
		webStr = getSiteString("shopDetailTemplate");
		addData();
		
		loadSite();
		setHeaderTextAvoidUpper(view, storeObj.name);
		return view;
	}
	
	private void initFaveBtn(View view)
	{
		boolean favourited = false;
		StoreObj[] favourites = DataCenter.sharedInstance().getFavourites();
		
		for (int i = 0 ; i < favourites.length ; i++)
		{
			StoreObj obj = favourites[i];
			
			if (obj.id == storeObj.id)
			{
				favourited = true;
				break;
			}
		}
		
		int buttonImageInt;
		
		View.OnClickListener listener;
		ImageButton ib = (ImageButton) view.findViewById(R.id.header_btn);
		
		// Final copy so the anonymous listeners can call initFaveBtn on the same root view.
		final View theView = view;
		
		if (favourited)
		{
			buttonImageInt = R.drawable.unfavourite_button;
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DataCenter.sharedInstance().removeFromFavourites(storeObj);
					
					Toast toast = Toast.makeText(getActivity(), storeObj.name + " has been removed from your favourites", Toast.LENGTH_SHORT);
					toast.show();
					
					// Re-running setup swaps the icon and installs the opposite listener, which is
					// what makes the button toggle.
					initFaveBtn(theView);
					trackClick("remove from favourites");
				}
			};
		}
		else
		{
			buttonImageInt = R.drawable.favourite_button;
			listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DataCenter.sharedInstance().addToFavourites(storeObj);
					
					Toast toast = Toast.makeText(getActivity(), storeObj.name + " has been added to your favourites", Toast.LENGTH_SHORT);
					toast.show();
					
					initFaveBtn(theView);
					trackClick("add to favourites");
				}
			};
		}
		
		ib.setBackgroundResource(buttonImageInt);
		ib.setOnClickListener(listener);
	}
	
	@Override
	protected void urlClicked(String url)
	{
		// matches requires the whole URL to equal this pattern, so a map link with any extra path
		// or query text falls through.
		if (url.matches("file:///map"))
		{
			Map map = new Map(storeObj);
			pushFragment(map, "map");
		}
		else if (url.split("call/").length > 1)
		{
			try 
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + url.split("call/")[1].replaceAll("%20", " ")));
				startActivity(callIntent);
				
				trackClick("calling shop");
			}		    
			catch (Exception e) 
			{
				// A failure to start the call, such as a missing call permission, is printed and
				// otherwise ignored.
				e.printStackTrace();
			}
		}
		else
		{
			Log.d(null, url);
		}
	}
	
}
