/* Stand-in for the Weibo SDK's token store (see WbSdk): the token in the app's preferences. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
	private static final String PREFS = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_in", token.getExpiresTime()).apply();
	}

	/** The stored token, null when none is stored. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString("access_token", null);
		return token == null ? null
				: new Oauth2AccessToken(prefs.getString("uid", ""), token, prefs.getLong("expires_in", 0));
	}
}
