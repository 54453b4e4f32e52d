package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.stat.QHStatDo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeUtilsTest {
	@Test
	public void lastSessionsPlayTimeReachesTheStats() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		SdkCore.markInitialized();
		// The stored times of 300 and 20 must reach the event unchanged, as dj_playtime and
		// dj_opensdktime.
		PrefUtil.putLong(activity, "play_game_time_key", 300L);
		PrefUtil.putLong(activity, "open_sdk_time_key", 20L);

		PlayTimeUtils.reportPlayTime(activity);
		PlayTimeUtils.stopTimeTracking();

		// The play-time report has to be the last event recorded.
		String event = QHStatDo.recordedEvents().get(QHStatDo.recordedEvents().size() - 1);
		assertTrue(event, event.startsWith("play_time {"));
		assertTrue(event, event.contains("dj_playtime=300") && event.contains("dj_opensdktime=20"));
	}
}
