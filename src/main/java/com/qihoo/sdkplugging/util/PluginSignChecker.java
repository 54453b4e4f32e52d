package com.qihoo.sdkplugging.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Checks that a plug-in file is signed with the certificates the host app is signed with.
 * Answers 1 when they match, 3 when the system gives no signatures of the host to compare with
 * (the plug-in may still be used), 2 when the plug-in is unsigned, unreadable or signed otherwise.
 */
public class PluginSignChecker {
	public static int checkSign(Context context, String apkPath) {
		if (context == null || apkPath == null) {
			return 2;
		}
		Signature[] host;
		try {
			PackageManager pm = context.getPackageManager();
			// Any failure to read the host's own signatures counts as "can't compare" (3), not as
			// a mismatch.
			host = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (Throwable e) {
			return 3;
		}
		if (host == null || host.length == 0) {
			return 3;
		}
		PackageInfo plugin = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (plugin == null || plugin.signatures == null || plugin.signatures.length == 0) {
			return 2;
		}
		// Arrays.equals compares every certificate in order, so a different count or order gives
		// 2.
		return Arrays.equals(host, plugin.signatures) ? 1 : 2;
	}
}
