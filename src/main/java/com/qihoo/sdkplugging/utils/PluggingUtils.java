package com.qihoo.sdkplugging.utils;

import android.os.Build;

import com.qihoo.sdkplugging.system.SystemSupports;

/** How a plug-in item is loaded on this system. */
public class PluggingUtils {
	public static boolean canLoadPlugging() {
		return SystemSupports.checkApkPluggingSharedCodeIsSupported();
	}

	/**
	 * Before Android 5.0 ApplicationInfo has no primaryCpuAbi to read: the plug-in's native
	 * libraries are then picked by Build.CPU_ABI.
	 */
	public static boolean useBuildCpuAbi() {
		// LOLLIPOP is API 21; e.g. on API 19 this returns true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}
}
