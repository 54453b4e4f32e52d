/*
 * Stand-in for the sign-in of a phone maker's own account system, which the login screen offers on
 * that maker's phones. This device isn't one: no maker's login, phone registration is allowed, and
 * starting the maker's login opens its web page (LoginConfigHelper's setting) in a browser.
 */
package com.qihoo.gamecenter.sdk.login.plugin.qiku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;

public class QikuManager {
	private static final QikuManager INSTANCE = new QikuManager();

	public static QikuManager getInstance() {
		return INSTANCE;
	}

	public boolean isQikuLogin() {
		return false;
	}

	public boolean isPhoneRegisterAllowed() {
		return true;
	}

	public void startQikuLogin(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConfigHelper.getQiKuLoginUrl(activity))));
	}
}
