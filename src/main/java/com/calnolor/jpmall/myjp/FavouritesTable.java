/*
 * Lists only the favourites held by DataCenter, sorted by natural order, while reusing
 * ShopDirectoryTable's categories, header and shop selection. On every resume after the first, it
 * discards the base table's cached data and reloads the adapter, so favourites changed on another
 * screen show when the user returns.
 */
package com.calnolor.jpmall.myjp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.fragment.ShopDirectoryTable;

import java.util.Arrays;

public class FavouritesTable extends ShopDirectoryTable
{
    @Override
    protected ListObj[] getAllItems()
    {
        ListObj[] retVal = DataCenter.sharedInstance().getFavourites();
        Arrays.sort(retVal);

        return retVal;
    }

    private boolean isFirstResume = true;

    // Called when Fragment is in view
    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume follows onCreateView(), so nothing needs reloading then
        if (isFirstResume)
        {
            isFirstResume = false;
        }
        else
        {
            // Clears the base class's cached arrays and resets the sort mode to ALL before handing
            // getAllCompared's result to the adapter.
            allComparedArr = null;
            categoriesArr = null;
            categorisedData = null;
            currSortMode = ALL;

            listAdapter.setData(getAllCompared());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHeaderText(view, "favourite shops");

        return view;
    }
}
