package com.qihoo.sdkplugging.update;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.sdkplugging.store.PluginConfStore;
import com.qihoo.sdkplugging.util.PluginEnv;

import java.io.File;

/** Where the plug-in updater keeps the init config and the plug-in files it downloads. */
public class PluginUtils {
	public static void saveInitConfig(Context context, String confStr) {
		// The same file and key PluginConfStore.getLocalConfStr reads.
		PrefUtil.putString(context, PluginConfStore.KEY_INIT_CONF, confStr, PluginConfStore.FILE);
	}

	/** A download goes here first (…zip.tmp) and is moved into getPluginDir once its md5 matches. */
	public static String getDownloadTempDir(Context context) {
		File dir = new File(context.getFilesDir(), "plugin_download");
		// The mkdirs result is not checked; the path ends with a separator so a file name can be
		// appended.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The folder the start looks for plug-ins in. */
	public static String getPluginDir(Context context) {
		return PluginEnv.getApkSavePath(context);
	}
}
