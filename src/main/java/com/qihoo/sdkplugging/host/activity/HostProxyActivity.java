package com.qihoo.sdkplugging.host.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

/**
 * The host Activity that shows a plug-in's page: the plug-in named by ACTIVITY_OPEN_PLUGGING_ID
 * fills it through its ApkPluggingActivityProxy. Without that plug-in, it closes at once.
 */
public class HostProxyActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 when the extra is missing; a null proxy for that id closes the Activity.
		int pluginId = getIntent().getIntExtra(PluggingCommandDef.ACTIVITY_OPEN_PLUGGING_ID, 0);
		ApkPluggingActivityProxy proxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
		if (proxy == null || !proxy.onCreate(this, getIntent().getExtras())) {
			finish();
		}
	}
}
