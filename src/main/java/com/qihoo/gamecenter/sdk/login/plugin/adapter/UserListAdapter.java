package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen's account list: the stored accounts, the last one first, narrowed to those
 * starting with the typed text (all of them while the text is empty or is the last account).
 */
public class UserListAdapter extends BaseAdapter {
	private final Context context;
	private final DropDownItemView.OnDeleteListener deleteListener;
	private final List<String> users = new ArrayList<String>();
	private final List<String> shown = new ArrayList<String>();
	private String lastUser;
	private String filter = "";

	public UserListAdapter(Context context, String source, DropDownItemView.OnDeleteListener deleteListener) {
		this.context = context;
		this.deleteListener = deleteListener;
	}

	public void setUsers(String[] names, String last) {
		users.clear();
		// names must not be null.
		for (String name : names) {
			users.add(name);
		}
		lastUser = last;
		// Reapplies the current filter so the shown list follows the new accounts.
		setFilter(filter);
	}

	public void setFilter(String text) {
		filter = text == null ? "" : text;
		shown.clear();
		for (String name : users) {
			// Example: with users [ab, ac, b], filter "a" shows ab and ac. A filter equal to the
			// last account shows all three.
			if (filter.length() == 0 || filter.equals(lastUser) || name.startsWith(filter)) {
				shown.add(name);
			}
		}
		notifyDataSetChanged();
	}

	public void removeUser(String name) {
		users.remove(name);
		setFilter(filter);
	}

	public String getUserName(int position) {
		return shown.get(position);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the filter does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a DropDownItemView.
		DropDownItemView item = convertView instanceof DropDownItemView ? (DropDownItemView) convertView
				: new DropDownItemView(context, deleteListener);
		item.setUserName(shown.get(position));
		return item;
	}
}
