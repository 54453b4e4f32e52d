package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appIdKeyAndSecretComeFromTheGamesMetaData() {
		Bundle meta = new Bundle();
		meta.putInt("QHOPENSDK_APPID", 203765);
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		meta.putString("QHOPENSDK_PRIVATEKEY", "secret-of-the-game");
		meta.putString("QHOPENSDK_WBAPPKEY", "wb3456789");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

		assertEquals(203765, AppInfo.getAppId(app));
		assertEquals("key-of-the-game", AppInfo.getAppKey(app));
		assertEquals("secret-of-the-game", AppInfo.getPrivateKey(app));
		assertEquals("3456789", AppInfo.getWbAppId(app));
	}

	@Test
	public void withoutMetaDataOrChannelTheDefaultsHold() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

		assertEquals(0, AppInfo.getAppId(app));
		assertEquals("", AppInfo.getAppKey(app));
		assertEquals("default", AppInfo.getChannel(app));

		// meta-data without a Weibo key: no Weibo app id
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
		assertNull(AppInfo.getWbAppId(app));
	}
}
