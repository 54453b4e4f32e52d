package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

/** The float menu's window: its first row. */
public class GameunionFloatingIconMenu extends FrameLayout {
	public GameunionFloatingIconMenu(Context context) {
		super(context);
		MenuIconManager manager = new MenuIconManager(context);
		// Both menu windows give their manager this id, which is unique only within its own
		// window.
		manager.setId(ViewIds.MENU_MANAGER);
		addView(manager);
	}
}
