package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;

import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

import java.util.ArrayList;

/**
 * The host's side of a plug-in's background work: CommonHostProxyService is the Service the system
 * runs, and the plug-in gets it and its start Intent through its command entry, as command
 * HOST_COMMAND_ID_OPEN_NORMAL_SERVICE; it answers 1 when it takes the work on.
 */
public class ApkPluggingServiceProxy {
	private ApkPluggingItem mPluginItem = null;

	public void initServiceProxy(ApkPluggingItem pluginItem) {
		mPluginItem = pluginItem;
	}

	public boolean onStartCommand(Service service, Intent intent) {
		// Not yet bound to a plug-in: the Service then stops itself.
		if (mPluginItem == null) {
			return false;
		}
		// The order is the contract with the plug-in: index 0 the Service, index 1 the Intent,
		// which may be null.
		ArrayList params = new ArrayList();
		params.add(service);
		params.add(intent);
		Object ret = mPluginItem.doPluggingCommandInItem(mPluginItem.getPluggingId(), PluggingCommandDef.SDK_PLUGIN_ID_HOST,
				PluggingCommandDef.HOST_COMMAND_ID_OPEN_NORMAL_SERVICE, params);
		// Only an Integer 1 counts; anything else means the work was not taken on.
		return Integer.valueOf(1).equals(ret);
	}
}
