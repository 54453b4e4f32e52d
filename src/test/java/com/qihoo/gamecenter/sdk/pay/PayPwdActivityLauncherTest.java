package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.SdkCore;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.modules.PayTest;
import com.qihoo.safepay.keyboard.TokenKeyboardView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The coin password page (1037) in the container, as Matrix.invokeActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class PayPwdActivityLauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Depth-first search for the first TokenKeyboardView below view, or null if there is none. The
	 * assignment inside the condition reuses child for the recursive result, so the cast only ever
	 * sees a keyboard.
	 */
	private static TokenKeyboardView keyboard(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child instanceof TokenKeyboardView || (child = keyboard(child)) != null) {
				return (TokenKeyboardView) child;
			}
		}
		return null;
	}

	/**
	 * Opens the coin password page (function code 1037) with a registered callback and taps each
	 * character of keys on its keyboard. It then waits for the answer and requires the page to be
	 * finishing once it has answered.
	 */
	private JSONObject enter(String keys) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<>();
		Intent intent = new Intent(app, ContainerActivity.class).putExtra("function_code", 1037)
				.putExtra("callback_id", CallbackRegistry.register(answer::set));
		ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		TokenKeyboardView keyboard = keyboard(page.getWindow().getDecorView());
		for (char key : keys.toCharArray()) {
			PayTest.find(keyboard, String.valueOf(key)).performClick();
		}
		PayTest.await(() -> answer.get() != null);
		assertTrue(page.isFinishing());
		return new JSONObject(answer.get());
	}

	@Test
	public void theCoinPasswordAnswersAPayTokenOnlyWhenRight() throws Exception {
		StandInServer.start();
		// the gate DispatcherPay passes once the game set the SDK up (Matrix.initInApplication)
		SdkCore.markInitialized();
		// The coin password for u5 is set on the server before the page checks one. Any reply
		// other than 200 fails the test here, so the later checks always run against a known
		// password.
		HttpURLConnection set = (HttpURLConnection) new URL("https://coinpay.example/mobilepwd/set").openConnection();
		set.setDoOutput(true);
		try (OutputStream out = set.getOutputStream()) {
			out.write("qid=u5&phonepwd=135790&re_phonepwd=135790".getBytes("UTF-8"));
		}
		assertEquals(200, set.getResponseCode());
		// The saved qid matches the qid the password was set for. A different user would be
		// refused even with the right digits.
		AccountInfo.saveQid(app, "u5");

		JSONObject right = enter("135790");
		assertEquals(0, right.getInt("err_code"));
		assertFalse(right.getString("err_msg").isEmpty());
		// A wrong password answers err_code 2545, not 0.
		assertEquals(2545, enter("246802").getInt("err_code"));
	}
}
