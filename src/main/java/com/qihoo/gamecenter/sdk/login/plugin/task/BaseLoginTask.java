package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A login at the SDK's login server: the request's type and credentials go as a form, with the
 * game and device (LoginLauncher.buildLoginParams). The answer is the login JSON
 * ({"errno":0,"user":{"qid","username","q","t","type","qoauth_token"}} or errno and errmsg); the
 * account it names becomes the SDK's account (AccountInfo). showError hands a failed request's
 * error to the callback's onError as well.
 */
public class BaseLoginTask {
	/**
	 * The form is sent to this address as a POST body.
	 */
	static final String LOGIN_URL = "https://login.example/sdk/login";

	protected final Context context;
	protected final Intent intent;
	protected final LoginParams params;
	private final boolean showError;

	public BaseLoginTask(Context context, Intent intent, LoginParams params, boolean showError) {
		this.context = context;
		this.intent = intent;
		this.params = params;
		this.showError = showError;
	}

	public void execute(final LoginCallback callback) {
		// The form is built on the calling thread before the request starts, so it uses the params
		// as they are at that moment.
		final ArrayList<NameValuePair> form = buildForm();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				// The request runs off the main thread. onPostExecute then runs on the main
				// thread, and the callback is called there.
				return HttpServerAgentImpl.getInstance(context).post(form, LOGIN_URL);
			}

			@Override
			protected void onPostExecute(String answer) {
				// A failed or unreadable answer gives "". saveAccount can't read "" and only logs
				// it, and onResult still gets "".
				String content = unwrap(context, answer, callback, showError);
				// The account is saved before onResult, so the callback runs after the save.
				saveAccount(content);
				callback.onResult(content, context);
			}
		}.execute();
	}

	protected ArrayList<NameValuePair> buildForm() {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		// add leaves null or empty values out, so a login type carries only the fields it fills.
		add(form, "type", String.valueOf(params.getLoginType()));
		add(form, "account", params.getAccount());
		add(form, "password", params.getPassword());
		add(form, "token", params.getToken());
		add(form, "qt", params.getQt());
		add(form, "smscode", params.getSmsCode());
		add(form, "sc", params.getCaptchaSc());
		add(form, "captcha", params.getCaptcha());
		add(form, "appid", DisplayUtil.getAppId(context));
		// The game and device fields come last. String.valueOf turns a null value into the text
		// "null", which add then keeps.
		for (Object e : LoginLauncher.buildLoginParams(context).entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			add(form, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		return form;
	}

	static void add(ArrayList<NameValuePair> form, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			form.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * The content of the HTTP layer's answer ({"error_code","error_msg","content"}); "" when the
	 * request failed, whose answer then goes to onError when showError asks it.
	 */
	static String unwrap(Context context, String answer, LoginCallback callback, boolean showError) {
		try {
			JSONObject json = new JSONObject(answer);
			// A missing error_code reads as -1, so it counts as a failure.
			if (json.optInt("error_code", -1) != 0) {
				if (showError) {
					callback.onError(json, context);
				}
				return "";
			}
			return json.optString("content", "");
		} catch (Exception e) {
			Logger.error("BaseLoginTask", "unreadable answer: ", answer);
			return "";
		}
	}

	private void saveAccount(String content) {
		try {
			JSONObject answer = new JSONObject(content);
			JSONObject user = answer.optJSONObject("user");
			// The account is saved only for errno 0 with a user object. Missing user fields are
			// saved as "".
			if (answer.optInt("errno", -1) == 0 && user != null) {
				AccountInfo.saveLogin(context, user.optString("qid"), user.optString("username"), user.optString("q"),
						user.optString("t"), user.optString("type"));
			}
		} catch (Exception e) {
			Logger.debug("BaseLoginTask", "no account in the answer");
		}
	}
}
