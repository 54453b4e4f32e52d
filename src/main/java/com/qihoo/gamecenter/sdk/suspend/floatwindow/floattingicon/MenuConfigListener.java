package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.core.ActionParams;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.info.FloatInfo;

import java.util.List;

/**
 * Called by FloatWindowManager once per menu request, even after a failure.
 */
public interface MenuConfigListener {
	/** menuItems: the FloatingIconListener.MenuItems to show, in order. */
	void onMenuConfigReady(List menuItems, ActionParams actionParams, FloatInfo floatInfo);
}
