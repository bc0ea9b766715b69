/*
 * A promotion list that opens a PromoDetails fragment, titled with the item's name, when a row is
 * selected.
 */
package com.calnolor.jpmall.promotion;

import com.calnolor.jpmall.BaseTable;
import com.calnolor.jpmall.ListObj;

public class PromotionTable extends BaseTable{

	public PromotionTable(){
		super();
	}

	@Override
	protected void objectSelected(ListObj obj) {
		
		PromoDetails details = new PromoDetails(obj);
		
		pushFragment(details, obj.name);
		
	}
	
}
