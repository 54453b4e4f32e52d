package com.qihoo.gamecenter.sdk.common.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.ArrayList;

/**
 * The account the game's user is logged in with, one per process, and the login state that every
 * area reads: the qid (the user id), the access token and the Q and T cookies (the "QT") that the
 * login, or the login plug-in through PluggingHostProxy, hands in, and whether login was called and
 * has succeeded. The last qid is kept in the preferences that the play-time report reads.
 */
public class AccountInfo {
	private static final String QID_FILE = "gamecenter_sdk_plugin_pre";
	private static final String QID_KEY = "gamecenter_sdk_plugin_key_qid";

	private static Context appContext;
	private static String qid;
	private static String accessToken;
	private static String[] cookies = new String[0];
	private static boolean loggedIn;
	private static boolean loginCalled;
	private static boolean switchBack;
	private static String accountName;
	private static String kind;

	public static void init(Activity activity) {
		appContext = activity.getApplicationContext();
	}

	/** Before MatrixSdk's init (a page started on its own), the context the SDK was started with. */
	public static void ensureLoaded() {
		if (appContext == null) {
			appContext = EventReporter.getAppContext();
		}
	}

	/** Logs the account out: qid, token and cookies are dropped. The last qid stays saved. */
	public static synchronized void clear() {
		qid = null;
		accessToken = null;
		cookies = new String[0];
		loggedIn = false;
		accountName = null;
		kind = null;
	}

	/**
	 * The account a login answered (the login servers' "user"): its qid, name, Q and T cookies and
	 * kind ("guest" for a generated account, "phone" for one made from a mobile number).
	 */
	public static synchronized void saveLogin(Context context, String userQid, String name, String q, String t,
			String userKind) {
		saveQid(context, userQid);
		accountName = name;
		kind = userKind;
		cookies = parseCookies(q + ";" + t);
		loggedIn = true;
	}

	// ---- login state ----

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	/** Whether the game has called login since the last reset. */
	public static boolean isLoginCalled() {
		return loginCalled;
	}

	public static void setLoginCalled(boolean value) {
		loginCalled = value;
	}

	/** The plug-in's choice whether switching accounts returns to the game (command 20073). */
	public static void setSwitchBack(boolean value) {
		switchBack = value;
	}

	/** The error of the last login, where the login recorded one: none is recorded. */
	public static String getLastError() {
		return null;
	}

	// ---- qid and token ----

	public static String getQid() {
		return qid;
	}

	public static String getUserId() {
		return qid;
	}

	public static String getUid() {
		return qid;
	}

	public static String getCurrent() {
		return qid;
	}

	public static void saveQid(Context context, String value) {
		qid = value;
		if (context != null) {
			PrefUtil.putString(context, QID_KEY, value, QID_FILE);
		}
	}

	/** The qid of the last login, also from an earlier run. */
	public static String getLastQid(Context context) {
		return PrefUtil.getString(context, QID_KEY, "", QID_FILE);
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static String getToken() {
		return accessToken;
	}

	public static void saveToken(String token) {
		accessToken = token;
	}

	// ---- cookies ----

	/** A cookie string ("Q=...; T=...") split into its cookies. */
	public static String[] parseCookies(String cookie) {
		ArrayList<String> list = new ArrayList<String>();
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (!TextUtils.isEmpty(part.trim())) {
					list.add(part.trim());
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public static synchronized void saveCookie(String cookie) {
		cookies = parseCookies(cookie);
	}

	public static synchronized void saveCookies(String[] values) {
		cookies = values != null ? values.clone() : new String[0];
	}

	public static synchronized String[] getCookies() {
		return cookies.clone();
	}

	/** All cookies as one Cookie header value. */
	public static String getCookie() {
		return join(getCookies());
	}

	/** The Q and T cookies ("Q=...", "T=..."), "" where one is missing; always two entries. */
	public static String[] obtainPhoneArray() {
		String[] qt = {"", ""};
		for (String c : getCookies()) {
			if (c != null && c.startsWith("Q=")) {
				qt[0] = c;
			} else if (c != null && c.startsWith("T=")) {
				qt[1] = c;
			}
		}
		return qt;
	}

	/** The coin-pay pages take the pair under this name (qcookie, tcookie). */
	public static String[] getPhoneNumbers() {
		return obtainPhoneArray();
	}

	/** The login state QT: the Q and T cookies, "" when the account has none. */
	public static String getQt() {
		return join(obtainPhoneArray());
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(sb.length() > 0 ? "; " : "").append(part);
			}
		}
		return sb.toString();
	}

	// ---- the account's names and kind ----
	// A login through the SDK's own screens sets them (saveLogin); the plug-in host hands only the
	// qid, token and cookies, and then these answer null and false.

	public static String getAccount() {
		return accountName;
	}

	public static String getAccountName() {
		return accountName;
	}

	public static String getUserName() {
		return accountName;
	}

	public static String getAccountT() {
		return null;
	}

	public static String getDeviceUser() {
		return null;
	}

	public static String getNickname() {
		return null;
	}

	public static boolean isGuestAccount() {
		return "guest".equals(kind);
	}

	public static boolean isRegisteredAccount() {
		return false;
	}

	public static boolean isQikuAccount() {
		return false;
	}

	public static boolean isPhoneBound() {
		return "phone".equals(kind);
	}

	public static boolean isQibiHidden() {
		return false;
	}

	public static boolean isQihooBiDisabled() {
		return false;
	}

	public static boolean useWalletTitle() {
		return false;
	}

	// ---- the game ----

	public static String getAppId() {
		ensureLoaded();
		return appContext != null ? DisplayUtil.getAppId(appContext) : null;
	}

	public static String getAppKey() {
		ensureLoaded();
		return appContext != null ? DisplayUtil.getAppKey(appContext) : null;
	}

	public static String getChannel() {
		ensureLoaded();
		return appContext != null ? DisplayUtil.getChannel(appContext) : null;
	}
}
