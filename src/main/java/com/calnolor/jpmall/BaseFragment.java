/*
 * Base for content fragments that track where they sit in the navigation. Each fragment keeps a
 * slash-separated address. pushFragment extends that address for the next fragment, reports it as
 * a page view, then swaps the next fragment into the content container on the back stack.
 * isShowing is set true on push and false on pause. The header helpers set a font loaded from the
 * app assets and shorten long titles.
 */
package com.calnolor.jpmall;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class BaseFragment extends Fragment {
  public String address;
  public boolean isShowing;

  protected void pushFragment(BaseFragment fragment, String appendedAddress) {
    // Example: address "home" with appendedAddress "shops" gives "home/shops".
    String nextAddress = address + "/" + appendedAddress;
    GoogleAnalyticsTracker.getInstance().trackPageView(nextAddress);
    Log.d(null, nextAddress);

    fragment.address = nextAddress;
    fragment.isShowing = true;

    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.contents_fragment, fragment);
    // Placing the transaction on the back stack lets Back bring the replaced fragment back.
    ft.addToBackStack(null);
    ft.commit();
  }

  @Override
  public void onPause() {
    super.onPause();
    isShowing = false;
  }

  protected void setHeaderTextAvoidUpper(View view, String text) {
    TextView tv = (TextView) view.findViewById(R.id.header_text);
    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/scalasansbd.ttf");

    String finalText = text;
    // Text longer than 15 characters keeps its first 12 plus "...", so it is 15 characters at
    // most; a 20-character title becomes 12 characters plus "...".
    if (finalText.length() > 15) finalText = finalText.substring(0, 12) + "...";
    tv.setTypeface(tf);
    tv.setText(finalText);
    tv.setGravity(Gravity.CENTER);
  }

  protected void setHeaderText(View view, String text) {
    TextView tv = (TextView) view.findViewById(R.id.header_text);
    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/scalasansbd.ttf");

    // The text is upper-cased before its length is checked and cut.
    String finalText = text.toUpperCase();
    if (finalText.length() > 15) finalText = finalText.substring(0, 12) + "...";
    tv.setTypeface(tf);
    tv.setText(finalText);
    tv.setGravity(Gravity.CENTER);
  }

  /**
   * Reports a click as a page view one level below the current address, without navigating.
   */
  protected void trackClick(String clickName) {
    String nextAddress = address + "/" + clickName;
    Log.d(null, nextAddress);
    GoogleAnalyticsTracker.getInstance().trackPageView(nextAddress);
  }

}
