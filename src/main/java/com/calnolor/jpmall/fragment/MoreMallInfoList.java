/*
 * Lists a given array of InfoObj under a header title. Tapping a row pushes a MoreMallInfo for
 * that entry, using its listItemText as the header and passing on this screen's lineBreak flag.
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

public class MoreMallInfoList extends BaseFragment {
	private String title;
	private InfoObj[] data;
	private boolean lineBreak;
	
	public MoreMallInfoList(InfoObj[] list, String title) {
		data = list;
		this.title = title;
	}
	
	public MoreMallInfoList(InfoObj[] list, String title, boolean convertLineBreak) {
		data = list;
		this.title = title;
		lineBreak = convertLineBreak;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_list_fragment, container, false);
		
		ListView lv = (ListView)view.findViewById(R.id.info_list_view);
		InfoListAdapter adapter = new InfoListAdapter();
		// The adapter and the click listener share the same array, so a clicked position indexes
		// the entry that was drawn.
		adapter.data = data;
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				InfoObj obj = data[position];
				pushFragment(new MoreMallInfo(obj, obj.listItemText, lineBreak), obj.listItemText);
			}
		});
		setHeaderText(view, title);
		
		return view;
	}
	
	/**
	 * Shows each entry's listItemText. The row image is visible only when the entry has an image.
	 */
	private class InfoListAdapter extends BaseAdapter {
		public InfoObj[] data;
		
		public InfoListAdapter() {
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
			InfoObj node = (InfoObj)getItem(position);
			ViewGroup listView;
			if (convertView == null) {
				listView = (ViewGroup)DataCenter.sharedInstance().getActivity().getLayoutInflater().inflate(R.layout.info_list_item, null);
			}
			else {
				listView = (ViewGroup)convertView;
			}
			
			TextView tv = (TextView)listView.findViewById(R.id.info_list_text);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(node.listItemText);
			
			// Visibility is set both ways because rows are recycled. A reused row would otherwise
			// keep the previous entry's image state.
			if (node.image != null){
				listView.findViewById(R.id.info_list_item_image).setVisibility(View.VISIBLE);
			} else {
				listView.findViewById(R.id.info_list_item_image).setVisibility(View.GONE);
			}
			
			return listView;
		}
	}
}
