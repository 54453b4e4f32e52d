package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.account.service.AccountService;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.account.AccountUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

/**
 * A login through the app-store app's account service: the service's answer (slot 1 of its out
 * array) when it answers errno 0, else {"errno":<its errno>}.
 */
public class LoginByServiceTask {
	private final Context context;
	private final LoginParams params;
	private final AccountService service;

	public LoginByServiceTask(Context context, Intent intent, LoginParams params, AccountService service) {
		this.context = context;
		this.params = params;
		this.service = service;
	}

	public void execute(final LoginCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				// The service writes its answer into slot 1; slot 0 isn't read here.
				String[] out = new String[2];
				// This is a blocking call to the service, so it stays in doInBackground.
				int errno = service.autoLogin(context.getPackageName(), params.getAccount(),
						DisplayUtil.getAppKey(context), AccountUtil.getLoginType(params.getAccount()), null,
						params.getQt(), AccountInfo.getLastQid(context), out);
				// A failing errno, such as 5, becomes {"errno":5}. A success that leaves slot 1
				// null becomes {"errno":0} with no user, so callers must check for the user as
				// well as errno.
				return errno == 0 && out[1] != null ? out[1] : "{\"errno\":" + errno + "}";
			}

			@Override
			protected void onPostExecute(String answer) {
				callback.onResult(answer, context);
			}
		}.execute();
	}
}
