package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One-key registration of the phone's own number. An uplink SMS to the login server's number
 * (LoginConfigHelper's upline number) is how the server would learn the number; none is sent here:
 * the number is read from the SIM and goes with the request. The server answers {"errno":0 (new) or 1037 (the number
 * has an account), "tmptoken", "mobile"}, a token that logs the number in once; without a SIM or
 * its number the answer is errno 9997. The callback gets it under "result".
 */
public class OneKeyRegisterRequest {
	static final String ONEKEY_URL = "https://login.example/sdk/onekey";

	public void execute(final Activity activity, Intent intent, final ResponseCallback callback) {
		// getSystemService may give null. The check below then treats the phone as having no SIM.
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String mobile = null;
		try {
			// The number is read only with the SIM ready. A missing number or permission gives the
			// same 9997 answer.
			mobile = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
		} catch (SecurityException e) {
			mobile = null;
		}
		if (TextUtils.isEmpty(mobile)) {
			HashMap<String, String> response = new HashMap<String, String>();
			// Same shape as a server answer, so the callback reads one format. This one arrives
			// before execute returns, on the calling thread.
			response.put("result", "{\"errno\":9997,\"errmsg\":\"no sim\"}");
			callback.onResponse(response);
			return;
		}
		final ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("mobile", mobile));
		// A fresh nonce for each request.
		form.add(new BasicNameValuePair("nonce", ActivityLauncher.createNonce()));
		form.add(new BasicNameValuePair("appid", DisplayUtil.getAppId(activity)));
		// AsyncTask must be executed from the main thread. onPostExecute hands the raw server text
		// on there, unparsed.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				return HttpServerAgentWrap.requestListUrlDefault(activity, form, ONEKEY_URL);
			}

			@Override
			protected void onPostExecute(String answer) {
				HashMap<String, String> response = new HashMap<String, String>();
				response.put("result", answer);
				callback.onResponse(response);
			}
		}.execute();
	}
}
