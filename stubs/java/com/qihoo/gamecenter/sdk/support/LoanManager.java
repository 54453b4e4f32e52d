/*
 * Stand-in of the loan service a bulletin's special loan link opens: a service of the vendor that
 * isn't here. It shows that the service isn't available.
 */
package com.qihoo.gamecenter.sdk.support;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

public class LoanManager {
	private static LoanManager instance = new LoanManager();

	public static LoanManager getInstance() {
		return instance;
	}

	public void openLoan(Context context, String appId, String uid) {
		ToastUtil.show(context, "暂不可用，请稍后再试~");
	}
}
