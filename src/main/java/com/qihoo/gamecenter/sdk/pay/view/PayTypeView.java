package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.listener.OnPayTypeChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay centre's channels: a column of items (portrait) whose views the landscape screen takes as
 * its tabs. Each item is tagged with its PayType; picking one tells the listener.
 */
public class PayTypeView extends LinearLayout {
	private final Activity activity;
	private final List<View> items = new ArrayList<View>();
	private OnPayTypeChangeListener listener;
	private int selected;

	public PayTypeView(Intent intent, Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
	}

	public void setPayTypes(List<PayType> payTypes) {
		// This drops the old items, including those taken out for the tabs.
		removeAllViews();
		items.clear();
		for (PayType type : payTypes) {
			TextView item = new TextView(activity);
			item.setText(type.getPayTypeName());
			item.setTag(type);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.DKGRAY);
			item.setMinHeight(DisplayUtil.dip2px(activity, 50));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPayTypeView(v);
				}
			});
			items.add(item);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// selected is kept from before, so a new list marks the same index. An index past the end
		// marks nothing.
		refresh();
	}

	public void setPayTypeItemChangesCallBack(OnPayTypeChangeListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return items.size();
	}

	/** The item's view, taken out of this column for the landscape tabs. */
	public View getTypeView(int index) {
		View item = items.get(index);
		// An item already moved to the tabs is handed out as it is.
		if (item.getParent() == this) {
			removeView(item);
		}
		return item;
	}

	/** Picks the channel of the item's view. */
	public void showPayTypeView(View item) {
		// Views that aren't in the current list are ignored.
		int index = items.indexOf(item);
		if (index < 0) {
			return;
		}
		selected = index;
		refresh();
		if (listener != null) {
			// The listener hears only picks, after the marking, and never the list being set.
			listener.onPayTypeSelected((PayType) item.getTag());
		}
	}

	/** Marks the picked item. */
	public void refresh() {
		for (int i = 0; i < items.size(); i++) {
			// Both the selected state and the background follow the pick.
			items.get(i).setSelected(i == selected);
			items.get(i).setBackgroundColor(i == selected ? Color.WHITE : Color.TRANSPARENT);
		}
	}

	/**
	 * This indexes the current list; it is 0 before any pick.
	 */
	public int getSelectedTab() {
		return selected;
	}
}
