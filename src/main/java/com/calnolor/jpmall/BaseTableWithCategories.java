/*
 * Drives a store list whose first row is always a menu row, with sort buttons that switch between
 * a flat list of all stores and a list of categories, and tapping a category opens that category's
 * stores. The mode in currSortMode decides what searchIsBlank restores, what itemClicked does and
 * how getView draws each row. getAllCompared, getCategories and getCurrCategoryArr each build or
 * reuse a cached array and point both currFullListData and currListData at it, so search and
 * clicks work on whichever list was built last. getCategories reads allComparedArr, so
 * getAllCompared must have run before it.
 */
package com.calnolor.jpmall;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseTableWithCategories extends BaseTable {
	/**
	 * Sort modes 0, 1 and 2, held in currSortMode and switched on throughout the class.
	 */
	public static final int ALL = 0;
	public static final int CATEGORICAL = ALL + 1;
	public static final int CATEGORY_SELECTED = CATEGORICAL + 1;

	protected static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Row i holds the stores of categoriesArr[i + 1], because slot 0 of categoriesArr is the menu
	 * row.
	 */
	protected ListObj[][] categorisedData = null;
	protected ListObj[] categoriesArr = null;
	/**
	 * The opened category's stores behind a leading menu row, kept so searchIsBlank can restore it
	 * without rebuilding.
	 */
	protected ListObj[] currCategoryArr = null;
	protected int currSortMode = ALL;

	@Override
	protected void objectSelected (ListObj obj) {}

	protected ListObj[] getCategoriesRaw () {
		// With null, the loop in getCategories throws, the exception is only printed, and
		// categoriesArr stays null.
		return null;
	}

	@Override
	protected JpmallTableAdapter initialiseAdapter () {
		JpmallTableWithCategoriesAdapter retVal = new JpmallTableWithCategoriesAdapter();
		// The adapter needs the activity to inflate row layouts in getView.
		retVal.activity = getActivity();

		return retVal;
	}

	@Override
	protected ListObj[] getAllCompared () {
		// Built once, then reused; the list pointers below are still reset on every call so a
		// cached array becomes the active list again.
		if (allComparedArr == null) {
			ListObj[] superArr = super.getAllCompared();
			/* add menu object */
			allComparedArr = new ListObj[superArr.length + 1];
			ListObj menuObj = new ListObj();
			menuObj.name = MENU_CELL;
			allComparedArr[0] = menuObj;
			System.arraycopy(superArr, 0, allComparedArr, 1, superArr.length);
		}

		currFullListData = allComparedArr;
		currListData = allComparedArr;

		return allComparedArr;
	}

	protected ListObj[] getCategories () {
		// If an exception is thrown before categoriesArr is assigned, it stays null and the next
		// call tries again.
		if (categoriesArr == null) {
			try {
				ListObj[] rawArr = getCategoriesRaw();
				ListObj menuObj = new ListObj();
				menuObj.name = MENU_CELL;

				ArrayList<ListObj[]> categorisedArrList = new ArrayList<>();
				ArrayList<ListObj> categoriesArrList = new ArrayList<>();

				for (ListObj rawCategory : rawArr) {
					ListObj[] storesInCat = getStoresFromCategory(rawCategory.id);
					// Categories with no stores are dropped, e.g. raw categories 1, 2 and 3 where
					// 2 has none give categoriesArr [menu, 1, 3] and two rows in categorisedData.
					if (storesInCat.length > 0) {
						categorisedArrList.add(storesInCat);
						categoriesArrList.add(rawCategory);
					}
				}

				categorisedData = new ListObj[categoriesArrList.size()][];
				categoriesArr = new ListObj[categoriesArrList.size() + 1];
				categoriesArr[0] = menuObj;
				for (int catIndex = 0; catIndex < categorisedArrList.size(); catIndex++) {
					categoriesArr[catIndex + 1] = categoriesArrList.get(catIndex);

					ListObj[] storesArr = categorisedArrList.get(catIndex);
					categorisedData[catIndex] = new ListObj[storesArr.length];
					System.arraycopy(storesArr, 0, categorisedData[catIndex], 0, storesArr.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		currFullListData = categoriesArr;
		currListData = categoriesArr;

		return categoriesArr;
	}

	private ListObj[] getStoresFromCategory (int categoryId) {
		ArrayList<ListObj> newArrList = new ArrayList<>();
		// Linear scan of the cached flat list, so stores keep the order they have in
		// allComparedArr.
		for (ListObj item : allComparedArr)
			if (item.category == categoryId)
				newArrList.add(item);

		ListObj[] retVal = new ListObj[newArrList.size()];
		for (int i = 0; i < newArrList.size(); i++)
			retVal[i] = newArrList.get(i);

		return retVal;
	}

	private ListObj[] getCurrCategoryArr (int position) {
		// position is an index into categoriesArr, so subtracting 1 skips the menu row: position 2
		// reads categorisedData[1]; it must be at least 1.
		ListObj[] currCategoryRaw = categorisedData[position - 1];
		currCategoryArr = new ListObj[currCategoryRaw.length + 1];
		ListObj menuObj = new ListObj();
		menuObj.name = MENU_CELL;

		currCategoryArr[0] = menuObj;
		System.arraycopy(currCategoryRaw, 0, currCategoryArr, 1, currCategoryRaw.length);

		currFullListData = currCategoryArr;
		currListData = currCategoryArr;

		return currCategoryArr;
	}

	@Override
	protected void searchIsBlank () {
		// Restores the unfiltered list of the current mode once the search text is empty.
		switch (currSortMode) {
			case ALL:
				listAdapter.setData(getAllCompared());
				break;
			case CATEGORICAL:
				listAdapter.setData(getCategories());
				break;
			case CATEGORY_SELECTED:
				currFullListData = currCategoryArr;
				currListData = currCategoryArr;
				listAdapter.setData(currCategoryArr);
				break;
			default:
		}
	}

	@Override
	protected void itemClicked (int position) {
		// position indexes currListData, which a search may have filtered.
		ListObj item = currListData[position];

		switch (currSortMode) {
			case CATEGORICAL:
				// indexOf maps the tapped item back to its place in the unfiltered categoriesArr,
				// since its position in a filtered list can differ.
				listAdapter.setData(getCurrCategoryArr(Arrays.asList(categoriesArr).indexOf(item)));
				currSortMode = CATEGORY_SELECTED;
				// The search that found the category ends, so the box shows what the list does.
				et.setText("");
				break;
			default:
				objectSelected(item);
		}
	}

	protected class JpmallTableWithCategoriesAdapter extends JpmallTableAdapter {

		protected JpmallTableWithCategoriesAdapter () {
			super();
		}

		@Override
		public View getView (final int position, View convertView, final ViewGroup parent) {
			final ViewGroup listView;
			// The same layout serves menu, category and store rows, so each branch sets every
			// layer's visibility to undo what a recycled view last showed.
			ListObj node = (ListObj) getItem(position);
			final ImageView iv;

			// reuse views
			if (convertView == null) listView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.directory_list_item, parent, false);
			else listView = (ViewGroup) convertView;

			try {
				String name = node.name;

				LinearLayout textLayer = (LinearLayout) listView.findViewById(R.id.cell_text_layer);
				LinearLayout ll = (LinearLayout) listView.findViewById(R.id.cell_menu_layer);

				if (name.equals(MENU_CELL)) {
					ll.setVisibility(View.VISIBLE);
					textLayer.setVisibility(View.INVISIBLE);

					ImageView alphabeticalBtn = (ImageView) ll.findViewById(R.id.btn_alphabetical);
					ImageView categoryBtn = (ImageView) ll.findViewById(R.id.btn_categorical);

					// Only ALL shows the alphabetical button in its down state; both category
					// modes show the category button down.
					switch (currSortMode) {
						case ALL:
							alphabeticalBtn.setImageResource(R.drawable.table_options_alphabetical_down);
							categoryBtn.setImageResource(R.drawable.table_options_category_up);
							break;
						default:
							alphabeticalBtn.setImageResource(R.drawable.table_options_alphabetical_up);
							categoryBtn.setImageResource(R.drawable.table_options_category_down);
					}

					// Listeners are set again on each bind, so a recycled menu row always acts on
					// this fragment's current state.
					alphabeticalBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick (View v) {
							currSortMode = ALL;
							listAdapter.setData(getAllCompared());
						}
					});

					categoryBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick (View v) {
							currSortMode = CATEGORICAL;
							listAdapter.setData(getCategories());
						}
					});
				} else {
					ll.setVisibility(View.GONE);
					textLayer.setVisibility(View.VISIBLE);

					TextView tv = (TextView)listView.findViewById(R.id.text_one);
					tv.setText(name);

					iv = (ImageView) listView.findViewById(R.id.cell_left_image);
					ImageView shiokAcc = (ImageView) listView.findViewById(R.id.shiok_acc_short);
					ImageView catIcon = (ImageView) listView.findViewById(R.id.category_icon);

					// In category mode rows are categories rather than stores, so the StoreObj
					// cast below is skipped and the logo and icons are hidden.
					if (currSortMode == CATEGORICAL) {
						shiokAcc.setVisibility(View.INVISIBLE);
						catIcon.setVisibility(View.GONE);

						iv.setImageBitmap(null);
						iv.setVisibility(View.GONE);
					} else {
						StoreObj storeObj = (StoreObj)node;
						iv.setVisibility(View.VISIBLE);
						// The placeholder is set first so a recycled view never keeps the previous
						// store's logo; an empty logo name leaves the placeholder.
						iv.setImageBitmap(BitmapFactory.decodeResource(getActivity().getApplicationContext()
								.getResources(), R.drawable.no_logo));

						if (!storeObj.logo.matches("")) {
							String urlStr = Constants.IMAGES + storeObj.logo;
							imageLoader.addImage(new URL(urlStr), iv);
						}

						// A case-sensitive substring match against fixed names, so any name that
						// contains one of them also shows shiokAcc.
						if (name.contains("4 Fingers Crispy Chicken") || name.contains("Ayam Penyet Ria") || name.contains("Burger King") ||
								name.contains("Fish & Co") || name.contains("GoGo Franks") || name.contains("Kentucky Fried Chicken") ||
								name.contains("Long John Silver's") || name.contains("Mayson Bakery") || name.contains("McDonald's") ||
								name.contains("Old Chang Kee") || name.contains("Pizza Hut") || name.contains("Pezzo") ||
								name.contains("Polar Puffs & Cakes") || name.contains("Popeyes") || name.contains("Prata Wala") ||
								name.contains("Prima Deli") || name.contains("Seoul Garden") || name.contains("Swensen's") ||
								name.contains("The Coffee Bean & Tea Leaf") || name.contains("The Manhattan Fish Market") || name.contains("Wendy's")) {
							shiokAcc.setVisibility(View.VISIBLE);
						} else {
							shiokAcc.setVisibility(View.INVISIBLE);
						}

						catIcon.setVisibility(View.VISIBLE);
						String catIconStr = "category_icons/" + storeObj.icon + "@2x.png";
						catIcon.setImageBitmap(DataCenter.sharedInstance().getBitmapFromAsset(catIconStr));
					}
				}
			} catch (Exception e) {
				// Any failure while binding is only printed, and the partly bound view is still
				// returned.
				e.printStackTrace();
			}

			return listView;
		}

	}

}
