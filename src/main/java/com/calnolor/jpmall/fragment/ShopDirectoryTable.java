/*
 * Supplies a categorised shop list to BaseTableWithCategories. getAllItems and getCategoriesRaw
 * read stores and store categories from the DataCenter singleton, and both drop id 3349, so it
 * appears neither as a shop nor as a category. objectSelected opens ShopDetails for the tapped
 * entry. FavouritesTable extends this class and replaces only the item source, so it keeps these
 * categories and this selection behaviour.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.BaseTableWithCategories;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.ListObj;
import com.calnolor.jpmall.StoreObj;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class ShopDirectoryTable extends BaseTableWithCategories
{
    @Override
    protected ListObj[] getAllItems()
    {
        StoreObj[] stores = DataCenter.sharedInstance().getStores();

        // For some reason they include carpark as a 'store', so take it away
        ArrayList<StoreObj> nonCarparksArr = new ArrayList<StoreObj>();
        for (final StoreObj store : stores)
        {
            // Compares against the same id that getCategoriesRaw skips, so the item list and the
            // category list stay consistent.
            if (store.category != 3349)
                nonCarparksArr.add(store);
        }

        ListObj[] retval = new ListObj[nonCarparksArr.size()];
        for (int i = 0; i < nonCarparksArr.size(); i++)
        {
            retval[i] = nonCarparksArr.get(i);
        }

        // Arrays.sort on an object array uses natural ordering, so the elements must be
        // Comparable, or this throws ClassCastException.
        Arrays.sort(retval);

        return retval;
    }

    @Override
    protected ListObj[] getCategoriesRaw()
    {
        JSONArray categories = DataCenter.sharedInstance().getStoreCategories();
        ArrayList<ListObj> catArr = new ArrayList<ListObj>();

        ListObj[] newArr = null;
        int i;

        try {
            for (i=0; i<categories.length(); i++) {
                ListObj newObj = new ListObj();
                // The id arrives as a JSON string and is parsed to int. A non-numeric id throws
                // into the catch below, newArr is never assigned, and the method returns null.
                newObj.id = Integer.parseInt(categories.getJSONObject(i).getString("id"));

                if (newObj.id == 3349)
                    continue;

                newObj.name = categories.getJSONObject(i).getString("name");
                newObj.searchable = true;
                catArr.add(newObj);
            }

            newArr = new ListObj[catArr.size()];
            for (i=0; i<catArr.size(); i++)
            {
                newArr[i] = catArr.get(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newArr;
    }

    @Override
    protected void objectSelected(ListObj obj)
    {
        ShopDetails sdf = new ShopDetails(obj);
        pushFragment(sdf, obj.name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHeaderText(view, "our shops");

        return view;
    }
}
