package com.qihoo.gamecenter.sdk.pay;

import static com.zentero.qcoinpay.QcoinUtilTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.safepay.keyboard.TokenKeyboardView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayCoinPwdViewTest {
	private static Object[] await(AtomicReference<Object[]> ref) throws InterruptedException {
		for (int i = 0; i < 1000 && ref.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ref.getAndSet(null);
	}

	@Test
	public void theCoinPasswordGivesAPayTokenOnlyWhenRight() throws Exception {
		StandInServer.start();
		HttpURLConnection set = (HttpURLConnection) new URL("https://coinpay.example/mobilepwd/set").openConnection();
		set.setDoOutput(true);
		try (OutputStream out = set.getOutputStream()) {
			out.write("qid=u5&phonepwd=135790&re_phonepwd=135790".getBytes("UTF-8"));
		}
		assertEquals(200, set.getResponseCode());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccountInfo.saveQid(activity, "u5");
		PayCoinPwdView view = new PayCoinPwdView(activity, 65281);
		view.buildLayout();
		final AtomicReference<Object[]> result = new AtomicReference<>();
		view.setPayAction((code, sender, args) -> result.set(new Object[] {code, args[0], args[1]}));
		TokenKeyboardView keyboard = null;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof TokenKeyboardView) {
				keyboard = (TokenKeyboardView) child;
			}
		}

		press(keyboard, "135790");
		Object[] right = await(result);
		assertEquals(65315, right[0]);
		assertEquals(0, right[1]);
		assertFalse(((String) right[2]).isEmpty());

		press(keyboard, "\u232b\u232b\u232b\u232b\u232b\u232b246802");
		Object[] wrong = await(result);
		assertEquals(2544, wrong[1]);
	}
}
