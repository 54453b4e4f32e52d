package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginActionListener;
import com.qihoo.net.request.crypto.DesCrypto;
import com.zentero.framework.util.PhoneUtil;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The login plug-in's helpers: sizes, the soft keyboard, network and input checks, links, the
 * database, and the signed requests of the SDK's servers.
 *
 * A signed request is a GET of the url (which ends in '?') with the plain parameters in the clear,
 * the other parameters DES-encrypted with a key made for that request ("data"), the key itself
 * ("deskey") and "sign", the MD5 of all parameters sorted by name ("name=value" joined with '&')
 * followed by the key. The server answers with the result JSON DES-encrypted with the same key.
 */
public class ActivityLauncher {

	public static class NameValuePair2 {
		private final String name;
		private final String value;

		public NameValuePair2(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	// ---- sizes ----

	public static int dp2px(Context context, float dp) {
		// The four size names below are the same conversion through DisplayUtil.dip2px.
		return DisplayUtil.dip2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return DisplayUtil.dip2px(context, dp);
	}

	// ---- soft keyboard, window ----

	public static void hideSoftInput(Activity activity) {
		DisplayUtil.hideSoftInput(activity);
	}

	public static void showSoftInput(Context context, View view) {
		// The view takes focus first, because showSoftInput has no effect on a view that isn't
		// focused.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Before Android 3.0 the edit box's art leaves less room at its right and bottom edge: the
	 * drop-down arrow inside it moves in by a few dp.
	 */
	public static boolean needsArrowOffset(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	// ---- network ----

	public static boolean isNetworkAvailable(Context context) {
		return DisplayUtil.isNetworkAvailable(context);
	}

	public static boolean isWifi(Context context) {
		// Only the exact lower-case text "wifi" counts; any other type name, or null, gives false.
		return "wifi".equals(ConnectionTools.getActiveNetworkType(context));
	}

	/** Whether there is a network; without one the message is shown. tag names the caller in the log. */
	public static boolean checkNetwork(Activity activity, String message, String tag) {
		if (isNetworkAvailable(activity)) {
			return true;
		}
		Logger.debug("ActivityLauncher", "no network for ", tag);
		ToastUtil.show(activity, message);
		return false;
	}

	/** Phone login needs a ready SIM card. */
	public static boolean isPhoneLoginAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service, or a SIM that is absent, locked or in an unknown state, all give
		// false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The host's address, null when it can't be resolved. */
	public static String resolveHostIp(String host) {
		try {
			// getByName may block on a DNS lookup, so it is not for the main thread.
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			Logger.error("ActivityLauncher", "resolve ", host, ": ", e);
			return null;
		}
	}

	// ---- input checks ----

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String text) {
		return PhoneUtil.isMobileNumber(text);
	}

	public static boolean isDigits(String text) {
		// null and "" both give false. TextUtils.isDigitsOnly alone would return true for "".
		return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
	}

	/** A password whose characters run up or down one by one, such as "123456" or "fedcba". */
	public static boolean isWeakPassword(String text) {
		// null and single-character text are never weak.
		if (text == null || text.length() < 2) {
			return false;
		}
		// The direction comes from the first two characters and must hold to the end. "abcd" and
		// "4321" are weak, "1357" (step 2) is not, and "21" already counts as weak.
		int step = text.charAt(1) - text.charAt(0);
		if (step != 1 && step != -1) {
			return false;
		}
		for (int i = 2; i < text.length(); i++) {
			// Characters are compared by code, not as digits only, so "89:" counts as a run
			// because ':' follows '9'.
			if (text.charAt(i) - text.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasFlag(int flags, int flag) {
		// True when any bit of flag is set, so a multi-bit flag passes with only one of its bits.
		return (flags & flag) != 0;
	}

	// ---- links ----

	/**
	 * Puts the link span over [start, end) of the text and makes the view follow links. The
	 * callers also pass the range one character wider at the front (wideStart, wideEnd), which the
	 * link does not need.
	 */
	public static void setClickableSpan(TextView view, SpannableString text, ClickableSpan span, int start, int end,
			int wideStart, int wideEnd) {
		// start and end must lie within text, or setSpan throws. EXCLUSIVE_EXCLUSIVE keeps text
		// typed at either edge out of the link.
		text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
		// Without LinkMovementMethod the span is drawn, but clicks never reach it.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// ---- the agreement pages, closing ----

	static final String USER_EXPERIENCE_URL = "https://agreement.example/experience.html";
	static final String LICENSE_URL = "https://agreement.example/license.html";

	/** The user-experience programme's page, in the SDK's web page (function code 263). */
	public static void openUserExperience(Activity activity, boolean orientation) {
		openPage(activity, LoginStrings.get(StringKey.reg_user_experience_join), USER_EXPERIENCE_URL, orientation);
	}

	/** The software licence's page, in the SDK's web page (function code 263). */
	public static void openLicense(Activity activity, boolean orientation) {
		openPage(activity, LoginStrings.get(StringKey.soft_license_tip), LICENSE_URL, orientation);
	}

	private static void openPage(Activity activity, String title, String url, boolean orientation) {
		// The keyboard is hidden before the page opens, so it doesn't stay over the page.
		hideSoftInput(activity);
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// 263 is the web page layer. It reads the WEBVIEW_LAYER_EXTRA_* keys below, and
		// AppKeyUtil.fromIntent reads the URL one.
		intent.putExtra("function_code", 263);
		intent.putExtra("screen_orientation", orientation);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.putExtra("is_in_sdk_call", true);
		activity.startActivity(intent);
	}

	/**
	 * Opens the SDK's page of the intent's function code in the container activity, as
	 * MatrixSdk.invokeActivity does for the game; the page's result goes to the callback.
	 */
	public static void launch(Context context, Intent intent, IDispatcherCallback callback) {
		// The caller's intent itself is changed, not a copy, and its function code must already be
		// set.
		intent.setClassName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Only the id goes in the intent, because a callback object can't be put in an extra.
		intent.putExtra("callback_id", CallbackRegistry.register(callback));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The user declined the agreement: the login needs it, which the user is told. */
	public static void onContractDeclined(Context context) {
		ToastUtil.show(context, LoginStrings.get(StringKey.reg_approve_contract));
	}

	/** What a login screen does as it closes the login: the keyboard goes, the flow's dialog too. */
	public static class CloseHook {
		private final LoginActionListener listener;

		CloseHook(LoginActionListener listener) {
			this.listener = listener;
		}

		public void launch(Activity activity) {
			hideSoftInput(activity);
			if (listener != null) {
				listener.dismissDialog();
			}
		}
	}

	public static CloseHook create(LoginActionListener listener) {
		return new CloseHook(listener);
	}

	// ---- database ----

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public static void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	// ---- crypto and signed requests ----

	/** DES with an 8-character key, Base64 text. */
	public static String encrypt(String text, String key) {
		return DesCrypto.encryptDes(text, key);
	}

	public static String decrypt(String text, String key) {
		return DesCrypto.decryptDes(text, key);
	}

	/** The value of a request's "nonce": new for every request. */
	public static String createNonce() {
		// A 36-character random UUID without its four hyphens, so 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The DES key of one request, which also decrypts its answer. */
	public static String getDesKey() {
		return DesCrypto.randomKey();
	}

	public static String getSdkVersion() {
		return String.valueOf(DisplayUtil.getSdkVersion());
	}

	/**
	 * The signed request (see the class comment): plain parameters in the clear, the encrypted ones
	 * in "data"; signed covers the plain parameters and these.
	 */
	public static String buildSignedUrl(String url, List<NameValuePair2> plain, List<NameValuePair2> signed,
			List<NameValuePair2> encrypted, String key) {
		List<String> all = new ArrayList<String>();
		StringBuilder query = new StringBuilder();
		for (NameValuePair2 p : plain) {
			// Plain parameters enter the signature raw, with null as "", but enter the query
			// URL-encoded. The server therefore checks the sign against the decoded values.
			all.add(p.getName() + "=" + nonNull(p.getValue()));
			query.append(p.getName()).append('=').append(urlEncode(p.getValue())).append('&');
		}
		for (NameValuePair2 p : signed) {
			// These count in the signature but are not added to the query here.
			all.add(p.getName() + "=" + nonNull(p.getValue()));
		}
		StringBuilder data = new StringBuilder();
		for (NameValuePair2 p : encrypted) {
			// The encrypted parameters form their own query string before encryption. For example,
			// a=1 and b="x y" give "a=1&b=x+y".
			data.append(data.length() > 0 ? "&" : "").append(p.getName()).append('=').append(urlEncode(p.getValue()));
		}
		// Whole "name=value" strings are sorted, not names alone. "a=2" sorts before "ab=1"
		// because '=' comes before 'b'.
		Collections.sort(all);
		// The key is appended with no separator: md5("a=1&b=2" + key).
		String sign = HashUtils.md5(TextUtils.join("&", all) + key);
		// The query already ends in '&' when there are plain parameters. The url must end in '?'
		// so "data" follows it directly.
		query.append("data=").append(urlEncode(encrypt(data.toString(), key)));
		// The key travels in the clear beside the data it encrypts.
		query.append("&deskey=").append(urlEncode(key));
		query.append("&sign=").append(sign);
		return url + query;
	}

	/**
	 * The answer to a signed request: its JSON decrypted with the request's key, and its errno as
	 * the code. An answer that is not encrypted (the HTTP layer's own error, such as errno -2 when
	 * the server can't be reached) is read as it is. Null when there is no JSON to read.
	 */
	public static ServerResponse parseServerResponse(String tag, Activity activity, String body, String key,
			String url) {
		// A null or empty body is logged and gives null.
		if (TextUtils.isEmpty(body)) {
			Logger.error(tag, "no answer from ", url);
			return null;
		}
		String json = decrypt(body, key);
		try {
			ServerResponse response = new ServerResponse();
			// When decryption gives null, the body is read as plain JSON; this is how the HTTP
			// layer's own errors get through.
			response.body = new JSONObject(json != null ? json : body);
			// A missing errno reads as -1, so an answer without one counts as an error.
			response.code = response.body.optInt("errno", -1);
			return response;
		} catch (Exception e) {
			Logger.error(tag, "unreadable answer from ", url, ": ", e);
			return null;
		}
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	private static String urlEncode(String value) {
		try {
			// UTF-8 is always supported, so the catch isn't expected to run. A null value encodes
			// as "".
			return URLEncoder.encode(nonNull(value), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
