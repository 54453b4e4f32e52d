package com.qihoo.gamecenter.sdk.pay;

/** View ids of the pay screens: each one's ordinal is the id. */
public enum PayViewId {
	/**
	 * UNUSED_ID holds ordinal 0; add new ids at the end, because inserting one shifts every later
	 * id.
	 */
	UNUSED_ID,
	GO_PAY_ID,
	PAY_NAVIGATION_ID,
	QIB_BALANCE_ID,
	QIB_LABEL_ID
}
