package com.fentenix.alpha.interfaces.bean.cashier;

import com.fentenix.alpha.interfaces.network.protocol.schemas.AccountSchema;
import com.fentenix.alpha.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;

/**
 * What the pay server last told of the trade (its TT), the account and the pay types.
 */
public class CashierPricing {

	/**
	 * One shared copy. Each notify replaces the earlier value whole, null included.
	 */
	private static final CashierPricing instance = new CashierPricing();

	private TransSchema trans;
	private AccountSchema account;
	private PayTypesSchema[] payTypes;

	public static CashierPricing getInstance() {
		return instance;
	}

	public void notifyTransSchema(TransSchema trans) {
		this.trans = trans;
	}

	public void notifyAccountSchema(AccountSchema account) {
		this.account = account;
	}

	public void notifyPayTypeSchema(PayTypesSchema[] payTypes) {
		this.payTypes = payTypes;
	}

	/** The TT of the last trade, null before any. */
	public String getTT() {
		// Also null when the last trade carried no TT.
		return trans == null ? null : trans.TT;
	}
}
