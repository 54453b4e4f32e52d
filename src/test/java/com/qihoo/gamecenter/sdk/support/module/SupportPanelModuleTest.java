package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speed-up (2068) ends another app's background process and closes. */
@RunWith(RobolectricTestRunner.class)
public class SupportPanelModuleTest {
	@Test
	public void endsOtherBackgroundProcessesAndFinishes() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// pid 2, with the package as its only package.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 2, new String[] {"com.example.other"});
		// IMPORTANCE_CACHED makes it a background process.
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(other));

		LoginHost.nextModule = new SupportPanelModule();
		LoginHost host = Robolectric.buildActivity(LoginHost.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginHost.class)).setup().get();
		// Robolectric records the package last passed to killBackgroundProcesses.
		assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
		assertTrue(host.isFinishing());
	}
}
