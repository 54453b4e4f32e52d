package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The share switches the SDK start fetches (SupportModule.init) from the share server. */
@RunWith(RobolectricTestRunner.class)
public class ShareSwitchFetcherTest {
	@Test
	public void switchesAndWechatIdComeFromTheServer() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "share-game");
		// The WeChat id read back is "wx" plus this app key.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

		new ShareSwitchFetcher().fetchShareSwitch(activity);
		// Waits up to 100 × 100 ms (about 10 s) for the stored id to become non-empty. It drains
		// no looper.
		for (int i = 0; i < 100 && ShareSwitchFetcher.getShareWeixinAppid(activity).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("wxshare-game", ShareSwitchFetcher.getShareWeixinAppid(activity));
		assertTrue(PrefUtil.getBoolean(activity, "share_switch_copy", false));
	}
}
