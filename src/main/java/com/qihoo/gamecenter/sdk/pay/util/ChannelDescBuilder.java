package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayType;

/** The note on a pay channel: its tip and the amounts (yuan) it takes. */
public class ChannelDescBuilder {
	public static CharSequence build(Activity activity, Intent intent, PayType payType) {
		// Limits are in fen, and integer division drops part yuan: a minimum of 150 shows as 1.
		return payType.getTip() + "\n" + payType.getMinMoney() / 100 + " - " + payType.getMaxMoney() / 100 + "元";
	}
}
