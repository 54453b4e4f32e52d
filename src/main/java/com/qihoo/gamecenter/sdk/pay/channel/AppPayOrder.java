package com.qihoo.gamecenter.sdk.pay.channel;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pay server's order for a pay app's channel, from the order query PayIntentUtil builds: its
 * answer (error_code 0 with order_id and what the channel's app takes), or null.
 */
public class AppPayOrder extends PayHttpTask<JSONObject> {
	private final String query;

	public AppPayOrder(Context context, String query, HttpCallback<JSONObject> callback) {
		super(context, callback);
		this.query = query;
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.CREATE_ORDER;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Uri uri = Uri.parse("?" + query);
		for (String name : uri.getQueryParameterNames()) {
			map.put(name, uri.getQueryParameter(name));
		}
		return map;
	}

	@Override
	protected JSONObject parseJson(JSONObject content) {
		return content.optInt("error_code", -1) == 0 ? content : null;
	}
}
