package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

/**
 * The host Service the main plug-in runs its background work in (command 20001), through its
 * ApkPluggingServiceProxy. Without a working main plug-in, it stops at once.
 */
public class CommonHostProxyService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Always the main plug-in, whatever the Intent holds.
		ApkPluggingServiceProxy proxy = ApkPluggingManager.getInstance().getServiceProxy(PluggingCommandDef.SDK_PLUGIN_ID_MAIN);
		if (proxy == null || !proxy.onStartCommand(this, intent)) {
			// stopSelf(startId) stops the Service only if no later start has arrived since.
			stopSelf(startId);
		}
		// Not restarted by the system after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
