package com.qihoo.gamecenter.sdk.pay.bank;

/** The art id of a bank's icon: one bank-card icon for every bank (its art is a placeholder). */
public class BankIconUtils {
	public static int iconFor(String bankId) {
		return 0x40000060;
	}
}
