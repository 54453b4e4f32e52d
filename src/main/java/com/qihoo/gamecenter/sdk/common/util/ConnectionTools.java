/*
 * Reads and changes the device's network state through Android system services: Wi‑Fi on or off,
 * mobile data on or off, airplane mode, whether any network is connected, and the name of the
 * active network. Mobile data is read and switched by reflection through ReflectUtils on hidden
 * ConnectivityManager or telephony methods, with the path chosen by API level. When switching
 * throws, setGprsEnabled falls back to opening a settings screen chosen for the device. Every
 * method is static and no state is kept between calls.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ConnectionTools {
	/**
	 * Returns the Wi‑Fi state as it was before any change, not after. setWifiEnabled is called
	 * only when that state differs from the request, so asking for the current state changes
	 * nothing and still returns it.
	 */
	public static boolean switchWifi(Context context, boolean isWifi) {
		boolean bIsOpen = isWifiEnabled2(context);
		if (bIsOpen != isWifi) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService("wifi");
			wifiManager.setWifiEnabled(isWifi);
		}
		return bIsOpen;
	}

	public static boolean isWifiEnabled2(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
		return wifiManager.isWifiEnabled();
	}

	/**
	 * result starts true and is cleared only after setMobileDataEnabled returns. A true return
	 * therefore means the switch threw, and in that case the finally block opens the data settings
	 * screen for the user.
	 */
	public static boolean setGprsEnabled(Context context, boolean isOpenGprs) {
		boolean result = true;
		try {
				ConnectionTools.setMobileDataEnabled(context, isOpenGprs);
				result = false;
		} catch (Exception e) {
			Logger.d("ConnectionTools", "setGPRSEnabled Exception", e.toString());
		} finally {
			if (result) {
				ConnectionTools.openDataSettings(context);
			}
		}
		return result;
	}

	/**
	 * Any exception from the reflective lookup is logged and reported as false, so false means
	 * either off or unknown.
	 */
	public static boolean isGprsEnabled(Context context) { 
		try {
			return ConnectionTools.isMobileDataOn(context);
		} catch (Exception e) {
			Logger.d("ConnectionTools", "isGPRSEnabled Exception", e.toString());
		}
		return false;
	}

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON).equals("1");
	}

	/**
	 * Picks the package and activity class by device: two Motorola model names first, then any HTC
	 * build, and otherwise the phone app's settings. Throwables from startActivity, such as a
	 * missing activity, are logged and dropped.
	 */
	private static void openDataSettings(Context context) {
		String[] appConfigList = new String[2];
		if (Build.MODEL.equalsIgnoreCase("ME525") || Build.MODEL.equalsIgnoreCase("MB525")) {
			appConfigList[0] = "com.motorola.blur.datamanager.app";
			appConfigList[1] = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
		} else if (Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
			appConfigList[0] = "com.android.settings";
			appConfigList[1] = "com.android.settings.WirelessSettings";
		} else {
			appConfigList[0] = "com.android.phone";
			appConfigList[1] = "com.android.phone.Settings";
		}
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setClassName(appConfigList[0], appConfigList[1]);
			if (context != null)
				context.startActivity(intent);
		} catch (Throwable e) {
			Logger.e("ConnectionTools", e.toString());
		}
	}

	private static void setMobileDataEnabled(Context context, boolean isOpen) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService("connectivity");
		// Acts only when the current reflective reading differs from the request. A null reading
		// counts as off, so a request to turn data off is skipped in that case.
		if (isMobileDataEnabled(cm) != isOpen) {
			// Above API 8 the hidden ConnectivityManager setter is called. At API 8 or below, the
			// telephony object's APN and data-connectivity methods are used instead.
			if (Build.VERSION.SDK_INT > 8) {
				// Api level > 8
				ReflectUtils.invoke(cm,
						"setMobileDataEnabled",
						new Class[] { boolean.class },
						new Object[] { isOpen });
			} else {
				// Api level <= 8
				Object phone = getTelephony(context);
				if (phone != null) {
					// Turning off disables the default APN type before data connectivity, and
					// turning on enables them in that same order.
					if (!isOpen) {
						ReflectUtils.invoke(phone, "disableApnType",
								new Class[] { String.class },
								new Object[] { "default" });
						ReflectUtils.invoke(phone, "disableDataConnectivity",
								new Class[] {}, new Object[] {});
					} else {
						ReflectUtils.invoke(phone, "enableApnType",
								new Class[] { String.class },
								new Object[] { "default" });
						ReflectUtils.invoke(phone, "enableDataConnectivity",
								new Class[] {}, new Object[] {});
					}
				}
			}
		}
	}

	private static boolean isMobileDataOn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService("connectivity");
		return isMobileDataEnabled(cm);
	}

	private static boolean isMobileDataEnabled(
			ConnectivityManager connectivityManager) {
		Boolean ret = (Boolean) ReflectUtils.invoke(connectivityManager, "getMobileDataEnabled",
				new Class[] {}, new Object[] {});
		// A null result from the reflective call, for example when the method is absent, maps to
		// false.
		return ret == null ? false : ret.booleanValue();
	}

	private static Object getTelephony(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService("phone");
		// Calls getITelephony with null type and argument arrays. The returned object is only ever
		// used through further reflection.
		return ReflectUtils.invoke(telephonyManager, "getITelephony", null, null);
	}

	/**
	 * Returns true as soon as any network reports connected or connecting. A missing service, a
	 * null array or any Throwable gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager)context
					.getSystemService("connectivity");
			if (connectivity == null) {
				return false;
			}

			NetworkInfo[] allNetworkInfo = connectivity.getAllNetworkInfo();
			if (allNetworkInfo == null) {
				return false;
			}

			for (NetworkInfo info : allNetworkInfo) {
				if (info.isConnectedOrConnecting()) {
					return true;
				}
			}

			return false;
		} catch (Throwable e) {
		}
		return false;
	}

	public static String getActiveNetworkType(Context context) {
		String s = null;
		try {
			NetworkInfo infos = ((ConnectivityManager) context
					.getSystemService("connectivity")).getActiveNetworkInfo();
			// Returns "wifi" for Wi‑Fi. For any other type it returns the network's lower-cased
			// extra info instead. No active network, or a null extra info, throws, and the method
			// then returns null.
			s = infos.getTypeName().toLowerCase();
			if (!("wifi".equalsIgnoreCase(s))) {
				s = infos.getExtraInfo().toLowerCase();
			}
		} catch (Exception localException) {
			s = null;
		}
		return s;
	}
}
