package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * A screen of the login flow that the flow shows and hides.
 */
public interface LoginView {

	/**
	 * Called on every screen but the one being shown, even on screens already hidden.
	 */
	void hide();

	void show();
}
