/*
 * Static helpers for the update flow. buildUpgradeUrl assembles the query URL from the package,
 * its version, device values and app store state. startAppStore launches the app store to show or
 * download a package. scheduleCheck and PeriodicCheckTask repeatedly start the app store's daemon
 * service through the shared main-thread handler and checkInterval. startAppStore depends on the
 * signature flag stored by UpdateWorker.checkAppStoreSignature.
 */
package com.lanbevan.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.ContextHolder;
import com.lanbevan.utils.DeviceIdUtils;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.Md5Utils;
import com.lanbevan.utils.PrefUtils;
import com.lanbevan.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟更新相关的工具类
 * 
 */
public class UpdateUtils {
	static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Packages for which startAppStore launched the app store. Entries are only appended here, so
	 * repeated launches add duplicates.
	 */
	public static List launchedPackages = new ArrayList(); // 记录应用商店拉起

	/**
	 * 获取更新查询的URL前缀
	 *
	 * @return
	 */
	private static String getUpgradeBaseUrl() {
		return "http://update-server.example/index/upgrade?";
	}

	/**
	 * 构造更新查询URL
	 *
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static String buildUpgradeUrl(Context context, String pkgName) {
		// The parameters are concatenated in a fixed order. For example, pkgName "a.b" at version
		// 3 on SDK 30 gives "...package=a.b&version=3&apk_version=3&os=30", followed by the
		// optional md5 and the device parameters.
		String baseUrl = getUpgradeBaseUrl();
		StringBuilder builder = new StringBuilder(baseUrl);
		String packageName = pkgName; // 包名
		builder.append("package=").append(packageName);
		int version = DeviceIdUtils.getVersionCode(context, packageName);
		builder.append("&version=").append(version); // 版本号
		builder.append("&apk_version=").append(version); // 软件版本号
		builder.append("&os=").append(android.os.Build.VERSION.SDK_INT); // 操作系统版本
		// The MD5 parameter is included unless needsMd5 finds the installed package file at or
		// above its size threshold.
		if (needsMd5(context, packageName)) {
			builder.append("&md5=").append(Md5Utils.getApkMd5(context, pkgName));
		}

		builder.append("&m=").append(DeviceIdUtils.getImeiMd5(context));
		builder.append("&m2=").append(DeviceIdUtils.getAppStoreImei(context));

		builder.append("&sdk_version=").append("5.0.15_gs");

		builder.append("&pst=").append(2001);

		builder.append("&src=shouyou");

		// zs is 0 when the app store is not installed, 1 when it is installed but the daemon
		// process is not running, and 2 when that process is running. v carries its version name,
		// which is empty if package info is unavailable.
		if (ApkUtils.isInstalled(ContextHolder.getContext(), "com.qihoo.appstore")) {
			ApkUtils.getVersionCode("com.qihoo.appstore");
			PackageInfo packageInfo = ApkUtils.getPackageInfo(context, "com.qihoo.appstore");
			String appStoreVersionName = "";

			if (packageInfo != null) {
				appStoreVersionName = packageInfo.versionName;
			}
			builder.append("&v=").append(appStoreVersionName);
			if (!ProcessUtils.isRunning("com.qihoo.daemon")) {
				builder.append("&zs=").append(1);
			} else {
				builder.append("&zs=").append(2);
			}
		} else {// 没有安装应用商店
			builder.append("&zs=").append(0);
		}

		if (LogUtils.isDebug()) {
		}

		return builder.toString();
	}

	/**
	 * 检测是否需要MD5
	 *
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean needsMd5(Context context, String packageName) {
		// This starts as true and becomes false only when the package's publicSourceDir exists and
		// its length is at least 734003200 bytes. A null context, an empty name, a missing package
		// or any thrown error keeps it true.
		boolean result = true;
		if ((context != null) && (!TextUtils.isEmpty(packageName))) {
			ApplicationInfo info = null;
			try {
				info = context.getPackageManager()
						.getApplicationInfo(packageName, 0);
				String str = info.publicSourceDir;
				if ((!TextUtils.isEmpty(str)) && new File(str).exists()) {
					long length = FileUtils.getFileLength(str);
					result = length < 734003200L;
				} else {
					result = true;
				}
			} catch (Throwable throwable) {
				result = true;
			}
			return result;
		}
		return true;

	}

	/**
	 * 拉起手机助手进行更新
	 *
	 * @param context
	 * @param packageName
	 * @param checkSilentInstall
	 *            是否自动下载
	 * @return
	 */
	public static int startAppStore(Context context, String packageName,
									boolean checkSilentInstall) {
		// Return codes are -4 when the stored signature flag is not true, -1 for an empty package
		// name, -2 when the app store is not installed, and -3 for any exception, including a null
		// launch intent. It returns 0 after the activity starts.
		try {
			// Reads the flag written by UpdateWorker.checkAppStoreSignature. It defaults to false,
			// so before any successful query the call returns -4.
			Boolean signatureCorrect = PrefUtils.get("pref_key_is_appstore_signature_correct", false);

			if (!signatureCorrect) {
				return -4;
			}

			if (!TextUtils.isEmpty(packageName)) {
				if (ApkUtils.isInstalled(context, "com.qihoo.appstore")) {

					Intent i = context.getPackageManager().getLaunchIntentForPackage("com.qihoo.appstore");
					i.putExtra("from_out_side_start_type", 1303);
					i.putExtra("startype", 1303);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// 旧版应用商店使用不同的启动参数
					if (isOldAppStore(context)) {
						// Versions that isOldAppStore classes as old get search-style extras, with
						// the package name as the search text.
						i.putExtra("activityKey", "appInfo");
						i.putExtra("search_content", packageName);
						i.putExtra("exit_directly", true);
						context.startActivity(i);
						launchedPackages.add(packageName);
					} else {
						// Newer versions get package-detail extras, and auto_download carries
						// checkSilentInstall.
						i.putExtra("start_activity_index", 30);
						i.putExtra("from_out_side", packageName);
						i.putExtra("pkg_name", packageName);
						i.putExtra("auto_download", checkSilentInstall);
						i.putExtra("exit_directly", true);
						context.startActivity(i);
						launchedPackages.add(packageName);
					}
				} else {
					return -2;
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			if (LogUtils.isDebug()) {
				Log.e("UpdateUtils", "startAppStoreToUpdate fail", e);
			}
			return -3;
		}

		return 0;
	}

	/**
	 * A missing package counts as old: result stays true when NameNotFoundException is caught.
	 * Otherwise the version is old when its versionCode is below 199801.
	 */
	private static boolean isOldAppStore(Context context) {
		boolean result = true;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo("com.qihoo.appstore", 0);
			if (packageInfo.versionCode >= 199801) {
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The number of periodic runs per day. -1 means scheduleCheck has not run yet, and
	 * PeriodicCheckTask re-posts itself only while this is 0 or above.
	 */
	static int checkInterval = -1;

	/**
	 * A changed interval removes pending runs before it is stored. With the same interval, a new
	 * run is posted without removing the pending one, so repeated calls add further runs. For
	 * example, interval 4 posts after 86400000 / 4 = 21600000 ms.
	 */
	public static void scheduleCheck(int interval) {
		long delay;
		if (checkInterval != interval) {
			handler.removeCallbacks(periodicCheck);
			checkInterval = interval;
		}

		delay = (60 * 60 * 24 * 1000) / checkInterval;
		handler.postDelayed(periodicCheck, delay);
	}

	/**
	 * A single shared instance, so removeCallbacks in scheduleCheck matches what was posted.
	 */
	private static Runnable periodicCheck =new PeriodicCheckTask();

	/**
	 * Targets the service by action and package, passing the start type and the caller's package
	 * name. Any exception is swallowed, and its stack trace is printed only in debug builds.
	 */
	public static void startDaemonService(Context context, int pstType) {
		try {
			Intent intent2 = new Intent();
			intent2.setAction("com.qihoo.appstore.ACTION_DAEMON_CORE_SERVICE");
			intent2.setPackage("com.qihoo.appstore");
			intent2.putExtra("startType", pstType);
			intent2.putExtra("start_type_app_package_name",
					context.getPackageName());
			context.startService(intent2);
		} catch (Exception ex) {
			if (LogUtils.isDebug()) {
				ex.printStackTrace();
			}
		}
	}

}
