package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.view.View;

/**
 * A page of a tab view: its content, told when its tab is selected or left.
 */
public interface TabPage {

	/**
	 * The content the tab view shows while this page's tab is selected.
	 */
	View getView();

	void onSelected();

	void onDeselected();
}
