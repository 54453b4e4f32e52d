package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.ArrayList;
import java.util.List;

/** Rules on pay amounts (fen) and on the pay intent. */
public class AmountUtils {
	/** No fixed amount: the user picks it (a recharge); nothing to discount, no pending order to check. */
	public static boolean isZeroAmount(long amount) {
		// Negative amounts count as zero too.
		return amount <= 0;
	}

	/**
	 * This is the same rule as isZeroAmount.
	 */
	public static boolean isExemptAmount(long amount) {
		return isZeroAmount(amount);
	}

	public static boolean isSpecialAmount(long amount) {
		return isZeroAmount(amount);
	}

	/** An amount that isn't whole yuan. */
	public static boolean hasDecimal(Long amount) {
		// True when the fen amount isn't a multiple of 100. For example 1050 (10.50 yuan) is true
		// and 1000 is false; null is false.
		return amount != null && amount % 100 != 0;
	}

	/** An order the game's server made beforehand (Matrix.getTokenId): it is paid by its token. */
	public static boolean isM2idPay(Intent intent) {
		// A missing or empty token_id means an ordinary order.
		return !TextUtils.isEmpty(intent.getStringExtra("token_id"));
	}

	public static boolean needsNoBankCode(Intent intent) {
		return isM2idPay(intent);
	}

	/** The pay centre (1025) shows an ad after a payment; the one-channel pays close at once. */
	public static boolean shouldShowAd(Intent intent) {
		return intent.getIntExtra("function_code", 0) == 1025;
	}

	/** Whether the user already chose to pay by Alipay agreement (daikou) or not. */
	public static boolean hasDaikouChoice(Context context, String userKey) {
		// The user key is part of the pref key, so each user keeps a separate choice. The "made"
		// flag tells a saved false apart from no choice yet.
		return PrefUtil.getBoolean(context, "daikou_choice_made" + userKey, false);
	}

	public static boolean getDaikouChoice(Context context, String userKey) {
		return PrefUtil.getBoolean(context, "daikou_choice" + userKey, false);
	}

	public static void setDaikouChoice(Context context, String userKey, boolean choice) {
		PrefUtil.putBoolean(context, "daikou_choice" + userKey, choice);
	}

	public static void setDaikouChoiceMade(Context context, String userKey, boolean made) {
		PrefUtil.putBoolean(context, "daikou_choice_made" + userKey, made);
	}

	/**
	 * The orders still being paid: the order submitted last (SubmitedOrderView keeps it) while the
	 * pay server says it is paying (errno 11).
	 */
	public static void checkPendingOrders(Activity activity, Intent intent, final APayContainer.CardListCallback callback) {
		// This is the order saved by PayPrefs.saveOrderId.
		final String orderId = PrefUtil.getString(activity, "pay_order_id");
		if (TextUtils.isEmpty(orderId)) {
			// With no saved order the server isn't asked, and the callback gets an empty list at
			// once.
			callback.onCardsReady(new ArrayList());
			return;
		}
		new PayOrderResult(activity, new HttpCallback<PayOrderResult.PayResult>() {
			@Override
			public void onResult(int code, String message, PayOrderResult.PayResult result) {
				List orders = new ArrayList();
				// A failed request or any other errno leaves the list empty. The callback still
				// runs once.
				if (result != null && result.getErrorCode() == 11) {
					orders.add(orderId);
				}
				callback.onCardsReady(orders);
			}
		}).setIntent(intent).execute(orderId, PrefUtil.getString(activity, "pay_order_token"), "0");
	}
}
