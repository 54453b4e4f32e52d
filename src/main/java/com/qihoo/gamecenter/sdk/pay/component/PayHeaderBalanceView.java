package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.QihooBiBalanceTask;

/**
 * The user's coin balance in the pay header, with a check box to pay with it. It asks the pay
 * server for the balance (at once when built with query true, and on refresh); amounts in fen.
 */
public class PayHeaderBalanceView extends LinearLayout {
	/**
	 * The listener gets the balance in fen after each successful query. It gets onFailed when the
	 * answer is missing or not a success.
	 */
	public interface QueryListener {
		void onComplete(String qihooUserId, long amount, boolean hasMobileSecPasswd, String... params);

		void onFailed();
	}

	private final Activity activity;
	private final CheckBox checkBox;
	private final TextView labelView;
	private final TextView balanceView;
	private QueryListener queryListener;
	private long amount;
	private boolean loaded;

	public PayHeaderBalanceView(Activity activity, Intent intent, boolean query) {
		super(activity);
		this.activity = activity;
		checkBox = new CheckBox(activity);
		labelView = new TextView(activity);
		labelView.setTextColor(0xff333333);
		balanceView = new TextView(activity);
		balanceView.setTextColor(Color.RED);
		addView(checkBox);
		addView(labelView);
		addView(balanceView);
		// The request starts while the view is still being built. A listener set afterwards still
		// gets the answer, because it is read only when the result arrives.
		if (query) {
			refresh(true);
		}
	}

	public void setBalanceLable(String label) {
		labelView.setText(label);
	}

	public void setOnQueryListener(QueryListener listener) {
		this.queryListener = listener;
	}

	public void setCheckclickListener(View.OnClickListener listener) {
		checkBox.setOnClickListener(listener);
	}

	/** The balance's kind ("360bi") and whether it is checked at first. */
	public void setBalanceType(String type, boolean checked) {
		setChecked(checked);
	}

	public void showCheckBox(boolean show) {
		checkBox.setVisibility(show ? VISIBLE : GONE);
	}

	public void showBalanceText(boolean show) {
		balanceView.setVisibility(show ? VISIBLE : GONE);
	}

	public void setLabelEnabled(boolean enabled) {
		labelView.setEnabled(enabled);
	}

	public void setCheckBoxEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public long getBalance() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	/** The balance as shown (yuan). */
	public void setBalance(String text) {
		balanceView.setText(text);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Asks for the balance again; force asks even when one is known. */
	public void refresh(boolean force) {
		// Without force, a loaded balance is kept. loaded is never cleared, so only a forced
		// refresh asks again once one query has succeeded.
		if (loaded && !force) {
			return;
		}
		new QihooBiBalanceTask(activity, new HttpCallback<QihooBiBalanceTask.QihooBiBalanceResult>() {
			@Override
			public void onResult(int code, String message, QihooBiBalanceTask.QihooBiBalanceResult result) {
				if (result != null && result.isSuccess()) {
					// This is set before the listener runs, so a refresh(false) from inside the
					// listener asks nothing again. A failed query leaves it false, so the next
					// refresh asks again.
					loaded = true;
					// The server's balance is in yuan and the view keeps fen, so a balance of 12
					// becomes an amount of 1200.
					setAmount(result.getBalance() * 100);
					setBalance(String.valueOf(result.getBalance()));
					if (queryListener != null) {
						// From this view hasMobileSecPasswd is always false.
						queryListener.onComplete(AccountInfo.getQid(), amount, false);
					}
				} else if (queryListener != null) {
					queryListener.onFailed();
				}
			}
		}).execute(AccountInfo.getQid(), AccountInfo.getAccessToken());
	}
}
