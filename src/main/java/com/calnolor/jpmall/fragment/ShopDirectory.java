/*
 * Menu screen for the directory section. It inflates the directory layout and wires two buttons,
 * each of which pushes a new fragment with a title string through BaseFragment's pushFragment.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.R;

public class ShopDirectory extends BaseFragment
{
    public ShopDirectory()
    {
        super();

        // Like the other screens in this section, it sets a slash-prefixed address naming this
        // screen.
        address = "/directory";
    }

    // ******************** VARIABLES ******************** //

    public Button promoBtn;

    // ******************** ANDROID METHODS ******************** //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate View
        View view = inflater.inflate(R.layout.directory_fragment, container, false);

        // Directory Button
        view.findViewById(R.id.directory_table_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new table fragment is built on every tap rather than reused.
                pushFragment(new ShopDirectoryTable(), "our shops");
            }
        });

        // Directions Button
        view.findViewById(R.id.getting_around_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NavigateHome nav = new NavigateHome(null);
                pushFragment(nav, "directions");
            }
        });

        return view;
    }
}
