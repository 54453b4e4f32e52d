package com.qihoo.gamecenter.sdk.suspend.res;

/** Ids of the float window's views, by which its code finds them. */
public class ViewIds {
	// the float icon and its menus
	public static final int ICON_VIEW = 0x5f000001;
	public static final int ROTATE_ICON = 0x5f000002;
	public static final int ICON_IMAGE = 0x5f000003;
	public static final int RED_POINT = 0x5f000004;
	public static final int HINT_IMAGE = 0x5f000005;
	public static final int MENU_MANAGER = 0x5f000006;
}
