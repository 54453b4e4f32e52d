package com.qihoo.gamecenter.sdk.login.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoginCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoginEndpoints;
import standin.StandInServer;

/** The login's function codes as LoginDispatcher serves them. */
@RunWith(RobolectricTestRunner.class)
public class LoginDispatcherTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The login requests go to StandInServer, which must be running first.
		StandInServer.start();
	}

	/**
	 * Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s; answers null if
	 * nothing was set by then.
	 */
	public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 200 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ref.get();
	}

	/**
	 * The code goes both as the argument and as the intent's function_code extra.
	 */
	private JSONObject execute(int code) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		new LoginDispatcher().execute(context, code, new Intent().putExtra("function_code", code), new IDispatcherCallback() {
			public void onFinished(String result) {
				answer.set(result);
			}
		});
		// No answer leaves null, and the JSONObject then fails, so a timeout ends the test.
		return new JSONObject(await(answer));
	}

	private static LoginHost open(final int code, Intent intent) {
		// nextModule is static and read in the host's onCreate, so it is set just before the host
		// is built.
		LoginHost.nextModule = (control, extras) -> new LoginDispatcher().startOutSDK(control, code, extras);
		return Robolectric.buildActivity(LoginHost.class, intent.putExtra("function_code", code)).setup().get();
	}

	@Test
	public void theStoredAccountLogsInSilentlyUntilLogout() throws Exception {
		// With no stored account, 266 answers no autologin and 267 answers errno -1.
		assertFalse(execute(266).getBoolean("autologin"));
		assertEquals(-1, execute(267).getInt("errno"));

		String qid = LoginEndpoints.addAccount("player_b", "pw135791");
		final CertConfig config = new CertConfig(context, new Intent());
		config.setUserName("player_b");
		// The login sends the digest of the password, while saveLoginResult gets the plain one.
		config.setPassword(HashUtils.digest("pw135791"));
		final AtomicReference<JSONObject> login = new AtomicReference<JSONObject>();
		config.login(new LoginCallback() {
			public void onResult(JSONObject result) {
				config.saveLoginResult(result, "player_b", "pw135791", true);
				login.set(result);
			}
		}, config.buildLogin(false, false, null, null), true);
		assertEquals(0, await(login).getInt("errno"));
		// Clears the in-memory account, so 267 has to log in from the stored one.
		AccountInfo.clear();

		assertTrue(execute(266).getBoolean("autologin"));
		JSONObject silent = execute(267);
		assertEquals(qid, silent.getJSONObject("data").getString("qid"));
		assertEquals(qid, AccountInfo.getQid());

		// 265 clears the in-memory account and the stored one, so 266 answers false again.
		assertEquals(0, execute(265).getInt("errno"));
		assertNull(AccountInfo.getQid());
		assertNull(AccountInfo.getAccountName());
		assertFalse(execute(266).getBoolean("autologin"));
	}

	@Test
	public void aPageOfTheServerIsShown() {
		LoginHost host = open(263, new Intent().putExtra("WEBVIEW_LAYER_EXTRA_URL", "https://agreement.example/license.html")
				.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false).putExtra("screen_orientation", false));
		assertEquals("https://agreement.example/license.html", shadowOf(findWebView(host.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/**
	 * Depth first: the first WebView under the view, or null.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void weiboSignInAnswersThatItFailedWithoutTheApp() throws Exception {
		LoginHost host = open(272, new Intent());
		// Without the Weibo app, the module finishes the host at once and answers errno as the
		// string "-1".
		assertTrue(host.isFinishing());
		JSONObject answer = new JSONObject(host.results.get(0));
		assertEquals("-1", answer.get("errno"));
	}
}
