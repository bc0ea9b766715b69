package com.calnolor.jpmall;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

  /**
   * Shows one PagedImage a page and keeps the page controller's dots on the current page; the
   * listener, if any, also hears each page change.
   */
  public void showImages(FragmentManager fm, final int[] images, final UIPageController dots,
      final ViewPager.SimpleOnPageChangeListener listener) {
    // The pages stay in fm after this view is gone, their views in this pager: a pager made again
    // from saved state would take those back and show none, so each showing makes its pages anew.
    setSaveEnabled(false);
    setAdapter(new FragmentStatePagerAdapter(fm) {
      @Override
      public Fragment getItem(int position) {
        return new PagedImage(images[position]);
      }

      @Override
      public int getCount() {
        return images.length;
      }
    });
    setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        dots.pageChanged(position);
        if (listener != null) listener.onPageSelected(position);
      }
    });
    dots.pageChanged(0);
  }
}
