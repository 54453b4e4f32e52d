package com.qihoo.gamecenter.sdk.suspend.ads;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.suspend.ads.model.AdListResponse;

import org.json.JSONObject;

/** Asks the ads server for the ads of a game (its package) and user: load(package, user name). */
public class AdLoader extends AsyncTask<String, Void, AdListResponse> {
	public static final String ADS_URL = "https://ads.float.example/list";
	private final Context context;
	private final AdCallback callback;

	public AdLoader(Context context, AdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void load(String packageName, String userName) {
		execute(packageName, userName);
	}

	@Override
	protected AdListResponse doInBackground(String... params) {
		String url = Uri.parse(ADS_URL).buildUpon().appendQueryParameter("pkg", params[0])
				.appendQueryParameter("user", params[1] == null ? "" : params[1]).build().toString();
		JSONObject answer = JsonUtil.parseJsonObject(HttpServerAgentImpl.getInstance(context).get(url));
		JSONObject content = answer == null ? null : answer.optJSONObject("content");
		return content == null ? null : new AdListResponse(content);
	}

	@Override
	protected void onPostExecute(AdListResponse response) {
		callback.onResult(response);
	}
}
