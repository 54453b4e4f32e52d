package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the login server to send an SMS code to a mobile number ({"errno":0} or errno and errmsg).
 * type is what the code is for (0 logging in, 5 binding the number); AccountNotExist sends only to
 * a number that has no account yet. The account, when given, is the one asking.
 */
public class SmsCodeRequest {
	static final String SEND_URL = "https://login.example/sdk/sendsms";

	public enum SendMode {
		AlwaysSend, AccountNotExist
	}

	private final Context context;
	private final String account;

	public SmsCodeRequest(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void send(int type, String mobile, SendMode mode, final ResponseListener listener) {
		final ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		// A null mobile goes as an empty value.
		form.add(new BasicNameValuePair("mobile", mobile == null ? "" : mobile));
		form.add(new BasicNameValuePair("type", String.valueOf(type)));
		// Only AccountNotExist sends "new". AlwaysSend and null both send "always".
		form.add(new BasicNameValuePair("mode", mode == SendMode.AccountNotExist ? "new" : "always"));
		form.add(new BasicNameValuePair("appid", DisplayUtil.getAppId(context)));
		// An empty account leaves the field out.
		if (!TextUtils.isEmpty(account)) {
			form.add(new BasicNameValuePair("account", account));
		}
		// Must be executed from the main thread. The listener gets the raw answer there.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				return HttpServerAgentWrap.requestListUrlDefault(context, form, SEND_URL);
			}

			@Override
			protected void onPostExecute(String answer) {
				listener.onResponse(answer);
			}
		}.execute();
	}
}
