package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;

import java.util.Map;

/**
 * The login flow as its screens see it: they ask it to show another screen by view type (0
 * ends the flow), to open the account registration, and to show a confirm dialog; they log in
 * through its login logic.
 */
public interface LoginActionListener {

	/**
	 * viewType 0 ends the flow; params may be null, as type 4 shows.
	 */
	void onAction(int viewType, Map params);

	void onOpenLogin();

	int getCurrentViewType();

	/**
	 * Empty button texts keep the default labels.
	 */
	void showConfirmDialog(String message, String leftText, String rightText, DialogListener listener);

	void dismissDialog();

	CertConfig getCertConfig();
}
