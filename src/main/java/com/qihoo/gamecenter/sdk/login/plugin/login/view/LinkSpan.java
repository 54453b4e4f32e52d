package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * A clickable part of a login text. Subclasses draw it and act on the click. The two numbers the
 * screens pass are read by nothing here.
 */
public abstract class LinkSpan extends ClickableSpan {

	/**
	 * Subclasses must still pass both numbers; nothing is kept from them.
	 */
	public LinkSpan(int style, int prefixLength) {
	}
}
