package com.qihoo.gamecenter.sdk.pay.listener;

/** Told when the amount to pay changes (yuan). */
public interface PayAmountListener {
	/**
	 * The amount is in yuan as a double, unlike the fen that PayHeaderBalanceView.getBalance
	 * returns.
	 */
	void onPayAmountChanged(double amount);
}
