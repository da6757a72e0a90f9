/*
 * Lists saved accounts inside a popup, one row per map showing its "account" value, each row with
 * a delete icon. A delete removes the profile through AccountHelper and the entry from the backing
 * list. It then refreshes the list or, once the last account is gone, dismisses the popup.
 */
package com.belberio.yeahsdk.agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belberio.yeahsdk.AccountHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户列表适配器
 */
public class UserListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> users;
	private Context context;
	/**
	 * Dismissed by the delete handler when the list becomes empty.
	 */
	private PopupWindow popupWindow;
	
	public UserListAdapter(Context context, PopupWindow popupWindow, ArrayList<HashMap<String, String>> users) {
		
		this.context = context;
		this.popupWindow = popupWindow;
		this.users = users;
	}
	
	public int getCount() {
		
		return users.size();
	}

	public Object getItem(int position) {
		
		return users.get(position);
	}

	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(AccountHelper.getLayoutId("yw_layout_select_user_item"), null);
		}
		
		TextView textView = (TextView)convertView.findViewById(AccountHelper.getViewId("textUserName"));
		ImageView imgDeleteView = (ImageView)convertView.findViewById(AccountHelper.getViewId("imgDelete"));
			
		// Captured as final so the click handler deletes the profile shown on this row.
		final String account = users.get(position).get("account");

		textView.setText(account);
		
		// The listener is set again on every bind, so a recycled row acts on the position it now
		// shows.
		imgDeleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//删除用户
				AccountHelper.deleteProfile(account);

				// Removes by the position captured at bind time; notifyDataSetChanged then rebinds
				// the rows, so later listeners see the shifted positions.
				users.remove(position);
				
				// For example, deleting the only remaining account leaves size 0, so the popup
				// closes instead of showing an empty list.
				if(users.size() > 0)
					notifyDataSetChanged();
					else
					popupWindow.dismiss();
			}
		});

		return convertView;
	}
}
