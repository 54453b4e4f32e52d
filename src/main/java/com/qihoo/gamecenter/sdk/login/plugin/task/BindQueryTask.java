package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHistory;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.OnUserRemovedListener;

/**
 * Logout (function code 265): the SDK's account is cleared, and the account's stored token and QT
 * go (at the account service too), so it isn't logged in again by itself; it stays in the login
 * screen's list. Answers {"errno":0} to the callback, when there is one.
 */
public class BindQueryTask implements ActionDispatcher.ContextModule {
	private final Context context;

	public BindQueryTask(Context context) {
		this.context = context;
	}

	@Override
	public void execute(Context ctx, Intent intent, final IDispatcherCallback callback) {
		CertConfig config = new CertConfig(context, intent);
		String account = AccountInfo.getAccountName();
		LoginHistory.Record last = config.getAccountStore().getLastLogin();
		// With no current account, the last login's name is used, so its stored token still goes.
		if (TextUtils.isEmpty(account) && last != null) {
			account = last.getUserName();
		}
		// The account is cleared before removeUser answers, even if it never does.
		AccountInfo.clear();
		if (TextUtils.isEmpty(account)) {
			answer(callback);
			return;
		}
		// The callback is answered whether or not the removal succeeded at the account service.
		config.removeUser(new OnUserRemovedListener() {
			@Override
			public void onUserRemoved(boolean successFromRemote, String user) {
				answer(callback);
			}
		}, account);
	}

	private static void answer(IDispatcherCallback callback) {
		if (callback != null) {
			callback.onFinished("{\"errno\":0}");
		}
	}
}
