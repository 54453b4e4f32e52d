package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdItem;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The personal centre's list: an item per AdItem, whose button opens its page (2049) in the container. */
public class PersonalListAdapter extends BaseAdapter {
	private final Context context;
	private final String packageName;
	private final boolean landscape;
	private List items = new ArrayList();

	/** from: where the pages are opened from (unused when empty). */
	public PersonalListAdapter(Context context, String packageName, String from, boolean landscape) {
		this.context = context;
		this.packageName = packageName;
		this.landscape = landscape;
	}

	public void setItems(List items) {
		// A null list becomes empty. The given list is kept as is, so later changes to it show
		// after the next notify.
		this.items = items == null ? new ArrayList() : items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses only its own item layouts; the orientation is fixed for the adapter, so reused
		// views match.
		View view = convertView instanceof PersonalListItemLayout ? convertView : new PersonalListItemLayout(context, landscape);
		// items must hold AdItems, or the cast throws.
		final AdItem item = (AdItem) items.get(position);
		// The placeholder shows while loading, on failure and for an empty URL.
		DrawableLoader.getInstance(context).loadImage((ImageView) view.findViewById(ViewIds.PERSONAL_ITEM_ICON),
				item.getIconUrl(), 67108947, 67108947, 67108947);
		((TextView) view.findViewById(ViewIds.PERSONAL_ITEM_NAME)).setText(item.getTitle());
		((TextView) view.findViewById(ViewIds.PERSONAL_ITEM_DESC)).setText(item.getDesc());
		// Set on every bind, so a recycled view opens the page of its current item.
		view.findViewById(ViewIds.PERSONAL_ITEM_BUTTON).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPage(item.getUrl());
			}
		});
		return view;
	}

	private void openPage(String url) {
		try {
			// The container gets one JSON string under "params", with the function code and URL
			// nested inside.
			JSONObject params = new JSONObject().put("screen_orientation", landscape)
					.put("params", new JSONObject().put("function_code", 2049).put("url", url));
			Intent intent = new Intent();
			intent.putExtra("params", params.toString());
			intent.putExtra("pkg_name", packageName);
			// The container is named in packageName, the package given to this adapter.
			intent.setComponent(new ComponentName(packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
