package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.pay.model.BankCard;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.QihooBiBalanceTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import java.util.ArrayList;

/**
 * The quick-pay panel (1033): PayFloater's panel over the activity, with the user's coin balance
 * (asked as the wallet does when the intent has none), bound cards and usable coupons. Its "other
 * pay types" (65286) hands the order to the full pay centre (1025), as does a card payment with no
 * bound card.
 */
public class PayPanelLayer implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private Intent intent;
	private PayFloater payFloater;
	private final ArrayList cards = new ArrayList();

	@Override
	public void run(ActivityControl control, Intent intent) {
		this.activity = (Activity) control;
		this.intent = intent;
		try {
			((ActivityCallback) activity).setActivityControl(new PanelControl(control));
		} catch (Throwable e) {
			PayLogger.error("PayPanelLayer", "error on set control", e.getLocalizedMessage());
		}
	}

	private void openPayCentre() {
		activity.startActivity(PayIntentUtil.containerIntent(activity, intent, 1025));
		// The panel's activity closes as the pay centre opens, so back doesn't return to the
		// panel.
		activity.finish();
	}

	private void queryBalance() {
		new QihooBiBalanceTask(activity, new HttpCallback<QihooBiBalanceTask.QihooBiBalanceResult>() {
			@Override
			public void onResult(int code, String message, QihooBiBalanceTask.QihooBiBalanceResult result) {
				// On failure the balance is left unset and coupons are still asked for.
				if (result != null && result.isSuccess()) {
					// in fen, as the wallet keeps it
					intent.putExtra("qihoo_amount", String.valueOf(result.getBalance() * 100));
				}
				// Coupons are asked after the balance, whatever its outcome, so the panel is built
				// with the amount in the intent.
				queryCoupons();
			}
		}).execute(AccountInfo.getQid(), AccountInfo.getAccessToken());
	}

	private void queryCoupons() {
		new CouponQueryTask(activity, new HttpCallback<CouponQueryTask.CouponQueryResult>() {
			@Override
			public void onResult(int code, String message, CouponQueryTask.CouponQueryResult result) {
				// A failed query still shows the panel, with no coupons.
				showPanel(result == null ? new ArrayList() : result.getCoupons());
			}
		}).execute(AccountInfo.getAppKey(), AccountInfo.getChannel(), "2", "1", "0");
	}

	private void showPanel(ArrayList coupons) {
		// The replies can arrive after the activity is closing; no panel is made then.
		if (activity.isFinishing()) {
			return;
		}
		payFloater = new PayFloater(activity, intent, cards, coupons);
		payFloater.listener = new PayCallback2() {
			@Override
			public void onCallback(int code, View view, Object... args) {
				// Other codes are ignored here.
				if (code == 65286) {
					openPayCentre();
				}
			}
		};
	}

	private class PanelControl extends BaseActivityControl {
		PanelControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			// Only bound cards are offered. The list is filled before any query, and a card
			// payment relies on it.
			for (BankCard card : BankCardStore.getCards()) {
				if (card.isBound()) {
					cards.add(card);
				}
			}
			// A card payment with no bound card goes straight to the pay centre, with no query
			// made.
			if ("BANK_QUICKPAY".equalsIgnoreCase(intent.getStringExtra(ProtocolKeys.DEFAULT_PAY_TYPE)) && cards.isEmpty()) {
				openPayCentre();
			} else if (intent.hasExtra("qihoo_amount")) {
				queryCoupons();
			} else {
				queryBalance();
			}
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
			// payFloater is null until the queries finish and the panel is built.
			if (payFloater != null) {
				payFloater.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressedControl() {
			// Back before the panel exists does nothing, not even finish, since super isn't
			// called.
			if (payFloater != null) {
				payFloater.onBack();
			}
		}

		@Override
		public void onDestroyControl() {
			// The panel is dismissed before the base control's own destroy.
			if (payFloater != null) {
				payFloater.onDismiss();
			}
			super.onDestroyControl();
		}
	}
}
