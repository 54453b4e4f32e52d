package com.qihoo.gamecenter.sdk.support.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.support.init.GameInitParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kefu page as the SDK start sets it: the init config is parsed, then the provider reads it. */
@RunWith(RobolectricTestRunner.class)
public class PageUrlProviderTest {
	@Test
	public void kefuPageComesFromTheInitConfigElseItsDefault() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		// The provider reads the app key from manifest metadata, so it is set before init.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

		PageUrlProvider.init(activity);
		assertFalse("no config yet: no customer service", PageUrlProvider.isServiceEnabled(activity));

		// The #appKey# in the configured url is replaced with the metadata key.
		GameInitParser.parseInitResponse(activity, "{\"kefu\":\"http://kefu.example/?game=#appKey#\"}");
		// init must run again after each parse for the provider to see the new config.
		PageUrlProvider.init(activity);
		assertEquals("http://kefu.example/?game=key-of-the-game", PageUrlProvider.getKefuUrl(activity));
		assertTrue(PageUrlProvider.isServiceEnabled(activity));

		// With no kefu entry, the url falls back to the default service page, carrying the key as
		// gkey.
		GameInitParser.parseInitResponse(activity, "{}");
		PageUrlProvider.init(activity);
		assertEquals("http://service.gamecenter.example/index.html?gkey=key-of-the-game", PageUrlProvider.getKefuUrl(activity));
		assertEquals("http://bbs.gamecenter.example/forum-1163-1.html", PageUrlProvider.getDefaultUrl(activity));
	}
}
