package com.qihoo.gamecenter.sdk.pay.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.PayEndpoints;
import standin.StandInServer;

/** The pay centre (1025) as the container hosts it, paying with WeChat through the pay server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AccountInfo.saveQid(app, "u24");
		AccountInfo.saveToken("token-24");
	}

	/**
	 * Depth-first search for the first TextView (buttons included) whose text equals text exactly,
	 * or null. text must not be null, or equals throws.
	 */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Polls done, advancing the main looper 10 ms per round for up to 1000 rounds. The test fails
	 * if done is still false after that, unlike PayTasksTest.await, which returns null.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.call());
	}

	/** Pays an order of 6 yuan with WeChat and comes back to the centre, as from WeChat's page. */
	private ActivityController<LoginHost> payAndReturn(boolean paidMeanwhile) throws Exception {
		// LoginHost.nextModule is static, so it is set again before every launch.
		LoginHost.nextModule = new Pay();
		Intent intent = new Intent(app, LoginHost.class).putExtra("function_code", 1025).putExtra("amount", "600")
				.putExtra("product_name", "gems").putExtra("product_id", "p1").putExtra("notify_uri", "http://game.example/notify")
				.putExtra("access_token", "token-24").putExtra("qihoo_user_id", "u24").putExtra("app_order_id", "A1")
				.putExtra("pay_type_definition", new String[] { "MOBILE_WEIXIN" });
		final ActivityController<LoginHost> controller = Robolectric.buildActivity(LoginHost.class, intent).setup();
		find(controller.get().getWindow().getDecorView(), "去微信付款").performClick();
		// The order is only marked paid once the weixin_wap_pay flag is stored, so it is the order
		// the centre has handed to WeChat.
		await(() -> PrefUtil.getBoolean(app, "weixin_wap_pay"));
		if (paidMeanwhile) {
			PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		}
		// Pause then resume stands for the return from WeChat's page; the centre answers from the
		// server's state of the order.
		controller.pause().resume();
		return controller;
	}

	@Test
	public void anUnpaidOrderEndsAsOngoingAndAPaidOneAsPaid() throws Exception {
		final ActivityController<LoginHost> unpaid = payAndReturn(false);
		await(() -> PayDialog.getCurrent() != null && PayDialog.getCurrent().isShowing());
		// An unpaid order shows a dialog; its 确定 answers error_code -2 and finishes the host.
		find(PayDialog.getCurrent().getWindow().getDecorView(), "确定").performClick();
		assertEquals(-2, JsonUtil.parseJsonObject(unpaid.get().results.get(0)).getInt("error_code"));
		assertTrue(unpaid.get().isFinishing());

		final ActivityController<LoginHost> paid = payAndReturn(true);
		await(() -> !paid.get().results.isEmpty());
		assertEquals(0, JsonUtil.parseJsonObject(paid.get().results.get(0)).getInt("error_code"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(paid.get().isFinishing());
	}
}
