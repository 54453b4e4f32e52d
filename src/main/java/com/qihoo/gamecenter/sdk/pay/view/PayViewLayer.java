package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;

/**
 * The coin recharge (1029): the pay centre for a recharge. A game order saved in PayOrderTemporary
 * (short of coins) is cleared when the recharge ends.
 */
public class PayViewLayer extends Pay {
	@Override
	public void run(ActivityControl control, Intent intent) {
		// Set before super.run, so the intent Pay receives already carries the recharge flag.
		intent.putExtra("isRecharge", true);
		super.run(control, intent);
	}
}
