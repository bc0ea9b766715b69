/*
 * Shows the promotions landing screen with two buttons. Each button creates a new promotion table
 * fragment and passes it with its own title to pushFragment.
 */
package com.calnolor.jpmall.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.R;

public class PromotionsHome extends BaseFragment {
	
	public PromotionsHome() {
		// address is not declared in this class, so it comes from BaseFragment. It is set here,
		// before any view is created.
		address = "/latest buzz";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotions_fragment, container, false);
		
		view.findViewById(R.id.instore_promo_table_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushFragment(new PromotionTableInStore(), "in store promotions");
			}
		});
		
		view.findViewById(R.id.mall_promo_table_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushFragment(new PromotionTableMall(), "Mall Promotions");
			}
		});
		
		return view;
	}
	
	

}
