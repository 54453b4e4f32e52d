package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;

/** The login (function codes 257, 258, 268): the screens' flow. */
public abstract class LoginModule {

	/** The agreement was accepted or withdrawn on one screen: the others show it so. */
	public abstract void refreshAgreement();

	public abstract void handleLoginResult(Activity activity, String result);
}
