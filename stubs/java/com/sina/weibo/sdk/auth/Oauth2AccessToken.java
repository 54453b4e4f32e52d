/* Stand-in for the Weibo SDK's access token (see WbSdk): a user id and token, valid until it expires. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final long expiresAt;

	public Oauth2AccessToken(String uid, String token, long expiresAt) {
		this.uid = uid;
		this.token = token;
		this.expiresAt = expiresAt;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresAt;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
