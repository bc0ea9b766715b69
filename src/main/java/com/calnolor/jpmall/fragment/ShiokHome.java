/*
 * Landing screen for the membership section, where two buttons push either the about page or the
 * FAQ menu onto the fragment stack, each under its own tag.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.R;

public class ShiokHome extends BaseFragment
{
	public ShiokHome()
	{
		// Set in the constructor, so it is already in place before onCreateView runs.
		address = "/shiok";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.shiok_fragment, container, false);
       
        // Each tap pushes a brand-new fragment instance; nothing is reused between taps.
        view.findViewById(R.id.about_shiok_btn).setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		pushFragment(new ShiokAbout(), "about");	
        	}
        });
        
        view.findViewById(R.id.shiok_card_btn).setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		pushFragment(new ShiokFaqMenu(), "faq");
        	}
        });
        
		return view;
	}
}
