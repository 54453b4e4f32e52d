package com.qihoo.sdkplugging.util;

import android.content.Context;

import com.qihoo.sdkplugging.system.SystemSupports;

import java.io.File;

/** Where plug-ins live on this device, and whether they can run here at all. */
public class PluginEnv {
	public static boolean isSupported() {
		return SystemSupports.checkApkPluggingSharedCodeIsSupported();
	}

	/** The folder of the plug-in files (360sdk_<id>_<version>.zip), with a trailing separator. */
	public static String getApkSavePath(Context context) {
		if (context == null) {
			return null;
		}
		File dir = new File(context.getFilesDir(), "plugins");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
