/*
 * Stand-in for the account service of the vendor's app-store app, a separate product that the SDK
 * binds to when that app is installed. It isn't installed here: connect() hands out a service that
 * answers every call with errno -8 (no service), so the callers fall back to the SDK's own login.
 */
package com.qihoo.account.service;

import android.content.Context;

public interface AccountService {

	/** The errno of every call: the app-store app and its service are not on this device. */
	int ERRNO_NO_SERVICE = -8;

	int getUserList(String pkg, String appKey, int max, String[] out);

	int logout(String pkg, String account, String appKey, String[] out);

	int autoLogin(String pkg, String account, String appKey, int loginType, String authUrl, String qt, String qid,
			String[] out);

	class Connector {
		public static AccountService connect(Context context) {
			return new AccountService() {
				public int getUserList(String pkg, String appKey, int max, String[] out) {
					return ERRNO_NO_SERVICE;
				}

				public int logout(String pkg, String account, String appKey, String[] out) {
					return ERRNO_NO_SERVICE;
				}

				public int autoLogin(String pkg, String account, String appKey, int loginType, String authUrl,
						String qt, String qid, String[] out) {
					return ERRNO_NO_SERVICE;
				}
			};
		}
	}
}
