package com.qihoo.sdkplugging.store;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The plug-in config the last successful init request returned (its "data" object), kept for
 * starts when the server can't be reached. PluginUtils.saveInitConfig writes it.
 */
public class PluginConfStore {
	public static final String FILE = "sdkplugging_conf";
	public static final String KEY_INIT_CONF = "init_conf";

	public static String getLocalConfStr(Context context) {
		if (context == null) {
			// null without a context; an empty string when no config has been saved yet.
			return null;
		}
		return PrefUtil.getString(context, KEY_INIT_CONF, "", FILE);
	}
}
