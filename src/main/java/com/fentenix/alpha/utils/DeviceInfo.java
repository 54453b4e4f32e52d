/*
 * Reads device identifiers, network and storage state, and two values from the "fentenix_config"
 * preferences, each through a static helper with no shared state. The identifier getters turn any
 * exception or null result into "", so callers such as the terminal-id code can concatenate them
 * directly.
 */
package com.fentenix.alpha.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import com.fentenix.alpha.log.LogUtils;

public class DeviceInfo {
	private static final String tag = DeviceInfo.class.getSimpleName();
	/**
	 * Any exception, such as a missing service or permission, and a null device id both give "".
	 */
	public static String getImei(Context context) {
		String strImei;
		try {
		strImei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		strImei = "";
		}
		if (strImei == null) {
		strImei = "";
		}
		return strImei;
	}

	public static String getAndroidId(Context context) {
		String strAndroidId;
		try {
			strAndroidId = Settings.System.getString(context.getContentResolver(),
		    Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			strAndroidId = "";
		}
		if (strAndroidId == null) {
			strAndroidId = "";
		}
		return strAndroidId;
	}

	/**
	 * Without a Wi-Fi service or connection info the initial "" is kept.
	 */
	public static String getMacAddress(Context context) {
		String strMacAddr = "";
		try {
		  WifiManager wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		  WifiInfo info = (null==wifi ? null : wifi.getConnectionInfo());
		  if (null != info) {
		    strMacAddr = info.getMacAddress();
		  }
		} catch (Exception e) {
			strMacAddr="";
		}
		if (strMacAddr == null) {
			strMacAddr = "";
		}
		return strMacAddr;
	}

	/**
	 * Scans at most 99 lines of /proc/cpuinfo, because the loop runs i from 1 to 99, and returns
	 * the trimmed text after the first colon of the first line containing "Serial", e.g. "Serial :
	 * ab12" gives "ab12". With no such line or an IOException the preset default is returned.
	 */
	public static String getCpuSerial() {
		//read serial code
		String serial = "0000000000000000";
		String Command="cat /proc/cpuinfo";
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(Command);
			InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
			LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
			int maxDetect = 100;
			for (int i = 1; i < maxDetect; i++) {
				String line = lineNumberReader.readLine();
				if (line == null) {
					break;
				}			
				if (line.indexOf("Serial") > -1) {
					// With no colon, indexOf gives -1, so the substring starts at 0 and the whole
					// trimmed line is kept.
					serial = line.substring(line.indexOf(":")+1, line.length()).trim();
					break;
				}

			}
		} catch (IOException e) {
			LogUtils.logException(tag, e.toString());
		}

		return serial;
	}

	/**
	 * True only when an active network exists and reports connected; a null context gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (null==context)
			return false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}
	
	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	} 
	
	/**
	 * Opens the preferences in private mode (0); an unset key gives "999".
	 */
	public static String getAcid(Context context) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences("fentenix_config", 0);
		return localSharedPreferences.getString("acid", "999");
	}
	
	public static String getConfigVersion(Context context) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences("fentenix_config", 0);
		// An unset key gives "0".
		return localSharedPreferences.getString("config_version", "0");
	}
}
