package com.qihoo.gamecenter.sdk.login.plugin.net;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcherTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoginEndpoints;
import standin.StandInServer;

/** The login logic against the stand-in login server, as the login screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class CertConfigTest {

	@BeforeClass
	public static void server() throws Exception {
		// The server is started once for the class. Accounts registered in one test stay there for
		// the others.
		StandInServer.start();
	}

	/**
	 * Blocks until the callback has delivered its JSON. The second buildLogin flag is always the
	 * opposite of forceSdk.
	 */
	static JSONObject login(CertConfig config, boolean forceSdk) throws InterruptedException {
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		config.login(new LoginCallback() {
			public void onResult(JSONObject json) {
				result.set(json);
			}
		}, config.buildLogin(true, !forceSdk, null, null), forceSdk);
		return await(result);
	}

	@Test
	public void aRegisteredAccountLogsInWithItsPasswordOnly() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String sc = new JSONObject(awaitCaptcha(activity)).getString("sc");
		// The nanoTime suffix keeps the name unique, so registering never collides with an account
		// already on the server.
		String name = "tester" + System.nanoTime();
		// A wrong captcha code is refused with 5011.
		assertEquals(5011, LoginReporter.register(activity, name, "secret1", "wrong", sc).code);
		// The second attempt fetches a new sc and sends the code that belongs to it.
		sc = new JSONObject(awaitCaptcha(activity)).getString("sc");
		assertEquals(0, LoginReporter.register(activity, name, "secret1", LoginEndpoints.captchaCode(sc), sc).code);

		CertConfig config = new CertConfig(activity, new Intent());
		config.setUserName(name);
		// The password is set as its digest, not as plain text.
		config.setPassword(HashUtils.digest("wrong"));
		// Clearing first means a null name after the refused login (5009) proves a failed login
		// stores no account.
		AccountInfo.clear();
		assertEquals(5009, login(config, true).getInt("errno"));
		assertEquals(null, AccountInfo.getAccountName());

		// a stored password goes to the account service first, which isn't installed: the SDK logs in
		config.setPassword(HashUtils.digest("secret1"));
		JSONObject result = login(config, false);
		assertEquals(0, result.getInt("errno"));
		JSONObject data = result.getJSONObject("data");
		assertEquals(name, AccountInfo.getAccountName());
		assertEquals(data.getString("qid"), AccountInfo.getQid());
		assertEquals(data.getString("access_token"), AccountInfo.getToken());
		// The stored Qt begins with "Q=".
		assertTrue(AccountInfo.getQt().startsWith("Q="));
	}

	private static String awaitCaptcha(Activity activity) throws InterruptedException {
		final AtomicReference<String> captcha = new AtomicReference<String>();
		new VerifyCodeTask(activity, new Intent()).start(new ResultListener() {
			public void onResult(String data, Context context) {
				captcha.set(data);
			}
		});
		return await(captcha);
	}

	@Test
	public void anSmsCodeLogsTheNumberIn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicReference<String> sent = new AtomicReference<String>();
		// The code must be sent and answered with errno 0 before the number can log in with it.
		new SmsCodeRequest(activity, null).send(0, "13800001111", SmsCodeRequest.SendMode.AlwaysSend, new ResponseListener() {
			public void onResponse(String response) {
				sent.set(response);
			}
		});
		assertEquals(0, new JSONObject(await(sent)).getInt("errno"));

		CertConfig config = new CertConfig(activity, new Intent());
		config.setUserName("13800001111");
		config.setSmsCode("wrong");
		config.setLoginMethodType(5);
		// A wrong SMS code is refused with 5012.
		assertEquals(5012, login(config, true).getInt("errno"));

		// This is the code the server issued to this number when it was sent.
		config.setSmsCode(LoginEndpoints.smsCode("13800001111"));
		assertEquals(0, login(config, true).getInt("errno"));
		assertEquals("13800001111", AccountInfo.getAccountName());
		// A number that logs in by SMS is recorded as phone-bound.
		assertTrue(AccountInfo.isPhoneBound());
	}
}
