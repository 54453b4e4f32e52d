package com.qihoo.gamecenter.sdk.suspend.floatwindow.info;

import java.util.ArrayList;
import java.util.List;

/** The game's float window: the keys of the menu items it offers and its icon (empty: the default one). */
public class FloatInfo {
	/**
	 * Holds MenuData keys, matched with equals by FloatWindowManager.
	 */
	public List items = new ArrayList();
	public String iconUrl = "";
}
