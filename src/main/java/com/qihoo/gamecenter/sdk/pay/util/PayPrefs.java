package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/** What the pay screens remember of the last payment: its channel, amount and submitted order. */
public class PayPrefs {
	public static void saveLastBankCode(Context context, String bankCode) {
		PrefUtil.putString(context, "pay_last_bank_code", bankCode);
	}

	public static void saveBankCode(Context context, String bankCode) {
		saveLastBankCode(context, bankCode);
	}

	public static void saveAmount(Context context, String amount) {
		PrefUtil.putString(context, "pay_last_amount", amount);
	}

	public static void savePayAmount(Context context, String amount) {
		saveAmount(context, amount);
	}

	public static void saveOrderId(Context context, String orderId) {
		// AmountUtils.checkPendingOrders reads this back to find the order still being paid.
		PrefUtil.putString(context, "pay_order_id", orderId);
	}

	public static void saveOrderToken(Context context, String orderToken) {
		// This is the token checkPendingOrders sends along with that order.
		PrefUtil.putString(context, "pay_order_token", orderToken);
	}
}
