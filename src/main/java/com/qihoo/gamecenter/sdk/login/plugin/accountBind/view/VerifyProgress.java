package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;

/**
 * The waiting overlay of the account-binding screens. Its tag lets AccountBindHelper find it in
 * the window.
 */
public class VerifyProgress extends ProgressView {

	public VerifyProgress(Context context) {
		super(context);
		// AccountBindHelper finds the overlay by this tag, so the tag must stay.
		setTag(VerifyProgress.class);
	}
}
