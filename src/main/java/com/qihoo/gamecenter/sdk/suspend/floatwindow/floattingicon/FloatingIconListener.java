package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/** What the float icon tells its owner: a menu item picked, and its actions (1 menu opened by a tap, 2 closed, 3 closed by itself, 4 more opened, 5 opening). */
public interface FloatingIconListener {
	void onMenuClick(MenuItem menuItem);

	void onAction(int action);

	/** A menu item: its name (the title shown) and its data (a MenuData). */
	class MenuItem {
		public String name;
		/**
		 * FloatWindow acts only when this is a MenuData.
		 */
		public Object data;
	}

	/** The menu's own item (more): its text, and whether it can be picked. */
	class MenuItem2 extends MenuItem {
		public String text;
		/**
		 * When false the item's view is disabled and ignores taps.
		 */
		public boolean enabled;
	}
}
