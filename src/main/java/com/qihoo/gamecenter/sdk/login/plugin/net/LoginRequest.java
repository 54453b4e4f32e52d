package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.account.service.AccountService;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One login, through the SDK's servers or the account service, reporting once to its callback. A
 * silent request keeps its success until it is resumed with a callback (AccountAgent.doAuth).
 */
public abstract class LoginRequest {

	/** What a request asks of the agent that started it. */
	public interface RequestCallback {
		Context getContext();

		Intent getIntent();

		void setLoginPending(boolean pending);

		void setLoginFailed(boolean failed);

		void setLoginCancelled(boolean cancelled);

		void reset();

		AccountService getAccountService();

		void setAccountService(AccountService service);

		void startLogin(LoginCallback callback, LoginParams params, boolean forceSdk, boolean retry, boolean show);
	}

	final long id;
	LoginParams params;
	LoginCallback loginCallback;
	RequestCallback requestCallback;
	private boolean silent;
	/**
	 * Set only by onSuccess. resume replays it to the new callback.
	 */
	private JSONObject success;

	public LoginRequest(long id, LoginParams params, LoginCallback callback) {
		this.id = id;
		this.params = params;
		this.loginCallback = callback;
	}

	public abstract void doLogin(boolean retry, boolean show);

	protected abstract void reset();

	public void setRequestCallback(RequestCallback callback) {
		requestCallback = callback;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Hands the request's outcome to another callback: at once when it has succeeded already. */
	public void resume(LoginCallback callback) {
		// The callback is swapped even before an answer. A failure that came before resume is not
		// kept, so resume then reports nothing.
		loginCallback = callback;
		if (success != null) {
			callback.onResult(success);
		}
	}

	void onSuccess(JSONObject result) {
		success = result;
		// requestCallback must be set before any answer. Only success clears the pending flag.
		requestCallback.setLoginPending(false);
		// A silent request tells no one of its success until resume.
		if (!silent && loginCallback != null) {
			loginCallback.onResult(result);
		}
	}

	void onFailure(JSONObject result) {
		// Failures reach the callback even when the request is silent.
		if (loginCallback != null) {
			loginCallback.onResult(result);
		}
	}

	/** The answer of a login that got no readable answer from its server. */
	JSONObject buildFailResult(boolean network) {
		JSONObject result = new JSONObject();
		try {
			// The answer is {"errno":-1,"errmsg":""} whatever network says.
			result.put("errno", -1);
			result.put("errmsg", "");
		} catch (JSONException e) {
		}
		return result;
	}

	/** A login that gave an access token ({"errno":0,"data":{"access_token":..}}): the account holds it. */
	void handleTokenResult(JSONObject result) {
		JSONObject data = result.optJSONObject("data");
		// No data or no token leaves the stored token unchanged, yet the login still counts as a
		// success.
		String token = data != null ? data.optString("access_token", "") : "";
		if (!TextUtils.isEmpty(token)) {
			AccountInfo.saveToken(token);
		}
		onSuccess(result);
	}

	/** The HTTP layer's error, shown when the flag asks it. */
	void showErrorToast(Context context, int code, String message, boolean show) {
		// Only a non-empty message is shown, and only when show is set. code doesn't choose.
		if (show && !TextUtils.isEmpty(message)) {
			ToastUtil.show(context, message);
		}
	}
}
