package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderIdRequesterTest {
	@Test
	public void theGameGetsAnOrderIdForItsOrder() throws Exception {
		// StandInServer.start() comes first so that the requester's HTTP call has a server to
		// answer it.
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		meta.putString("QHOPENSDK_PRIVATEKEY", "secret-of-the-game");
		// The app key and private key go into this app's meta-data through Robolectric's package
		// manager shadow. That is where an installed game's manifest would carry them.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		Intent order = new Intent().putExtra("amount", "100").putExtra("app_order_id", "game-order-1")
				.putExtra("product_id", "gem").putExtra("qihoo_user_id", "u42");
		final String[] result = new String[1];

		OrderIdRequester.requestOrderId(order, app, data -> result[0] = data);
		// The answer is delivered through the main looper, so the test idles it. After 1000 rounds
		// of 10 ms (about 10 seconds) result[0] stays null, and the JSON parse below fails.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		JSONObject answer = new JSONObject(result[0]);
		assertEquals("0", answer.getString("error_code"));
		JSONObject content = answer.getJSONObject("content");
		assertEquals("game-order-1", content.getString("app_order_id"));
		assertTrue(content.getString("order_id").startsWith("SI"));
	}
}
