package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;

/**
 * Fetches a captcha from the login server: {"sc":<its id>,"bitmap":<the PNG in Base64>}. The id
 * goes with the typed code in the login or registration that needs it.
 */
public class VerifyCodeTask {
	static final String CAPTCHA_URL = "https://login.example/sdk/captcha?appid=";

	private final Activity activity;

	public VerifyCodeTask(Activity activity, Intent intent) {
		this.activity = activity;
	}

	public void start(final ResultListener listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				// This runs off the main thread. The app id is appended to the query without URL
				// encoding.
				return HttpServerAgentWrap.requestUrl(activity, CAPTCHA_URL + DisplayUtil.getAppId(activity));
			}

			@Override
			protected void onPostExecute(String answer) {
				// The raw answer, null included, goes to the listener on the main thread; reading
				// sc and bitmap is left to the listener.
				listener.onResult(answer, activity);
			}
		}.execute();
	}
}
