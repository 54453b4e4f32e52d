package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

/** The float menu's second window: the items under "more". */
public class GameunionFloatingIconMoreMenu extends FrameLayout {
	public GameunionFloatingIconMoreMenu(Context context) {
		super(context);
		MoreMenuIconManager manager = new MoreMenuIconManager(context);
		// The same id as the first row's manager; each is looked up in its own window.
		manager.setId(ViewIds.MENU_MANAGER);
		addView(manager);
	}
}
