/*
 * Fragment page that shows one image, taken from a drawable resource id or from a bitmap depending
 * on which constructor built it. onCreateView inflates the page layout and fills its ImageView
 * from whichever source was given.
 */
package com.calnolor.jpmall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PagedImage extends Fragment {

	private Bitmap imageBm;
	/**
	 * Zero means no resource id was given, so onCreateView shows imageBm instead.
	 */
	private int imageInt = 0;
	
	public PagedImage(int imageInt) {
		this.imageInt = imageInt;
	}
	
	public PagedImage(Bitmap imageBm) {
		this.imageBm = imageBm;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paged_view_with_image, container, false);
        ImageView iv = (ImageView)view.findViewById(R.id.pagedViewImage);
        
        // Example: new PagedImage(bitmap) leaves imageInt at 0, so this branch shows the bitmap; a
        // resource id of 0 would also land here.
        if (this.imageInt == 0) {
        	iv.setImageBitmap(this.imageBm);
        } else {
        	iv.setImageResource(this.imageInt);
        }
        
        return view;
    }
}
