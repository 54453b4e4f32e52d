package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

import java.util.ArrayList;

/**
 * The host's side of a plug-in page: HostProxyActivity is the Activity the system runs, and the
 * plug-in that owns the page fills it. The plug-in gets the Activity and the extras it was opened
 * with (ACTIVITY_OPEN_PLUGGING_ID, ACTIVITY_OPEN_VIEW_TYPE_ID, ACTIVITY_OPEN_PARAM, ...) through its
 * command entry, as command HOST_COMMAND_ID_OPEN_NORMAL_ACTIVITY, and answers 1 when it shows the
 * page, as the host answers that command.
 */
public class ApkPluggingActivityProxy {
	private ApkPluggingItem mPluginItem = null;

	public void initActivityProxy(ApkPluggingItem pluginItem) {
		mPluginItem = pluginItem;
	}

	public boolean onCreate(Activity activity, Bundle extras) {
		// Not yet bound to a plug-in: the host Activity then closes.
		if (mPluginItem == null) {
			return false;
		}
		// The order is the contract with the plug-in: index 0 the Activity, index 1 the extras.
		ArrayList params = new ArrayList();
		params.add(activity);
		params.add(extras);
		Object ret = mPluginItem.doPluggingCommandInItem(mPluginItem.getPluggingId(), PluggingCommandDef.SDK_PLUGIN_ID_HOST,
				PluggingCommandDef.HOST_COMMAND_ID_OPEN_NORMAL_ACTIVITY, params);
		// Only an Integer 1 counts; null or any other answer means the page was not shown.
		return Integer.valueOf(1).equals(ret);
	}
}
