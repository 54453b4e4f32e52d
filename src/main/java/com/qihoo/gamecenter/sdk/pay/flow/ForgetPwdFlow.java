package com.qihoo.gamecenter.sdk.pay.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * Sets the mobile (coin) pay password, or resets it (start(true)), on the coin-pay screens. Their
 * result broadcast ("set_state" 300 set, 400 reset, else not) turns the coin password switch on,
 * marks the pay password set (the same password) and goes to the callback as its code.
 */
public class ForgetPwdFlow {
	/**
	 * The coin-pay screens get this as the caller name, and the receiver listens for the package
	 * name followed by it.
	 */
	private static final String CALLER = "fp_is_caller";
	private final Activity activity;
	private PayCallback2 callback;
	private BroadcastReceiver receiver;

	public ForgetPwdFlow(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(PayCallback2 callback) {
		this.callback = callback;
	}

	public void start(boolean isReset) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters on the first broadcast, so each start hears a single
				// result.
				activity.unregisterReceiver(this);
				int state = intent.getIntExtra("set_state", 0);
				// States 300 and 400 both leave a password set, so both turn the switch on. Any
				// other state, including 0 when the extra is missing, changes nothing.
				if (state == 300 || state == 400) {
					PrefUtil.putInt(context, "qcoin_pwd_switch", 1);
					PayCheckUtils.setPwdState(1);
				}
				if (callback != null) {
					// The raw state reaches the callback whatever its value.
					callback.onCallback(state, null);
				}
			}
		};
		IntentFilter filter = new IntentFilter(activity.getPackageName() + CALLER);
		// From API 33 the exported flag can be given, and RECEIVER_NOT_EXPORTED takes only
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		String[] qt = AccountInfo.obtainPhoneArray();
		// The receiver is registered before the coin-pay screens start, so their result can't
		// arrive unheard.
		QcoinUtil.setMobilePwd(activity, AccountInfo.getUserId(), cookieValue(qt[0]), cookieValue(qt[1]), isReset, CALLER, "");
	}

	/** "Q=..." without its name, as the coin-pay screens take it. */
	private static String cookieValue(String cookie) {
		// This drops the two-character cookie name, so "Q=abc" gives "abc". A value of one
		// character or none gives "", and so does a value of exactly two characters.
		return cookie.length() > 1 ? cookie.substring(2) : "";
	}
}
