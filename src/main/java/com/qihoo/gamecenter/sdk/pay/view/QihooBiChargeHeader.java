package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * The coin recharge's header the wallet hands its results and its end to. The wallet builds none
 * (its header stays null), so there is nothing to close or to answer.
 */
public class QihooBiChargeHeader extends LinearLayout {
	public QihooBiChargeHeader(Context context) {
		super(context);
	}

	/**
	 * Empty on purpose: the header holds nothing to close.
	 */
	public void close() {
	}

	/**
	 * Any result is dropped, so callers need not check for one.
	 */
	public void setOnresult(int requestCode, int resultCode, Intent data) {
	}
}
