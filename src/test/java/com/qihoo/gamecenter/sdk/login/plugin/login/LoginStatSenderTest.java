package com.qihoo.gamecenter.sdk.login.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginStatSenderTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/**
	 * Waits about 10 s at most, then asserts the exact count, so an extra send fails too.
	 */
	private static List<Map<String, String>> awaitStats(int count) throws InterruptedException {
		for (int i = 0; i < 200 && LoginEndpoints.loginStats().size() < count; i++) {
			Thread.sleep(50);
		}
		List<Map<String, String>> stats = LoginEndpoints.loginStats();
		assertEquals(count, stats.size());
		return stats;
	}

	private static boolean sent(Context context) {
		// The flag is stored as the string "true".
		return "true".equals(PrefUtil.getString(context, "login_stat_sended"));
	}

	@Test
	public void theStatIsSentUntilTheServerTakesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The server's stats outlive each test, so counts are taken relative to this start.
		int before = LoginEndpoints.loginStats().size();
		LoginStatSender sender = new LoginStatSender(context, new Intent());

		// a page type the server refuses: not marked as sent
		sender.sendLoginStat("4");
		awaitStats(before + 1);
		// Time for a late "sent" mark to show up before checking there is none.
		Thread.sleep(300);
		assertFalse(sent(context));

		// so the next login sends again, and this one is taken
		sender.sendLoginStat("2");
		Map<String, String> stat = awaitStats(before + 2).get(before + 1);
		assertEquals("2", stat.get("pagetype"));
		// mid is the hash of the device id, not the id itself.
		assertEquals(HashUtils.hash(DisplayUtil.getDeviceId(context)), stat.get("mid"));
		assertEquals(DisplayUtil.getAppId(context), stat.get("appid"));
		// The flag is written only after the server's answer, so it is polled.
		for (int i = 0; i < 200 && !sent(context); i++) {
			Thread.sleep(50);
		}
		assertTrue(sent(context));

		// once taken, it isn't sent again
		sender.sendLoginStat("3");
		// Time for any late send to arrive before the count is checked to stay at two.
		Thread.sleep(300);
		awaitStats(before + 2);
	}
}
