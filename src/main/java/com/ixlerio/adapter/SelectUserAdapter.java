/*
 * Lists saved accounts as plain text rows, one per UserInfo, with rows built in code rather than
 * from a layout. A recycled row is reused and only its text changes.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerio.model.UserInfo;

import java.util.List;

/**
 * The accounts saved on this phone, one row each with the phone and the nick, for the login
 * screen's account picker.
 */
public class SelectUserAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> users;

	public SelectUserAdapter(Context context, List<UserInfo> users) {
		super();
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns TextViews, so any convertView passed
		// back is one of them.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// Padding and text size are set only when a row is created. Recycled rows keep them.
			textView.setPadding(30, 20, 30, 20);
			textView.setTextSize(16);
		}
		UserInfo user = users.get(position);
		// Two spaces separate the fields. For example, tel 13800000000 and nick Amy give
		// "13800000000  Amy".
		textView.setText(user.getTel() + "  " + user.getNick());
		return textView;
	}
}
