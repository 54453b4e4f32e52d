package com.lanbevan;

import android.content.Context;

import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.install.InstallChecker;
import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.notification.NotificationHelper;
import com.lanbevan.utils.report.ErrorReporter;

/**
 * Installs a downloaded APK and tells the user when that fails.
 */
public class Installer {

	private static Installer instance = new Installer();

	public static Installer getInstance() {
		return instance;
	}

	/**
	 * Does not install anything itself: it logs whether InstallChecker finds the APK installed
	 * and, only when it does not, notifies a failed update under this app's label.
	 */
	public void install(Context context, DownloadInfo info) {
		boolean result = InstallChecker.isInstalled(context, info);
		ErrorReporter.log("INSTALL: " + (result ? "suc" : "fail"));
		if (!result) {
			NotificationHelper.notifyUpdateResult(context, ApkUtils.getAppLabel(context, context.getPackageName()), false);
		}
	}
}
