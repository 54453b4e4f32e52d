package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;

import java.util.List;

/** The float menu's second row ("more"): the items after the first row's. */
public class MoreMenuIconManager extends MenuIconManager {
	public MoreMenuIconManager(Context context) {
		super(context);
	}

	public void init(FloatingIconManager manager, List menuItems, FloatingIconListener itemListener) {
		// Starts where the first row stopped, so no item is in both rows; with four items or fewer
		// this row is empty.
		for (int i = ROW_SIZE; i < menuItems.size(); i++) {
			addItem((FloatingIconListener.MenuItem) menuItems.get(i), itemListener);
		}
	}
}
