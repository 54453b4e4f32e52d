/*
 * Reads app settings from the manifest meta-data and works out the distribution channel. The
 * meta-data getters share readMetaData, which returns null on a null context or on any lookup
 * failure, so callers get 0, "" or null rather than an exception. getChannel goes through
 * loadAppChannel to resolveChannel and tries, in order, a cached value, an Hmy channel when the
 * runtime check passes, a value saved in SharedPreferences, and then the channel read from the APK
 * file, which is saved for later runs. getDdChannel uses the same resolver with its own lock,
 * cache and preferences file.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.channel.ApkChannelReader;
import com.qihoo.gamecenter.sdk.common.util.EnvironmentChecker;
import com.qihoo.gamecenter.sdk.common.util.HmyUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 业务：AppInfo 功能：读取app参数类
 * 
 */
public class AppInfo {
	/**
	 * 获取应用的APP ID
	 * 
	 * @param context
	 *            context
	 * @return 应用的APP ID
	 */
	public static int getAppId(Context context) {
		return readMetaInt(context, "QHOPENSDK_APPID");
	}

	/**
	 * 获取应用的APP Key
	 * 
	 * @param context
	 *            context
	 * @return 应用的APP Key
	 */
	public static String getAppKey(Context context) {
		return readMetaString(context, "QHOPENSDK_APPKEY");
	}

	/**
	 * 获取应用腾讯QQ 的APP ID
	 * 
	 * @param context
	 *            context
	 * @return 应用的腾讯QQ APP ID
	 */
	public static int getQQAppId(Context context) {
		return readMetaInt(context, "QHOPENSDK_QQAPPID");
	}

	/**
	 * Reads the Wb key from meta-data as text and drops its first two characters, e.g. "ab123"
	 * gives "123". A missing or one-character key gives null, and a key of exactly two characters
	 * gives "".
	 */
	public static String getWbAppId(Context context) {
		String wbKey = getWbAppKey(context);
		if (TextUtils.isEmpty(wbKey)) {
			return null;
		}
		if ((!TextUtils.isEmpty(wbKey)) && (wbKey.length() < 2)) {
			return null;
		}
		return wbKey.substring(2);
	}

	private static String getWbAppKey(Context context) {
		return readMetaValue(context, "QHOPENSDK_WBAPPKEY");
	}

	/**
	 * 获取私钥
	 * 
	 * @param context
	 *            context
	 * @return PrivateKey
	 */
	public static String getPrivateKey(Context context) {
		return readMetaString(context, "QHOPENSDK_PRIVATEKEY");
	}

	/**
	 * 获取发包渠道号
	 * 
	 * @param context
	 *            context
	 * @return 所属发包渠道
	 */
	public static String getChannel(Context context) {
		// This fast path reads the static field without taking channelLock; loadAppChannel checks
		// it again under the lock, so threads racing on the first call resolve the channel only
		// once.
		if (channel != null) {
			Logger.debug("AppInfo", "getChannel sAppChannel=", channel);
			return channel;
		}

		return loadAppChannel(context);
	}

	/**
	 * The exclusive-agency channel: the part of the APK's channel after its "-", "" when there is none.
	 */
	public static String getDdChannel(Context context) {
		// The result is cached in ddChannel on the first call, including the "" that
		// resolveChannel returns when the APK channel has no '-', so later calls read neither the
		// preferences nor the APK again.
		synchronized (apkLock) {
			if (ddChannel == null) {
				String saved = readDdApkChannelPref(context);
				ddChannel = TextUtils.isEmpty(saved) ? resolveChannel(context, true) : saved;
			}
			return ddChannel;
		}
	}

	/**
	 * channel and ddChannel are process-wide caches, written under channelLock and apkLock
	 * respectively, and reused until the process ends once they are set.
	 */
	private static Object channelLock = new Object();
	private static Object apkLock=new Object();
	private static String channel = null;
	private static String ddChannel = null;

	private static String loadAppChannel(Context context) {
		synchronized (channelLock) {
			if (!TextUtils.isEmpty(channel)) {
				Logger.debug("AppInfo", "getAppChannel sAppChannel=",
						channel);
				return channel;
			} else {
				// A non-empty Hmy channel takes precedence over the APK channel when the runtime
				// check passes; it is cached but not saved to preferences.
				if (EnvironmentChecker.isRuntimeAvailable("", true)) {
					String hmyChannel = HmyUtils.getHmyChannelId(context);
					if(!TextUtils.isEmpty(hmyChannel)){
						channel = hmyChannel;
						return channel;
					}
				}
				
				String tmpAppChannel = resolveChannel(context, false);

				// Empty results and values starting with "qch_default" collapse to "default", so
				// channel is never left empty after this method.
				if (TextUtils.isEmpty(tmpAppChannel)
						|| tmpAppChannel.startsWith("qch_default")) {
					tmpAppChannel = "default";
				}
				// 兜底
				channel = tmpAppChannel;
			}
		}
		Logger.debug("AppInfo", "getAppChannel=", channel);
		return channel;
	}

	/**
	 * The matching preferences file is checked first, and the APK at sourceDir is read only when
	 * that file holds nothing. For an APK channel "abc-xyz", the regular path keeps "abc" and the
	 * Dd path saves and returns "xyz"; "err7" becomes "default7". Without a '-', both paths store
	 * the rewritten value in sdk_apk_info, and the Dd path returns "" for every result except the
	 * part after '-'.
	 */
	private static String resolveChannel(Context context,boolean isReadDdChannel){
		String retAppChannel = isReadDdChannel ? readDdApkChannelPref(context)
				: readApkChannelPref(context);
		Logger.debug("AppInfo", "loadApkChannel=", retAppChannel);
		if (TextUtils.isEmpty(retAppChannel)) {
			String path = context.getApplicationInfo().sourceDir;
			if (!TextUtils.isEmpty(path)) {
				retAppChannel = ApkChannelReader.readChannel(path);
				if (!TextUtils.isEmpty(retAppChannel)) {
					if (retAppChannel.contains("-")) {
						int index = retAppChannel
								.indexOf("-");
						if (isReadDdChannel) {
							retAppChannel = retAppChannel.substring(
									index + 1);
							saveDdApkChannel(context, retAppChannel);
							return retAppChannel;
						} else {
							retAppChannel = retAppChannel
									.substring(0, index);
						}
					}
					if (retAppChannel
							.startsWith("err")
							&& retAppChannel.length() > "err"
									.length()) {
						retAppChannel = "default"
								+ retAppChannel
										.substring("err"
												.length());
					}
					if (!TextUtils.isEmpty(retAppChannel)) {
						saveApkChannel(context, retAppChannel);
						Logger.debug("AppInfo", "saveApkChannel=",
								retAppChannel);
					}
				}
			}

		}
		Logger.debug("AppInfo", "readApkChannel=", retAppChannel);
		return isReadDdChannel ? "" : retAppChannel;
	}
	
	/**
	 * Regular and Dd channels use separate preference files and keys, so saving one never
	 * overwrites the other.
	 */
	private static String readApkChannelPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"sdk_apk_info", Context.MODE_PRIVATE);
		return prefs.getString("sdk_apk_channel", null);
	}

	private static boolean saveApkChannel(Context context, String channel) {
		SharedPreferences prefs = context.getSharedPreferences(
				"sdk_apk_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sdk_apk_channel", channel);
		// commit writes synchronously and reports success, but the callers shown ignore the
		// result.
		return editor.commit();
	}

	private static String readDdApkChannelPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"sdk_dd_apk_info", Context.MODE_PRIVATE);
		return prefs.getString("sdk_dd_apk_channel", null);
	}

	private static boolean saveDdApkChannel(Context context, String channel) {
		SharedPreferences prefs = context.getSharedPreferences(
				"sdk_dd_apk_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sdk_dd_apk_channel", channel);
		return editor.commit();
	}
	
	/**
	 * The raw value is read with Bundle.get and "" is appended, so a numeric meta-data value comes
	 * back as its text and is not dropped the way getString would drop it.
	 */
	private static String readMetaValue(Context context,
			String name) {
		Bundle metaData = readMetaData(context);
		if (metaData != null && metaData.get(name) != null)
			return metaData.get(name) + "";
		return "";
	}

	/**
	 * 读取meta-data中的整数类型数据
	 * 
	 * @param context
	 *            context
	 * @param name
	 *            key
	 * @return 查找的相应结果，没有返回0
	 */
	private static int readMetaInt(Context context, String name) {
		Bundle metaData = readMetaData(context);
		if (metaData != null) {
			// Bundle.getInt returns 0 when the key is missing or when its value is not an int.
			return metaData.getInt(name);
		}
		return 0;
	}

	/**
	 * 読取meta-data中string类型数据.
	 * 
	 * @param context
	 *            context
	 * @param name
	 *            key
	 * @return 查找的结果，没有返回空串("")
	 */
	private static String readMetaString(Context context, String name) {
		Bundle metaData = readMetaData(context);
		String result = null;
		if (metaData != null) {
			// getString returns null for a missing key or a non-String value such as a number
			// written in the manifest, so such keys read as "".
			result = metaData.getString(name);
		}
		return result != null ? result : "";
	}

	/**
	 * 获取AndroidManifest.xml中的数据
	 * 
	 * @param context
	 *            context
	 * @return 设置的所有本应用相关的数据信息
	 */
	private static Bundle readMetaData(Context context) {
		// 校验参数
		if (context == null) {
			return null;
		}

		// Any failure, including a package lookup that fails, is logged and turned into null, so
		// callers fall back to their defaults.
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai == null) {
				return null;
			}
			return ai.metaData;
		} catch (Throwable e) {
			Logger.error("AppInfo", e.toString());
		}

		return null;
	}
	
	public static String getDefaultValue(){
		return "".toLowerCase();
	}
}
