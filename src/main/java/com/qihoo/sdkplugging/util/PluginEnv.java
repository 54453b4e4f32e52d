package com.qihoo.sdkplugging.util;

import android.content.Context;

import java.io.File;

/** Where plug-ins live on this device. */
public class PluginEnv {
	/** The folder of the plug-in files (360sdk_<id>_<version>.zip), with a trailing separator. */
	public static String getApkSavePath(Context context) {
		if (context == null) {
			// null without a context, so callers must check for it.
			return null;
		}
		File dir = new File(context.getFilesDir(), "plugins");
		// Made on each call; an existing folder is left as it is.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
