package com.qihoo.gamecenter.sdk.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CouponListViewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private CouponListView picker;

	/**
	 * Depth-first search for the first CouponRecordListView, root included, or null.
	 */
	private static CouponRecordListView list(View root) {
		if (root instanceof CouponRecordListView) {
			return (CouponRecordListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			CouponRecordListView found = list(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user's coupons as the picker loads them for an order of payAmount, the coupon chosen before. */
	private ArrayList loaded(Coupon chosen, String payAmount) throws InterruptedException {
		picker = new CouponListView(activity, new Intent().putExtra("coupon_id", chosen.getId())
				.putExtra("coupon_amount", chosen.getAmount()).putExtra("coupon_limit", chosen.getLimit())
				.putExtra("pay_amount", payAmount));
		picker.init(65281);
		ArrayList data = list(picker).getRecordAdapter().getData();
		for (int i = 0; i < 1000 && data.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return data;
	}

	/** The coupon that the user gets for a code the server issues. */
	private Coupon redeem(String code, String amount, String limit) throws InterruptedException {
		// The code is issued and then exchanged, so the coupon belongs to the user saved before
		// the call.
		PayEndpoints.issueCouponCode(code, amount, limit);
		final AtomicReference<Coupon> coupon = new AtomicReference<>();
		new ExchangeCouponTask(activity, new HttpCallback<ExchangeCouponTask.ExchangeCouponResult>() {
			@Override
			public void onResult(int code, String message, ExchangeCouponTask.ExchangeCouponResult result) {
				coupon.set(result.getCoupon());
			}
		}, false).execute("key", "channel", code);
		for (int i = 0; i < 1000 && coupon.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return coupon.get();
	}

	@Test
	public void thePickerMarksTheChosenCouponOnlyWhenTheOrderReachesItsLimit() throws Exception {
		StandInServer.start();
		AccountInfo.saveQid(activity, "u8");
		AccountInfo.saveToken("token-8");
		Coupon coupon = redeem("WXYZ0001", "300", "1000");

		// 300 off with a limit of 1000. An order of 1500 reaches the limit, so the chosen coupon
		// comes back checked. An order of 500 does not, so it is listed but unchecked.
		ArrayList enough = loaded(coupon, "1500");
		assertEquals(1, enough.size());
		assertTrue(((Coupon) enough.get(0)).isChecked());

		ArrayList tooLittle = loaded(coupon, "500");
		assertEquals(coupon, tooLittle.get(0));
		assertFalse(((Coupon) tooLittle.get(0)).isChecked());
	}

	@Test
	public void aTapOnACouponOverItsLimitKeepsTheOneChosenBefore() throws Exception {
		StandInServer.start();
		AccountInfo.saveQid(activity, "u9");
		AccountInfo.saveToken("token-9");
		Coupon chosen = redeem("WXYZ0002", "300", "1000");
		Coupon tooBig = redeem("WXYZ0003", "500", "5000");

		ArrayList data = loaded(chosen, "1500");
		// tooBig has a limit of 5000, above the 1500 order. Tapping it must leave the earlier
		// coupon selected and checked.
		list(picker).performItemClick(null, data.indexOf(tooBig), 0);
		assertEquals(chosen, picker.getSelectedCoupon());
		assertTrue(((Coupon) data.get(data.indexOf(chosen))).isChecked());
	}
}
