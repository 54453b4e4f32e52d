package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.zentero.qcoinpay.config.PayConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's common helpers: screen sizes in dp, the game's app data (forwarded to
 * {@link AppInfo}), device and network facts, and the SDK's checks on function codes and
 * channels. Each group of aliases forwards to one body.
 */
public class DisplayUtil {
	private static int displayWidth;
	private static int displayHeight;

	// ---- dp and text sizes ----

	/** dp to whole pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 is 15.0 + 0.5, so 15;
		// 3 dp at 1.5 is 4.5 + 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static float dpToFloat(Context context, float dp) {
		// Unrounded, for sizes that keep fractions of a pixel.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A text size the callers set in dip, scaled by the user's font size setting, so that it
	 * behaves as sp.
	 */
	public static float sp(Context context, float size) {
		// Only the font scale, not the density: size 14 with fontScale 1.15 gives 16.1.
		return size * context.getResources().getConfiguration().fontScale;
	}

	public static float scaleTextSize(Context context, float size) {
		return sp(context, size);
	}

	public static float textSize(Context context, float size) {
		return sp(context, size);
	}

	public static float spToPx(Context context, float size) {
		return sp(context, size);
	}

	public static float getTextSize(Context context, float size) {
		return sp(context, size);
	}

	public static float adjustTextSize(Context context, float size) {
		return sp(context, size);
	}

	/** Keeps the screen size of the activity the SDK shows, for the plug-in commands that ask for it. */
	public static void initScreen(Activity activity) {
		// Each call overwrites both fields, so they hold the last activity's size; both stay 0
		// until the first call.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The drawable of that name in the game's resources; with useAppIcon, the app icon when there is none. */
	public static int getDrawableId(String name, Context context, boolean useAppIcon) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0 && useAppIcon) {
			id = context.getApplicationInfo().icon;
		}
		return id;
	}

	// ---- the arguments of a callback (Object... args) ----

	/** args[index], or null when there is no such argument. */
	public static String getArg(int index, String[] args) {
		// Covers a null array and a negative index as well as one past the end.
		return args != null && index >= 0 && index < args.length ? args[index] : null;
	}

	public static String getArrayItem(int index, String[] args) {
		return getArg(index, args);
	}

	public static String stringAt(int index, String[] args) {
		return getArg(index, args);
	}

	/** args[index] when it is a type, else null. */
	public static Object getArg(int index, Object[] args, Class type) {
		if (args == null || index < 0 || index >= args.length) {
			return null;
		}
		// A null argument is no instance of any type, so it also gives null.
		return type.isInstance(args[index]) ? args[index] : null;
	}

	public static Object getTypedArg(int index, Object[] args, Class type) {
		return getArg(index, args, type);
	}

	public static Object argAt(int index, Object[] args, Class type) {
		return getArg(index, args, type);
	}

	public static Object getArgument(int index, Object[] args, Class type) {
		return getArg(index, args, type);
	}

	/** The amount in a string, 0 when it is empty or no number. */
	public static long parseLong(String s) {
		try {
			// A null string throws on trim and is caught, so null gives 0; " 12 " gives 12, while
			// "12.5" and a value past the long range give 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static long toLong(String s) {
		return parseLong(s);
	}

	// ---- stats ----

	/** Fires a stat event into the stats SDK (the end of the plug-in commands 20010-20012 too). */
	public static void reportEvent(Context context, String eventId, HashMap params) {
		StatReporter.onEvent(context, eventId, params);
	}

	public static void reportStatEvent(Context context, String eventId, HashMap params) {
		reportEvent(context, eventId, params);
	}

	public static void onEvent(Context context, String eventId, HashMap params) {
		reportEvent(context, eventId, params);
	}

	// ---- the game's app data ----

	public static String getAppId(Context context) {
		// String.valueOf of the int id, so an id of 0 reads as "0", not as an empty string.
		return String.valueOf(AppInfo.getAppId(context));
	}

	public static int getAppIdNumber(Context context) {
		return AppInfo.getAppId(context);
	}

	public static String getAppKey(Context context) {
		return AppInfo.getAppKey(context);
	}

	/** The secret that signs the game's requests: its private key. */
	public static String getAppSecret(Context context) {
		return AppInfo.getPrivateKey(context);
	}

	public static String getChannel(Context context) {
		return AppInfo.getChannel(context);
	}

	public static String getQqAppId(Context context) {
		return String.valueOf(AppInfo.getQQAppId(context));
	}

	public static String getWeiboAppId(Context context) {
		return AppInfo.getWbAppId(context);
	}

	public static String getWeiboAppKey(Context context) {
		return getWeiboAppId(context);
	}

	public static String getAppName(Context context) {
		try {
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getApkPackageName(Context context) {
		return getPackageName(context);
	}

	/** The host of the game's own deep links: its package name. */
	public static String getAppHost(Context context) {
		return getPackageName(context);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** MD5 of the game's signing certificate. */
	public static String getSignature(Context context) {
		String md5 = signatureMd5(context, context.getPackageName());
		return md5 != null ? md5 : "";
	}

	/** Whether the installed package pkg is signed with the certificate whose MD5 is md5. */
	public static boolean checkSignature(Context context, String pkg, String md5) {
		// A null md5 never matches, and neither does a package that is missing or has no
		// signatures, because signatureMd5 then gives null.
		return md5 != null && md5.equalsIgnoreCase(signatureMd5(context, pkg));
	}

	private static String signatureMd5(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// Only the first signature is hashed, so a package signed with several certificates is
			// judged by that one.
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			// Hex of the 16-byte digest: 32 lower-case characters.
			return HashUtils.toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
		} catch (Exception e) {
			return null;
		}
	}

	// ---- the SDK ----

	public static int getSdkVersion() {
		return SDKVersion.SDK_NEW_VERSION_CODE;
	}

	public static int getVersionCode() {
		return getSdkVersion();
	}

	public static int getVersion() {
		return getSdkVersion();
	}

	/**
	 * Function codes that run without a logged-in account: the login functions themselves
	 * (0x101-0x1ff), quitting (2050) and handing on WeChat's answer (2070).
	 */
	public static boolean isLoginFreeFunction(int functionCode) {
		// The mask keeps bits 8-11: 0x1A5 & 0xF00 is 0x100, so it passes; 0x2A5 gives 0x200 and
		// does not. 0x100 itself passes, and so does a code like 0x1101 whose bits 8-11 are 0x1.
		return (functionCode & 0xF00) == 0x100 || functionCode == 2050 || functionCode == 2070;
	}

	/** Whether the game is on an exclusive-agency channel: its APK carries one. */
	public static boolean isExclusiveChannel(Context context) {
		return !TextUtils.isEmpty(AppInfo.getDdChannel(context));
	}

	public static boolean isDudai(Activity activity) {
		return isExclusiveChannel(activity);
	}

	/** The cloud-gaming pay state: -1 not in the cloud runtime, 1 pay through it, else 0. */
	public static int getHaiMaYunStatus() {
		return HmyUtils.checkPayAction(EventReporter.getAppContext(), true, null);
	}

	/** Whether the user's coin-pay password is the mobile payment password. */
	public static boolean isMobilePwdMode(Activity activity) {
		// Case-insensitive, so "y" counts too; null or any other value gives false.
		return "Y".equalsIgnoreCase(PayConfig.hasMobilePwd);
	}

	public static boolean isMobileUser(Activity activity) {
		return isMobilePwdMode(activity);
	}

	/** Silent login through the device's security service is only for a real device, not the cloud runtime. */
	public static boolean isSafeEnv(Activity activity) {
		return !EnvironmentChecker.isRuntimeAvailable(null, true);
	}

	// ---- device ----

	/** The IMEI where the system gives it, else the Android id. */
	public static String getDeviceId(Context context) {
		String id = null;
		// getDeviceId throws without the phone-state permission; that failure, like a missing
		// telephony service, falls back to the Android id.
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission, or no phone
		}
		// An empty IMEI also falls back, so the result is never null: at worst it is "" from
		// getAndroidId.
		return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
	}

	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	private static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/** MD5 of the device id. */
	public static String getM1(Context context) {
		return HashUtils.md5(getDeviceId(context));
	}

	/** MD5 of the device id, the Android id and the model. */
	public static String getM2(Context context) {
		// The parts are joined with no separator before hashing.
		return HashUtils.md5(getDeviceId(context) + getAndroidId(context) + Build.MODEL);
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// Never null: a missing address or any failure gives "".
			return mac != null ? mac : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** The device part of the SDK's user agents: "model;Android version". */
	public static String getClientInfo(Context context) {
		return Build.MODEL + ";" + Build.VERSION.RELEASE;
	}

	/** The system's HTTP user agent. */
	public static String getUserAgent(Context context) {
		// The property the runtime sets; "" when it is absent.
		return System.getProperty("http.agent", "");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	// ---- network ----

	public static boolean isNetworkAvailable(Context context) {
		return ConnectionTools.isNetworkConnected(context);
	}

	/** The active network's type (ConnectivityManager.TYPE_*), -1 when there is none. */
	public static int getNetworkType(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// Compare with ConnectivityManager.TYPE_WIFI, TYPE_MOBILE and so on; a failing service
			// call also gives -1.
			return info != null ? info.getType() : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static int getNetType(Context context) {
		return getNetworkType(context);
	}

	/** Whether the active network goes through a WAP access point (cmwap, uniwap, ...). */
	public static boolean isWapNetwork(Context context) {
		String type = ConnectionTools.getActiveNetworkType(context);
		// Case-sensitive substring test: "cmwap" matches, "CMWAP" does not.
		return type != null && type.contains("wap");
	}

	public static boolean isWapApn(Context context) {
		return isWapNetwork(context);
	}

	/** Whether there is a network over which an SSL failure is worth reporting. */
	public static boolean isSslEnabled(Context context) {
		return isNetworkAvailable(context);
	}

	// ---- files and URLs ----

	/** The whole file as text, "" when it can't be read. */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return HttpUtils.readString(in);
		} catch (Exception e) {
			return "";
		} finally {
			// Closed even when reading fails; a missing file gives "" like an unreadable one.
			IoUtils.close(in);
		}
	}

	/** The scheme of a URL ("weixin" of "weixin://..."), null when it has none. */
	public static String getScheme(String url) {
		return TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
	}

	public static boolean checkMd5(Context context, String path, String md5) {
		// An unreadable file hashes to null, which never equals the given md5; a null md5 is false
		// too.
		return md5 != null && md5.equalsIgnoreCase(HashUtils.md5(new File(path)));
	}

	/**
	 * The parameters as a query in their map's order (empty values left out) with "&sign=" the
	 * MD5 of that query followed by the secret.
	 */
	public static String buildSignedQuery(Map params, String secret) {
		StringBuilder query = new StringBuilder();
		try {
			// Keys go in unencoded and in the map's iteration order, and the sign covers that
			// order, so the same parameters in another order give another sign. A null params map
			// throws here and is caught, leaving just "sign=" with the MD5 of the secret alone.
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String value = entry.getValue() == null ? null : entry.getValue().toString();
				// Null and empty values are left out of both the query and the sign.
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			Logger.e("DisplayUtil", e);
		}
		// Example: a=1, b=x and secret s give "a=1&b=x&sign=" + md5("a=1&b=xs"); the hash is taken
		// over the encoded query.
		return query + (query.length() > 0 ? "&" : "") + "sign=" + HashUtils.md5(query + (secret != null ? secret : ""));
	}
}
