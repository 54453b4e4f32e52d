package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;

import java.util.Map;

import org.json.JSONObject;

/** Asks for an order by its URL (PayIntentUtil.buildOrderUrl): execute(url); the callback gets the server's JSON. */
public class OrderRequestTask extends PayHttpTask<JSONObject> {
	/**
	 * The callback goes through the base's second constructor, so it is answered with onResponse.
	 */
	public OrderRequestTask(Context context, HttpCallback<JSONObject> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return params[0];
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// The base fetch would fail iterating a null map; this class's fetch never calls
		// getParams.
		return null;
	}

	/**
	 * A plain GET of the URL passed to execute. The base's form post, with its identity fields, is
	 * skipped.
	 */
	@Override
	protected String fetch(String... params) {
		return HttpServerAgentImpl.getInstance(context).get(getUrl(params));
	}

	@Override
	protected JSONObject parseJson(JSONObject content) {
		return content;
	}
}
