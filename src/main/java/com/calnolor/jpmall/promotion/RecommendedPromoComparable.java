/*
 * Pairs a promotion with an integer rank and orders pairs by ascending rank, so sorting puts the
 * lowest rank first.
 */
package com.calnolor.jpmall.promotion;

public class RecommendedPromoComparable implements Comparable<RecommendedPromoComparable>{
	
	public PromotionObj obj;
	public int rank;
	
	public RecommendedPromoComparable(PromotionObj obj) {
		this.obj = obj;
	}

	@Override
	public int compareTo(RecommendedPromoComparable another) {
		return Integer.valueOf(this.rank).compareTo(another.rank);
	}
}
