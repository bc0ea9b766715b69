/*
 * Inflates the about-card layout, titles its header, and hands the five drawables to the layout's
 * BasePagedView, together with a UIPageController that draws one dot per page.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.BasePagedView;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.UIPageController;

/**
 * About the SHIOK! card: five pages to swipe through, with dots for the current page.
 */
public class ShiokAbout extends BaseFragment
{
	/**
	 * Array order is page order; its length also sets the dot count.
	 */
	private static final int[] PAGES = {
		R.drawable.about_shiok_1,
		R.drawable.about_shiok_2,
		R.drawable.about_shiok_3,
		R.drawable.about_shiok_4,
		R.drawable.about_shiok_5,
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.about_shiok_card_fragment, container, false);
		setHeaderText(view, "about shiok!");
		
		LinearLayout dots = (LinearLayout) view.findViewById(R.id.jpmallPageControl);
		BasePagedView pager = (BasePagedView) view.findViewById(R.id.jpmallPager);
		// No page-change listener is passed, since nothing here reacts to a page turning.
		pager.showImages(getFragmentManager(), PAGES, new UIPageController(getActivity(), dots, PAGES.length), null);
		
		return view;
	}
}
