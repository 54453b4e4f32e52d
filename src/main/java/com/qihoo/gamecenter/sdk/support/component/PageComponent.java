package com.qihoo.gamecenter.sdk.support.component;

import android.view.View;

/** A page of a tabbed screen: its view, refreshed when shown, told when hidden. */
public interface PageComponent {
	View getView();

	/**
	 * This runs each time the page is shown, not only the first time.
	 */
	void refresh();

	void onHide();
}
