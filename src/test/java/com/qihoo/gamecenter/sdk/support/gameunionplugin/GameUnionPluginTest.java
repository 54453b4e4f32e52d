package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameUnionPluginTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private static final String PAGE = "http://next.games.example/6/tui/minegamegift";

	private void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.qihoo.gameunion";
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void withoutTheAppTheSdkOpensThePageItself() {
		// With no app installed, both calls return false and nothing is started, leaving the page
		// to the SDK.
		GameUnionPlugin.init(activity);
		assertFalse(GameUnionPlugin.handleUrl(activity, PAGE));
		assertEquals(false, GameUnionPlugin.open(activity, "{}"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theAppTakesThePageOnlyAtAVersionThatTakesCalls() {
		// At version 40001 the app is installed, yet handleUrl still returns false.
		install(40001);
		// The installed version is read at init, so init runs again after each install.
		GameUnionPlugin.init(activity);
		assertFalse(GameUnionPlugin.handleUrl(activity, PAGE));

		// At 30601 the page goes to the app: an intent with the page as data, limited to its
		// package.
		install(30601);
		GameUnionPlugin.init(activity);
		assertTrue(GameUnionPlugin.handleUrl(activity, PAGE));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PAGE, started.getDataString());
		assertEquals("com.qihoo.gameunion", started.getPackage());
	}
}
