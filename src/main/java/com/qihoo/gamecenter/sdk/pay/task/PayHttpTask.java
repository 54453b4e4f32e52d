package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A request to the pay server, posted as a form through the SDK's HTTP layer
 * ({@link HttpServerAgentImpl}) with the user's identity (qid, access token, app key, channel). The
 * callback gets the layer's error code (0 when the server answered), its message and the answer
 * read, or null.
 */
public abstract class PayHttpTask<T> extends AsyncTask<String, Void, T> {
	protected final Context context;
	private HttpCallback<T> callback;
	private com.qihoo.gamecenter.sdk.common.http.HttpCallback<T> responseCallback;
	/**
	 * These stay at -1 and "" when the HTTP layer's answer cannot be parsed. The callback then
	 * gets those with a null result.
	 */
	private int code = -1;
	private String message = "";

	/**
	 * Each constructor sets one of the two callbacks. deliver calls whichever is set.
	 */
	protected PayHttpTask(Context context, HttpCallback<T> callback) {
		this.context = context;
		this.callback = callback;
	}

	protected PayHttpTask(Context context, com.qihoo.gamecenter.sdk.common.http.HttpCallback<T> callback) {
		this.context = context;
		this.responseCallback = callback;
	}

	protected abstract String getUrl(String... params);

	/** The request's own parameters; the identity is sent where they don't give it. */
	protected abstract Map<String, String> getParams(String... params);

	protected abstract T parseJson(JSONObject content);

	/** The HTTP layer's answer: {"error_code":..,"error_msg":..,"content":<the server's JSON>}. */
	protected String fetch(String... params) {
		// Insertion order keeps the identity fields first. A request value for the same key
		// replaces the identity value but keeps its position. For example, a qid argument
		// overrides the account's qid.
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("qid", AccountInfo.getQid());
		all.put("access_token", AccountInfo.getAccessToken());
		all.put("app_key", DisplayUtil.getAppKey(context));
		all.put("channel", DisplayUtil.getChannel(context));
		for (Map.Entry<String, String> e : getParams(params).entrySet()) {
			// A null request value is skipped, so the identity value under that key survives.
			if (e.getValue() != null) {
				all.put(e.getKey(), e.getValue());
			}
		}
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : all.entrySet()) {
			// An identity value that is null is posted as an empty string.
			form.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue()));
		}
		return HttpServerAgentImpl.getInstance(context).post(form, getUrl(params));
	}

	@Override
	protected T doInBackground(String... params) {
		JSONObject answer = JsonUtil.parseJsonObject(fetch(params));
		if (answer == null) {
			return null;
		}
		code = answer.optInt("error_code", -1);
		message = answer.optString("error_msg");
		JSONObject content = answer.optJSONObject("content");
		return code == 0 && content != null ? parseJson(content) : null;
	}

	@Override
	protected void onPostExecute(T result) {
		// Runs on the main thread, and the callback is called on failure too.
		deliver(code, message, result);
	}

	protected void deliver(int code, String message, T result) {
		if (callback != null) {
			callback.onResult(code, message, result);
		}
		if (responseCallback != null) {
			responseCallback.onResponse(code, message, result);
		}
	}

	protected static Map<String, String> params(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs are read two at a time, and a trailing key without a value is dropped. For
		// example, params("a", "1", "b") gives {a=1}.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	protected static String at(String[] params, int index) {
		// Null when there are no arguments or the index is past the end.
		return params != null && index < params.length ? params[index] : null;
	}

	/** An order's answer: error_code 0 when it went through, the order id and the server's message. */
	public static class OrderAnswer {
		protected final JSONObject json;

		OrderAnswer(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			return getErrorCode() == 0;
		}

		public int getErrorCode() {
			// -1 when absent, so a missing code is never success.
			return json.optInt("error_code", -1);
		}

		public String getOrderId() {
			return json.optString("order_id");
		}

		public String getMessage() {
			return json.optString("error_msg");
		}
	}
}
