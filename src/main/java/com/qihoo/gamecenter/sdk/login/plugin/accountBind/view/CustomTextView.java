package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The account-binding screens' text view.
 */
public class CustomTextView extends TextView {

	/**
	 * With only a Context constructor, this view can't be inflated from XML.
	 */
	public CustomTextView(Context context) {
		super(context);
	}
}
