package com.qihoo.gamecenter.sdk.pay.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayListener;
import com.qihoo.gamecenter.sdk.pay.PayDelegate.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.modules.PayTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PwdVerifyRequestTest {
	/**
	 * Runs one verification and returns {code, message}. PayTest.await fails the test after about
	 * 10 seconds without an answer.
	 */
	private Object[] verify(Activity activity, String password) throws Exception {
		final AtomicReference<Object[]> result = new AtomicReference<>();
		new PwdVerifyRequest(activity).verify(new Intent().putExtra("pay_pwd", password), new PayListener() {
			@Override
			public void onPayResult(PayResultCode code, String orderId, String message) {
				result.set(new Object[] { code, message });
			}
		});
		PayTest.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void theRightPayPasswordGivesAPayTokenAndAWrongOneIsRefused() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccountInfo.saveQid(activity, "u22");
		AccountInfo.saveToken("token-22");
		// The password is set on the server for u22, the same qid saved above.
		PayEndpoints.setPassword("u22", "147258");

		Object[] right = verify(activity, "147258");
		assertEquals(PayResultCode.VERIFY_MOBILE_PAY_PWD_SUCCESS, right[0]);
		// On success the message carries the pay token, which starts with "PT".
		assertTrue(((String) right[1]).startsWith("PT"));
		assertEquals(PayResultCode.MOBILE_PAY_PWD_ERROR, verify(activity, "258369")[0]);
	}
}
