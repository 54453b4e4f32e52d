package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

/**
 * The float panel's fixed amount (fen, shown in yuan) and, when a coupon applies to it, the amount
 * left to pay after the coupon.
 */
public class PayFloatFixAmount extends LinearLayout {
	private final TextView amountView;
	private final TextView couponView;
	private long couponAmount;
	private long couponLimit;
	private PayCallback2 callback;

	public PayFloatFixAmount(Activity activity) {
		super(activity);
		amountView = new TextView(activity);
		amountView.setTextColor(Color.BLACK);
		addView(amountView);
		couponView = new TextView(activity);
		couponView.setTextColor(0xffff6600);
		addView(couponView);
	}

	/** 65281 landscape, 65282 portrait: laid out alike. */
	public void setScreenOrientation(int orientation) {
	}

	public void setCouponAmount(String amount, String limit) {
		// Null or empty means 0. Text that is not a whole number throws NumberFormatException.
		// Call this before setAmount.
		couponAmount = TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount);
		couponLimit = TextUtils.isEmpty(limit) ? 0 : Long.parseLong(limit);
	}

	/** couponAllowed: the order may take a coupon (not a recharge). */
	public void setAmount(long amount, boolean couponAllowed) {
		// Fen to yuan: 1050 shows as "10.5元".
		amountView.setText(amount / 100.0 + "元");
		// The limit is the smallest order the coupon takes. A limit of 0 lets any amount qualify.
		boolean applies = couponAllowed && couponAmount > 0 && amount >= couponLimit;
		// The result never goes below 0. For example 1050 with a 500 coupon shows " 5.5元", and
		// 1000 with a 1500 coupon shows " 0.0元".
		couponView.setText(applies ? " " + Math.max(0, amount - couponAmount) / 100.0 + "元" : "");
	}

	public void setCallback(PayCallback2 callback) {
		this.callback = callback;
	}
}
