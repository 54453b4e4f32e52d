package com.qihoo.gamecenter.sdk.common.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.PlayTimeUtils;
import com.qihoo.gamecenter.sdk.common.SdkCore;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.stat.QHStatDo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

	@After
	public void logOut() {
		// AccountInfo is used through static calls, so each test logs out to leave no account
		// behind for the next.
		AccountInfo.clear();
	}

	@Test
	public void theQtIsTheQAndTCookiesThePlugInSaved() {
		// Q and T are found whether or not a space follows the ";". The QT joins just those two
		// with "; ", and the full cookie comes back with every separator as "; ".
		AccountInfo.saveCookie("Q=u%3Dplayer; other=1;T=s%3Dsecret");
		assertEquals("Q=u%3Dplayer; T=s%3Dsecret", AccountInfo.getQt());
		assertArrayEquals(new String[] {"Q=u%3Dplayer", "T=s%3Dsecret"}, AccountInfo.obtainPhoneArray());
		assertEquals("Q=u%3Dplayer; other=1; T=s%3Dsecret", AccountInfo.getCookie());

		// cookies without Q and T: no QT, which is what DispatcherPay's login gate refuses
		AccountInfo.saveCookies(new String[] {"other=1"});
		assertEquals("", AccountInfo.getQt());
		// Without Q and T, both values are empty strings, not null.
		assertArrayEquals(new String[] {"", ""}, AccountInfo.getPhoneNumbers());
	}

	@Test
	public void logoutDropsTheAccountButThePlayTimeReportKeepsTheLastQid() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		AccountInfo.init(activity);
		AccountInfo.saveQid(activity, "1001");
		AccountInfo.saveToken("token-1001");
		AccountInfo.saveCookie("Q=a; T=b");
		AccountInfo.setLoggedIn(true);

		AccountInfo.clear();

		assertFalse(AccountInfo.isLoggedIn());
		assertNull(AccountInfo.getQid());
		assertNull(AccountInfo.getAccessToken());
		assertEquals("", AccountInfo.getQt());
		// The last qid outlives logout because it is kept per Activity context.
		assertEquals("1001", AccountInfo.getLastQid(activity));

		SdkCore.markInitialized();
		PrefUtil.putLong(activity, "play_game_time_key", 300L);
		PlayTimeUtils.reportPlayTime(activity);
		PlayTimeUtils.stopTimeTracking();
		String event = QHStatDo.recordedEvents().get(QHStatDo.recordedEvents().size() - 1);
		// The report names the last qid even though no account is logged in.
		assertTrue(event, event.contains("playqid=1001"));
	}
}
