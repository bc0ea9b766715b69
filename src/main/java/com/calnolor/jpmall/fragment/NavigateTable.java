/*
 * Shop directory list that picks either the route's start or its destination, depending on the
 * mode passed in. A tapped shop whose name matches the shop already chosen for the other end
 * raises an alert. Otherwise the shop goes to the delegate and the back stack is popped to return.
 */
package com.calnolor.jpmall.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.StoreObj;

public class NavigateTable extends ShopDirectoryTable
{
	public static final int NAVIGATE_TABLE_START = 0;
	public static final int NAVIGATE_TABLE_DEST = 1;
	
	NavigateTableDelegate parent;
	/**
	 * Any value other than NAVIGATE_TABLE_START is treated as destination when a shop is picked,
	 * but it gets no header text in onCreateView.
	 */
	int mode;
	
	public NavigateTable(NavigateTableDelegate parent, int mode)
	{
		this.parent = parent;
		this.mode = mode;
	}
	
	@Override
	protected void objectSelected(ListObj obj)
	{
		if (mode == NAVIGATE_TABLE_START)
		{
			String destStr = parent.getDestinationName();
			
			// Shops are compared by name, not id, so two different shops sharing a name are also
			// refused.
			if (destStr.equals(obj.name))
			{
				showSameShopAlert();
				return;
			}
			
			parent.setStart((StoreObj) obj);
		}
		else
		{
			String startStr = parent.getStartName();
			
			if (startStr.equals(obj.name))
			{
				showSameShopAlert();
				return;
			}

			parent.setDestination((StoreObj) obj);
		}
		
		// The pop happens only after a valid pick, so the list stays open while the alert is
		// showing.
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	
	private void showSameShopAlert()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle("Same shop selected");
        ad.setMessage("Please select another shop");
        ad.setPositiveButton("OK", null);
        ad.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (mode == NAVIGATE_TABLE_DEST)
		{
			setHeaderText(view, "destination");
		}
		else if (mode == NAVIGATE_TABLE_START)
		{
			setHeaderText(view, "starting shop");
		}
		
		return view;
	}
}
