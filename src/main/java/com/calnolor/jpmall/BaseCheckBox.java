/*
 * Turns a RelativeLayout holding an ImageButton, an ImageView and a TextView into a checkbox.
 * Clicking the button flips isChecked, swaps the image between the on and off drawables, then
 * tells the listener if one is set. The text view gets the label with its first letter
 * upper-cased. setChecked changes the state from code without notifying the listener.
 */
package com.calnolor.jpmall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseCheckBox {
  /**
   * Writing this field directly leaves the image unchanged, so change state through setChecked.
   */
  public boolean isChecked = false;
  public String text;
  private OnCheckChangedListener listener = null;
  private ImageView imgView;

  /**
   * text must have at least one character, or the substring call for the label throws.
   */
  public BaseCheckBox(RelativeLayout container, String text) {
    this.text = text;

    for (int i = 0; i < container.getChildCount(); i++) {
      View v = container.getChildAt(i);

      if (v instanceof ImageView) {
        // ImageButton extends ImageView, so it is tested first; any other ImageView becomes the
        // indicator. The click handler reads imgView only when clicked, so child order does not
        // matter.
        if (v instanceof ImageButton) {
          v.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
              if (isChecked) {
                imgView.setImageResource(R.drawable.checkbox_off);
                isChecked = false;
              } else {
                imgView.setImageResource(R.drawable.checkbox_on);
                isChecked = true;
              }

              if (listener != null) listener.checkChanged(isChecked);
            }
          });
        } else imgView = (ImageView) v;
      } else if (v instanceof TextView) {
        ((TextView) v).setText(text.substring(0, 1).toUpperCase() + text.substring(1));
      }
    }
  }

  /**
   * Needs the layout to have held a plain ImageView, or imgView is null and this throws.
   */
  public void setChecked(boolean checked) {
    if (checked) {
      imgView.setImageResource(R.drawable.checkbox_on);
    } else {
      imgView.setImageResource(R.drawable.checkbox_off);
    }
    isChecked = checked;
  }

  public void setOnCheckChangedListener(OnCheckChangedListener listener) {
    this.listener = listener;
  }

  public static interface OnCheckChangedListener {
    public void checkChanged(boolean isChecked);
  }
}
