package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher.NameValuePair2;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {
	private static final String GENNAME = "http://api.gamehub.example/10/user/genname?";

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/** The account-name request as RandomAccountInputDialog makes it. */
	private static String signedUrl(String host, String key) {
		// The nonce is made anew on every call, so no two signed URLs are the same.
		List<NameValuePair2> plain = new ArrayList<NameValuePair2>();
		plain.add(new NameValuePair2("appid", "2024"));
		plain.add(new NameValuePair2("nonce", ActivityLauncher.createNonce()));
		List<NameValuePair2> secret = new ArrayList<NameValuePair2>();
		secret.add(new NameValuePair2("sdkver", ActivityLauncher.getSdkVersion()));
		// The secret list is passed twice.
		return ActivityLauncher.buildSignedUrl(host, plain, secret, secret, key);
	}

	private static ServerResponse fetch(String url, String key) {
		Context context = RuntimeEnvironment.getApplication();
		return ActivityLauncher.parseServerResponse("test", null, HttpServerAgentWrap.requestUrl(context, url), key, url);
	}

	@Test
	public void aSignedRequestGetsItsAnswerDecrypted() throws Exception {
		// The same key signs the request and decrypts the answer.
		String key = ActivityLauncher.getDesKey();
		ServerResponse answer = fetch(signedUrl(GENNAME, key), key);

		assertEquals(0, answer.code);
		// The generated name carries the appid sent, 2024.
		assertTrue(answer.body.getJSONObject("data").getString("name").startsWith("player2024_"));
	}

	@Test
	public void aTamperedRequestAndAnUnreachableServerGiveTheirErrno() {
		String key = ActivityLauncher.getDesKey();
		// The appid is changed after signing. The signature no longer matches, and the server
		// answers 4010101.
		String tampered = signedUrl(GENNAME, key).replace("appid=2024", "appid=2025");
		assertEquals(4010101, fetch(tampered, key).code);

		// the HTTP layer's own error comes unencrypted
		assertEquals(-2, fetch(signedUrl("http://api.gamehub.example:1/10/user/genname?", key), key).code);
	}
}
