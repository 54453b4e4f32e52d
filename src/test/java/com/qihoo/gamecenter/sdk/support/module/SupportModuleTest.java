package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.task.GetQuitInfoTask;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.QuitEndpoints;
import standin.StandInServer;

/** The quit dialog's content the SDK start loads from the quit servers. */
@RunWith(RobolectricTestRunner.class)
public class SupportModuleTest {
	@Test
	public void quitContentAndItsPictureAreLoaded() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "quit-game");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

		// no quit content yet (an earlier start of the SDK may have loaded one)
		PageUrlProvider.setGetAdsSuccess(false);
		SupportModule.init(activity);
		for (int i = 0; i < 200 && !PageUrlProvider.isGetAdsSuccess(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(PageUrlProvider.isGetAdsSuccess());
		assertEquals("activity", PageUrlProvider.getQuitContentType());
		assertEquals("Open", PageUrlProvider.getBtnText());
		assertEquals("exit-quit-game", PrefUtil.getString(activity, "quit_show_activity_id"));
		assertTrue(new File(PageUrlProvider.getImagePath()).length() > 0);
	}

	@Test
	public void quitContentWithoutEntriesIsAnswered() throws Exception {
		StandInServer.start();
		QuitEndpoints.setNoEntry(true);
		try {
			final Object[] heard = new Object[1];
			new GetQuitInfoTask(RuntimeEnvironment.getApplication(), (code, message, result) -> heard[0] = result).execute();
			for (int i = 0; i < 200 && heard[0] == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(((GetQuitInfoTask.QuitInfoResponse) heard[0]).getQuitInfos().isEmpty());
		} finally {
			QuitEndpoints.setNoEntry(false);
		}
	}
}
