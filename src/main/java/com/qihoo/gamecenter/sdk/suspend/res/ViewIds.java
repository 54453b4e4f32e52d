// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.suspend.res;

public class ViewIds {
	public static final int ITEM_ICON = 1;
	public static final int ITEM_TITLE = 2;
	public static final int ITEM_DESC = 3;
	public static final int ITEM_IMAGE = 4;
	public static final int ITEM_BUTTON = 5;
}
