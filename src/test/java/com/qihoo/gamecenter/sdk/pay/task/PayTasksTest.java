package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTasksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AccountInfo.saveQid(app, "u7");
		AccountInfo.saveToken("token-7");
	}

	/**
	 * Polls until ref is set, idling the main looper, for up to 1000 rounds of 10 ms. On timeout
	 * it returns null instead of failing, so a caller that dereferences the result throws.
	 */
	public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 1000 && ref.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ref.get();
	}

	/**
	 * The error code of the order status query for orderId.
	 */
	private int status(String orderId) throws InterruptedException {
		final AtomicReference<PayOrderResult.PayResult> result = new AtomicReference<>();
		new PayOrderResult(app, new HttpCallback<PayOrderResult.PayResult>() {
			@Override
			public void onResult(int code, String message, PayOrderResult.PayResult r) {
				result.set(r);
			}
		}).setIntent(new Intent()).execute(orderId, "token-7", "0");
		return await(result).getErrorCode();
	}

	@Test
	public void anOrderStaysUnpaidUntilItIsPaid() throws Exception {
		final AtomicReference<Object[]> created = new AtomicReference<>();
		CreateOrderTask task = new CreateOrderTask(app, new Intent().putExtra("amount", "600").putExtra("product_name", "gems"));
		task.setCallback((code, view, args) -> created.set(new Object[] {code, args[0]}));
		task.start();
		// An order with an amount reports 65313, with its new order id in args[0].
		assertEquals(65313, await(created)[0]);
		String orderId = (String) created.get()[1];

		// The same order answers 11 while unpaid and 0 once marked paid; an unknown id answers 22.
		assertEquals(11, status(orderId));
		PayEndpoints.markPaid(orderId);
		assertEquals(0, status(orderId));
		assertEquals(22, status("no-such-order"));

		// created is cleared so that await waits for the second task rather than returning the
		// first task's answer at once.
		created.set(null);
		CreateOrderTask free = new CreateOrderTask(app, new Intent());
		free.setCallback((code, view, args) -> created.set(new Object[] {code, args[0]}));
		free.start();
		// An intent with no amount reports 65314 instead.
		assertEquals(65314, await(created)[0]);
	}

	private ExchangeCouponTask.ExchangeCouponResult exchange(String code) throws InterruptedException {
		final AtomicReference<ExchangeCouponTask.ExchangeCouponResult> result = new AtomicReference<>();
		new ExchangeCouponTask(app, new HttpCallback<ExchangeCouponTask.ExchangeCouponResult>() {
			@Override
			public void onResult(int code, String message, ExchangeCouponTask.ExchangeCouponResult r) {
				result.set(r);
			}
		}, true).execute("key", "channel", code);
		return await(result);
	}

	@Test
	public void aCouponCodeIsExchangedOnce() throws Exception {
		PayEndpoints.issueCouponCode("ABCD1234", "500", "1000");

		ExchangeCouponTask.ExchangeCouponResult first = exchange("ABCD1234");
		assertEquals("ok", first.getMessage());
		assertEquals("500", first.getCoupon().getAmount());
		assertEquals("1000", first.getCoupon().getLimit());

		// A code works once: the second exchange gives no coupon and the server's message.
		ExchangeCouponTask.ExchangeCouponResult second = exchange("ABCD1234");
		assertNull(second.getCoupon());
		assertEquals("unknown or used code", second.getMessage());
	}
}
