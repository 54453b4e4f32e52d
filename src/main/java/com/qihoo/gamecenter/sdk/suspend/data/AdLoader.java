package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.base.request.RequestTask;
import com.qihoo.gamecenter.sdk.suspend.base.request.ResultData;
import com.qihoo.gamecenter.sdk.suspend.base.request.TaskListener;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdListResponse;

import java.util.HashMap;
import java.util.Map;

/** Asks the server for the personal centre of a game's user: the profile, the grid and the list of items. */
public class AdLoader {
	private final Context context;
	private final AdCallback callback;
	/**
	 * Only the latest request is kept, so cancel reaches the last load alone.
	 */
	private RequestTask task;

	public AdLoader(Context context, AdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void load(String packageName, String userName) {
		Map params = new HashMap();
		params.put("pkg", packageName);
		// A null user is sent as "".
		params.put("user", userName == null ? "" : userName);
		params.put("qid", AccountInfo.getQid());
		params.put("access_token", AccountInfo.getAccessToken());
		// "personal_info" must be a name HttpRequester knows, or no request goes out.
		task = new RequestTask(context, "personal_info", new TaskListener() {
			public Map prepareParams(Map params) {
				return params;
			}

			public Map prepareSecondParams(Map params) {
				return params;
			}

			public void onStart() {
			}

			public void onResult(ResultData resultData) {
				// Null only when there is no answer or no JSON. An answer with an error errno
				// still arrives as a response.
				callback.onLoaded(resultData == null || resultData.json == null ? null : new AdListResponse(resultData.json));
			}
		}, null, false);
		task.execute(params);
	}

	/** Drops the answer of the request under way, if any. */
	public void cancel(boolean mayInterruptIfRunning) {
		// Does nothing before the first load.
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}
}
