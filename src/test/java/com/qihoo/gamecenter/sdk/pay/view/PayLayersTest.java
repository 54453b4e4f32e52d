package com.qihoo.gamecenter.sdk.pay.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.modules.PayTest;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PayEndpoints;
import standin.StandInServer;

/** The wallet (1030) and the coupon picker (1032) as the container hosts them. */
@RunWith(RobolectricTestRunner.class)
public class PayLayersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AccountInfo.saveQid(app, "u26");
		AccountInfo.saveToken("token-26");
		AccountInfo.setLoggedIn(true);
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private ActivityController<LoginHost> host(com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule module, Intent intent) {
		LoginHost.nextModule = module;
		return Robolectric.buildActivity(LoginHost.class, intent.setClass(app, LoginHost.class)).setup().windowFocusChanged(true);
	}

	@Test
	public void theWalletShowsTheUsersCoinBalance() throws Exception {
		PayEndpoints.setCoinBalance("u26", 12);
		final LoginHost wallet = host(new WalletLayer(), new Intent().putExtra("function_code", 1030)
				.putExtra("params", "{\"params\":{\"function_code\":1030,\"headurl\":\"\"}}")).get();
		first(wallet.getWindow().getDecorView(), ImageButton.class).performClick();
		PayTest.await(() -> PayTest.find(wallet.getWindow().getDecorView(), "12个") != null);
	}

	@Test
	public void aCouponPickedOnThePickerIsItsResult() throws Exception {
		PayEndpoints.issueCouponCode("PICK0001", "300", "1000");
		final AtomicReference<Coupon> coupon = new AtomicReference<>();
		new ExchangeCouponTask(app, (code, message, result) -> coupon.set(result.getCoupon()), false).execute("key", "channel", "PICK0001");
		PayTest.await(() -> coupon.get() != null);

		final LoginHost picker = host(new CouponSelectLayer(), new Intent().putExtra("function_code", 1032).putExtra("pay_amount", "1500")).get();
		final CouponRecordListView list = first(picker.getWindow().getDecorView(), CouponRecordListView.class);
		PayTest.await(() -> list.getRecordAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(coupon.get().getId(), result.getStringExtra("coupon_id"));
		assertEquals("300", result.getStringExtra("coupon_amount"));
		assertEquals("1000", result.getStringExtra("coupon_limit"));
	}
}
