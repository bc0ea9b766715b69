/*
 * Top-level "more" menu: a list of four fixed labels, where tapping a row pushes the matching
 * screen. Rows lead to about, contact, an amenities list built here from four mall-info keys, and
 * parking fees.
 */
package com.calnolor.jpmall.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.DataCenter;
import com.calnolor.jpmall.InfoObj;
import com.calnolor.jpmall.R;

import org.json.JSONObject;

public class MoreHome extends BaseFragment {
	
	private ListView lv;

	public MoreHome() {
		address = "/more";
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_list_fragment, container, false);
		setHeaderText(view, "more");
		
		MoreAdapter adapter = new MoreAdapter();
		lv = (ListView)view.findViewById(R.id.info_list_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {
				
				// Positions follow the order of MoreAdapter.data. Reordering or adding labels
				// there needs matching cases here, or taps open the wrong screen or nothing.
				switch (position) {
					case 0: {
						pushFragment(new MoreAboutJP(), "about greenfield mall");
						break;
					}
					case 1: {
						pushFragment(new MoreContact(), "contact");
						break;
					}
					case 2: {
						// Builds one entry per floor from mall info. If any key is missing, the
						// exception is printed and nothing is pushed.
						try {
							JSONObject mallInfo = DataCenter.sharedInstance().getMallInfo();
							InfoObj b1 = new InfoObj();
							b1.listItemText = "BASEMENT 1";
							b1.bodyText = mallInfo.getString("Amenities Basement 1");
							
							InfoObj l1 = new InfoObj();
							l1.listItemText = "LEVEL 1";
							l1.bodyText = mallInfo.getString("Amenities Level 1");

							InfoObj l2 = new InfoObj();
							l2.listItemText = "LEVEL 2";
							l2.bodyText = mallInfo.getString("Amenities Level 2");
							
							InfoObj l3 = new InfoObj();
							l3.listItemText = "LEVEL 3";
							l3.bodyText = mallInfo.getString("Amenities Level 3");
							
							InfoObj[] arr = {b1, l1, l2, l3};
							pushFragment(new MoreMallInfoList(arr, "amenities"), "amenities");
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					case 3: {
						// The boolean constructor reads "Parking Fees" from mall info itself, so
						// no data is passed.
						pushFragment(new MoreMallInfo(true), "parkingfees");
						break;
					}
				}
			}
		});
        
		return view;
	}
	
	/**
	 * Serves the four menu labels in upper case. Every item id is 0. Recycled rows are reused; new
	 * rows are inflated through DataCenter's activity.
	 */
	private class MoreAdapter extends BaseAdapter {
		String[] data = {"about greenfield mall", "contact us", "amenities", "parking fees"};
		
		public MoreAdapter() {
			super();
		}
		
		public int getCount() {
			return data.length;
		}
		
		public Object getItem(int position) {
			return data[position];
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			String node = (String)getItem(position);
			ViewGroup listView;
			
			if (convertView == null) {
				listView = (ViewGroup)DataCenter.sharedInstance().getActivity().getLayoutInflater().inflate(R.layout.info_list_item, null);
			}
			else {
				listView = (ViewGroup)convertView;
			}
			
			TextView tv = (TextView)listView.findViewById(R.id.info_list_text);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(node.toUpperCase());
			
			return listView;
		}
	}
}
