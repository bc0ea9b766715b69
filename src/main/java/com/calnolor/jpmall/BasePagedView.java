package com.calnolor.jpmall;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off.
 */
public class BasePagedView extends ViewPager {

  private boolean isPagingEnabled;

  public BasePagedView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.isPagingEnabled = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With paging off, both hooks return false, so swipes never change page and touches still
    // reach the children.
    return this.isPagingEnabled ? super.onTouchEvent(event) : false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return this.isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
  }

  public void setPagingEnabled(boolean b) {
    this.isPagingEnabled = b;
  }
}
