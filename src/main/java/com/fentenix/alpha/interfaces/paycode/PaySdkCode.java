package com.fentenix.alpha.interfaces.paycode;

import com.fentenix.alpha.sdk.main.FenteNix;

/**
 * The FenteNix code a pay query's result stands for: SUCCESS, and UNKNOWN (not known yet, taken as
 * paid as the pay page takes it), are PAY_SUCCESS, PAY_CANCEL is PAY_CANCEL, any other PAY_ERROR.
 */
public class PaySdkCode {

	public static int getCode(String payResult) {
		// Matching is exact and case-sensitive; a null or unlisted result is PAY_ERROR.
		if ("SUCCESS".equals(payResult) || "UNKNOWN".equals(payResult)) {
			return FenteNix.PAY_SUCCESS;
		} else if ("PAY_CANCEL".equals(payResult)) {
			return FenteNix.PAY_CANCEL;
		}
		return FenteNix.PAY_ERROR;
	}
}
