package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import java.util.Map;

/**
 * The registration screen's holder of its callback type.
 */
public class RegisterMainLayout {

	/** Told how a registration request ended, and asked to show its screen again. */
	public interface RegisterCallback {

		/**
		 * response is an untyped Map, so its keys and value types aren't checked here.
		 */
		void onRegisterResponse(boolean isSafe, Map response);

		void makeVisible();
	}
}
