/*
 * Base list fragment with a search box. Subclasses supply rows through getAllItems and react to
 * taps through objectSelected. onCreateView fills the list with every item, then filters it
 * case-insensitively on each text change. currFullListData is the source for search, and
 * currListData is what is shown, so a tapped position maps back to its item. Scrolling, tapping a
 * row and pressing Enter hide the keyboard. Each row shows a name, extra text with HTML stripped,
 * and an optional image loaded with Picasso.
 */
package com.calnolor.jpmall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.travisbiehn.android.util.AdapterImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class BaseTable extends BaseFragment {
  public static final String MENU_CELL = "com.calnolor.JpmallAndroid.menuCell";
  protected JpmallTableAdapter listAdapter;
  protected ListView lv;
  protected EditText et;
  protected AdapterImageLoader imageLoader;
  protected AbsListView.OnScrollListener scrollListener;

  /**
   * Caches the result of getAllItems on the fragment, so it is built once and reused when the view
   * is made again.
   */
  protected ListObj[] allComparedArr = null;
  protected ListObj[] currListData;
  /**
   * currListData must always match what the adapter shows, because itemClicked indexes it by row
   * position.
   */
  protected ListObj[] currFullListData;

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list, container, false);

    // Any exception during setup is printed and the rest of the setup is skipped.
    try {
      lv = (ListView) view.findViewById(R.id.listView1);
      // Stopped in onDestroyView.
      imageLoader = new AdapterImageLoader(lv);
      listAdapter = initialiseAdapter();
      lv.setAdapter(listAdapter);
      // A view made again (after Back) shows the list it showed before, not the full one.
      searchIsBlank();

      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          closeSearch();
          itemClicked(position);
        }
      });

      et = (EditText) view.findViewById(R.id.editText1);
      et.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {
          final int textlength = et.getText().length();

          // Clearing the box restores the full list.
          if (textlength > 0) {
            try {
              ArrayList<ListObj> searchResults = new ArrayList<ListObj>();

              for (ListObj currObj : currFullListData) {
                if (currObj.searchable) {
                  String searchableStr = currObj.getSearchableText().toUpperCase(Locale.ENGLISH);

                  // An item shorter than the query cannot contain it and is skipped; the query
                  // "ABC" skips "AB".
                  if (textlength <= searchableStr.length()) {
                    // Both sides are upper-cased in the English locale, so matching ignores case
                    // and does not depend on the device locale.
                    String typedStr = et.getText().toString().toUpperCase(Locale.ENGLISH);

                    if (searchableStr.contains(typedStr)) {
                      searchResults.add(currObj);
                    }
                  }
                }
              }

              ListObj[] newArr = new ListObj[searchResults.size()];

              for (int i = 0; i < searchResults.size(); i++) {
                newArr[i] = searchResults.get(i);
              }

              listAdapter.setData(newArr);
              // Updated together with the adapter so positions match. Example: full list [A,B,C]
              // and a query matching B and C means position 0 selects B.
              currListData = newArr;
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else searchIsBlank();
        }
      });

      scrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
          // The keyboard closes once scrolling starts.
          if (scrollState != SCROLL_STATE_IDLE) closeSearch();
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {}
      };
      lv.setOnScrollListener(scrollListener);

      et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;

          // event is null for editor actions sent without a key event. Only the Enter key is
          // handled; returning false leaves other actions to the default handling.
          if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            closeSearch();
            handled = true;
          }

          return handled;
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

    lv.setFastScrollEnabled(true);

    // Hides the keyboard and moves focus to the list, so the search box does not open the keyboard
    // when the view appears.
    closeSearch();
    return view;
  }

  protected JpmallTableAdapter initialiseAdapter() {
    JpmallTableAdapter adapter = new JpmallTableAdapter();
    adapter.activity = getActivity();
    return adapter;
  }

  /**
   * Returns null by default, which shows no rows; subclasses override it.
   */
  protected ListObj[] getAllItems() {
    return null;
  }

  /**
   * Resets both current arrays to the full list, which also cancels any earlier filter.
   */
  protected ListObj[] getAllCompared() {
    if (allComparedArr == null) {
      allComparedArr = getAllItems();
    }

    currFullListData = allComparedArr;
    currListData = allComparedArr;
    return allComparedArr;
  }

  private void closeSearch() {
    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
    in.hideSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    lv.requestFocus();
  }

  protected void searchIsBlank() {
    listAdapter.setData(getAllCompared());
  }

  /**
   * Reads currListData, not the full list, so a filtered row selects the right item.
   */
  protected void itemClicked(int position) {
    ListObj item = currListData[position];
    objectSelected(item);
  }

  protected void objectSelected(ListObj obj) {

  }

  protected void alphabeticalPressed() {
  // override
  }

  protected void categoriesPressed() {
  // override
  }

  @Override
  public void onDestroyView() {
    imageLoader.stop();
    super.onDestroyView();
  }

  /**
   * activity must be set before rows are drawn; initialiseAdapter does this.
   */
  protected class JpmallTableAdapter extends BaseAdapter {
    ListObj[] data;
    Activity activity;

    public void setData(ListObj[] data) {
      this.data = data;
      this.notifyDataSetChanged();
    }

    public int getCount() {
      // A null data array gives an empty list.
      return data == null ? 0 : data.length;
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public Object getItem(int position) {
      ListObj obj = null;
      if (data != null) {
        try {
          obj = data[position];
        } catch (Exception e) {}
      }

      return obj;
    }

    public long getItemId(int position) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ListObj node = (ListObj) getItem(position);
      ViewGroup listView;
      // Reuses a recycled row when one is given and inflates one otherwise.
      if (convertView == null) {
        listView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.list_item, parent,
            false);
      } else {
        listView = (ViewGroup) convertView;
      }

      // Any binding failure, such as a null node, is printed and the row is returned partly
      // filled.
      try {
        String name = node.name;

        TextView tv = (TextView) listView.findViewById(R.id.text_one);
        tv.setVisibility(View.VISIBLE);
        tv.setText(name);

        TextView extraTv = ((TextView) listView.findViewById(R.id.text_two));
        extraTv.setVisibility(View.VISIBLE);
        extraTv.setText(node.getHTMLStrippedExtraText());

        ImageView iv = (ImageView) listView.findViewById(R.id.cell_left_image);
        // A recycled row may still hold an earlier image, so it is cleared first.
        iv.setImageBitmap(null);
        // An empty image name hides the image view, so the text takes its space.
        if (node.image.matches("")) {
          iv.setVisibility(View.GONE);
        } else {
          iv.setVisibility(View.VISIBLE);

          String urlStr = "http://images.example/upload/" + node.image;
          // Picasso loads the image asynchronously into the view.
          Picasso.with(iv.getContext()).load(urlStr).into(iv);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return listView;
    }
	}
}
