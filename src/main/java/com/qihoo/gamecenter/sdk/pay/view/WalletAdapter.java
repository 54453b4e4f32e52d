package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The wallet's rows: one WalletItemView per item. */
public class WalletAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList items;

	public WalletAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a WalletItemView; anything else gets a new row.
		WalletItemView row = convertView instanceof WalletItemView ? (WalletItemView) convertView : new WalletItemView(context);
		// Every item must be a WalletItemView.Item, or this cast throws.
		row.bind((WalletItemView.Item) items.get(position));
		return row;
	}
}
