/*
 * Turns a LinearLayout of RelativeLayout rows, each with an ImageButton, an ImageView and a
 * TextView, into a single-choice group. Clicking a row's button shows the radio-on image on that
 * row and radio-off on every other row. checkedIndex records the choice, with -1 meaning none.
 * addValuesToObject writes every button name into a JSONObject as "1" for the chosen one and "0"
 * for the rest.
 */
package com.calnolor.jpmall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRadioGroup {
  /**
   * -1 means no button is chosen.
   */
  private int checkedIndex = -1;
  public String[] buttonNames;
  public LinearLayout radioGrp;
  private ImageButton[] buttons;
  private ImageView[] imgViews;

  public BaseRadioGroup(String[] buttonNames, LinearLayout radioGrp) {
    this(buttonNames, radioGrp, -1);
  }

  /**
   * Every child of radioGrp must be a RelativeLayout or the cast throws. buttonNames needs an
   * entry for each row that has a text view. Each row needs a plain ImageView or checkIndex hits
   * null.
   */
  public BaseRadioGroup(String[] buttonNames, LinearLayout radioGrp, int checkedIndex) {
    this.buttonNames = buttonNames;
    this.radioGrp = radioGrp;
    int count = radioGrp.getChildCount();
    imgViews = new ImageView[count];
    buttons = new ImageButton[count];

    for (int i = 0; i < count; i++) {
      RelativeLayout rl = (RelativeLayout) radioGrp.getChildAt(i);

      for (int j = 0; j < rl.getChildCount(); j++) {
        View v = rl.getChildAt(j);

        if (v instanceof ImageView) {
          // ImageButton is tested before ImageView because it is a subclass of it.
          if (v instanceof ImageButton) {
            buttons[i] = (ImageButton) v;
            // The anonymous listener can only capture a final copy of the loop index.
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {

              public void onClick(View v) {
                checkIndex(index);
              }
            });
          } else imgViews[i] = (ImageView) v;
        } else if (v instanceof TextView) {
          String buttonNameStr = buttonNames[i];
          ((TextView) v).setText(buttonNameStr.substring(0, 1).toUpperCase() + buttonNameStr.substring(1));
        }
      }
    }

    this.checkedIndex = checkedIndex;
    // An index past the last row turns every image off, but it is still stored.
    if (checkedIndex > -1) checkIndex(checkedIndex);
  }

  private void checkIndex(int index) {
    for (int i = 0; i < buttons.length; i++) {
      if (i == index) {
        imgViews[i].setImageResource(R.drawable.radio_on);
      } else {
        imgViews[i].setImageResource(R.drawable.radio_off);
      }
    }

    checkedIndex = index;
  }

  /**
   * Example: names {"a","b","c"} with checkedIndex 1 put a="0", b="1", c="0". The loop runs over
   * the names, not the rows. Existing keys are overwritten, and the same object is returned.
   */
  public JSONObject addValuesToObject(JSONObject obj) throws JSONException {
    for (int i = 0; i < buttonNames.length; i++) {
      if (i == checkedIndex) {
        obj.put(buttonNames[i], "1");
      } else {
        obj.put(buttonNames[i], "0");
      }
    }

    return obj;
  }
}
