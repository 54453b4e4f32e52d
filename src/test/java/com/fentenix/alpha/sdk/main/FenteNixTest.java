package com.fentenix.alpha.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.utils.PayTypeChecker;

import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayGatewayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FenteNixTest {

	/**
	 * The slots are the callback's code, sign and message, in that order.
	 */
	private final Object[] result = new Object[3];
	private final IPayResultCallback callback = new IPayResultCallback() {
		public void onPayResult(int code, String sign, String message) {
			result[0] = code;
			result[1] = sign;
			result[2] = message;
		}
	};

	/** The order goes out encrypted to the vendor's key, which the stand-in can't open: the game hears PAY_ERROR. */
	@Test
	public void payEndsInTheResultTheServerLeadsTo() throws Exception {
		StandInServer.start();
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// The process-wide handler is swapped for one that only prints, and the finally block
		// restores the original for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			FenteNix.init(game, "app-7", "");
			FenteNixOrderUtils order = new FenteNixOrderUtils();
			order.setAppid("app-7");
			order.setWaresid(1);
			order.setCporderid("cp-1");
			order.setAppuserid("u1");
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			// Signed with a freshly generated key pair.
			String transdata = order.getTransdata(Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP));
			int before = PayGatewayEndpoints.unreadable().size();

			FenteNix.startPay(game, transdata, Integer.parseInt(PayTypeChecker.UNIONPAY), callback);
			// Polls for about 10 s, idling the main looper so the callback can run.
			for (int i = 0; i < 1000 && result[0] == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull("no pay result", result[0]);
			assertEquals(FenteNix.PAY_ERROR, result[0]);
			// The message carries the -1 code in parentheses, the same Code the network listener
			// gets.
			assertEquals("网络异常，请稍后重试(-1)", result[2]);
			List<String> unreadable = PayGatewayEndpoints.unreadable();
			// The first request the server couldn't read after the call must be the order to
			// /v4/dpay.
			assertTrue(unreadable.size() > before && unreadable.get(before).endsWith("/v4/dpay"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}

	@Test
	public void emptyOrderIsAnError() {
		// Empty transdata fails at once: the result is checked without idling the looper, and sign
		// is "".
		FenteNix.startPay(Robolectric.buildActivity(Activity.class).setup().get(), "", 1, callback);
		assertEquals(FenteNix.PAY_ERROR, result[0]);
		assertEquals("", result[1]);
	}
}
