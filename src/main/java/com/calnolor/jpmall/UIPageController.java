/*
 * Draws a row of page-indicator dots and highlights the current one. The constructor adds one
 * inactive dot per page to the container, and pageChanged then marks the dot at the given index
 * active and all the others inactive.
 */
package com.calnolor.jpmall;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class UIPageController {

	ArrayList<ImageView> imageViews;
	Context context;
	LinearLayout container;
	
	public UIPageController(Context context, LinearLayout container, int pages) {

		this.context = context;
		this.container = container;
		
		this.imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < pages; ++i) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.inactive_dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			container.addView(iv, lp);
			this.imageViews.add(iv);
		}
	}
	
	/**
	 * An index outside 0 to pages-1, such as 3 with three pages, leaves every dot inactive.
	 */
	public void pageChanged(int toPage) {
		for (int i = 0; i < this.imageViews.size(); ++i) {
			ImageView iv = this.imageViews.get(i);
			if (i == toPage) {
				iv.setImageResource(R.drawable.active_dot);
			} else {
				iv.setImageResource(R.drawable.inactive_dot);
			}
		}
	}
	
}
