package com.qihoo.gamecenter.sdk.pay.listener;

import com.qihoo.gamecenter.sdk.pay.PayType;

/** Told when the user picks another pay channel. */
public interface OnPayTypeChangeListener {
	/**
	 * Called with the channel the user just chose.
	 */
	void onPayTypeSelected(PayType payType);
}
