package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayCoinPwdView;

/**
 * The pay centre's password panel: the coin password view (safe keyboard, 65315 with the code and
 * the pay token or message) with the order's amount over it.
 */
public class PayPwdInputorView extends PayCoinPwdView {
	private TextView amountView;

	public PayPwdInputorView(Context context, int mode) {
		super(context, mode);
	}

	public void setAmountView(TextView amountView) {
		this.amountView = amountView;
	}

	/**
	 * The amount view goes above the keyboard at index 0. Set it before this call, or it is left
	 * out.
	 */
	public void initLayout() {
		buildLayout();
		if (amountView != null) {
			addView(amountView, 0);
		}
	}

	/** The panel has no customer-service link. */
	public void setCServiceIsGone() {
	}

	/** The panel has no pay button: the sixth digit submits. */
	public void setBtnTip(String tip) {
	}

	public void setPayBtnEnabled(boolean enabled) {
		setPwdEnable(enabled);
	}

	/** A new keyboard, with no digit typed. */
	public void clearPwd() {
		// Rebuilding the layout is what drops the typed digits. initLayout adds the amount view
		// again at the top.
		removeAllViews();
		initLayout();
	}

	public View getPwdPanel() {
		return this;
	}
}
