/*
 * Backs a list of selectable rows, each a map whose "name" value is shown as the row text. The row
 * at selectedIndex gets a green background and every other row is transparent. setSelectedIndex
 * only stores the index, so the caller must trigger a redraw for the change to show.
 */
package com.belberio.yeahsdk.agency.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belberio.yeahsdk.AccountHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择列表适配器
 */
public class PickCardAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> items;
	private Context context;
	
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	
	public PickCardAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		
		this.context = context;
		this.items = items;
	}
	
	public int getCount() {
		
		return items.size();
	}

	public Object getItem(int position) {
		
		return items.get(position);
	}

	public long getItemId(int position) {
		
		// The row's position doubles as its id.
		return position;
	}
	
	public void setSelectedIndex(int index) {
		
		selectedIndex = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(AccountHelper.getLayoutId("yw_layout_pick_card_item"), null);
		}
		
		TextView textView = (TextView)convertView.findViewById(AccountHelper.getViewId("textItem"));
		
		textView.setText(items.get(position).get("name"));
		
		// The background is set on every bind, not only when a row is inflated, because a recycled
		// convertView keeps the previous row's color.
		convertView.setBackgroundColor(selectedIndex == position ? Color.rgb(165, 215, 60) : Color.TRANSPARENT);

		return convertView;
	}
}
