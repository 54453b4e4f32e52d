package com.qihoo.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.antiaddiction.http.OkHttpClientHolder;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AntiAddictionEndpoints;
import standin.StandInServer;

/** Function code 2052: the game's anti-addiction query, as DispatcherPay hands it on. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionHelperTest {

	/** The host's side of EventReporter: the game's current Activity. */
	static class Host implements EventReporter.Callback {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		public Activity getWorkActivity2() {
			return activity;
		}

		public void sendHostCommand(Context context, String act, long what, HashMap params) {
		}

		public void sendStatEvent(Context context, String statName, HashMap params) {
		}

		public int getMaxSdkVersion() {
			return -1;
		}

		public int getMinSdkVersion() {
			return -1;
		}

		public String getAppId() {
			return null;
		}

		public void onCpCallbackFinished(Object dispatcherCallback, String resultJson) {
		}

		public int getHaiMaYunStatus() {
			return 0;
		}

		public void sendHandlerCommand(Integer msgId, Integer subMsgId, Object param) {
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Each test registers a fresh host before querying, and tearDown clears it again so no
		// test sees another test's host.
		EventReporter.initBizCallback(RuntimeEnvironment.getApplication(), new Host());
		OkHttpClientHolder.initCacheDir();
	}

	@After
	public void tearDown() {
		// The down switch is static, so it is reset here; otherwise a test that takes the server
		// down would leave it down for every later test.
		AntiAddictionEndpoints.setDown(false);
		EventReporter.initBizCallback(null, null);
	}

	/** Runs 2052 and waits for the game's callback; returns what it got. */
	private static String query(String accessToken, String qid) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2052);
		intent.putExtra("access_token", accessToken);
		intent.putExtra("qihoo_user_id", qid);
		// The separate flag is needed because null is a valid answer, so a null result alone can't
		// show whether the callback ran.
		final String[] result = new String[1];
		final boolean[] called = new boolean[1];
		AntiAddictionHelper.handleAuthResult(intent, new IDispatcherCallback() {
			public void onFinished(String data) {
				result[0] = data;
				called[0] = true;
			}
		});
		// Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round because
		// the callback may be posted there.
		for (int i = 0; i < 500 && !called[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!called[0]) {
			throw new AssertionError("the callback was not called");
		}
		return result[0];
	}

	@Test
	public void allowedQueryGivesTheUsersRealNameStatus() throws Exception {
		// Registers user 20001 with its token and status 2, which the answer must carry back in
		// content.ret[0].status.
		AntiAddictionEndpoints.setStatus("20001", "token-20001", 2);
		JSONObject answer = new JSONObject(query("token-20001", "20001"));
		assertEquals("0", answer.getString("error_code"));
		assertEquals(2, answer.getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
	}

	@Test
	public void refusedQueryServerDownAndMissingTokenEndInNull() throws Exception {
		AntiAddictionEndpoints.setStatus("20002", "token-20002", 1);
		// The token belongs to 20001 but the query names 20002, so it is refused.
		assertNull("token of another user", query("token-20001", "20002"));

		AntiAddictionEndpoints.setDown(true);
		assertNull("server down", query("token-20002", "20002"));

		// An empty token ends in null without a reply, and the user is told by a toast that names
		// the empty ACCESS_TOKEN.
		assertNull("no token", query("", "20002"));
		assertEquals("防沉迷参数ACCESS_TOKEN为空，无法调用防沉迷", ShadowToast.getTextOfLatestToast());
	}
}
