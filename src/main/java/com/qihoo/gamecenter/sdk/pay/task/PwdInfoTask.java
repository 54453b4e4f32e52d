package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the user's pay password settings: execute(user id, access token, known state). The
 * limit is in fen: above it the password is asked for, when the limit is on.
 */
public class PwdInfoTask extends PayHttpTask<PwdInfoTask.PwdInfo> {
	public PwdInfoTask(Context context, HttpCallback<PwdInfo> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.PWD_INFO;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// qid and access_token override the account's values; null arguments keep them. A null
		// state is not sent.
		return params("qid", at(params, 0), "access_token", at(params, 1), "pwd_state", at(params, 2));
	}

	@Override
	protected PwdInfo parseJson(JSONObject content) {
		return new PwdInfo(content);
	}

	public static class PwdInfo {
		private final JSONObject json;

		PwdInfo(JSONObject json) {
			this.json = json;
		}

		public boolean isSuccess() {
			// -1 when absent, so a missing errno is not success.
			return json.optInt("errno", -1) == 0;
		}

		public long getLimit() {
			// 0 when absent.
			return json.optLong("limit");
		}

		public boolean isLimitSwitchOn() {
			return json.optInt("limit_switch") == 1;
		}

		public boolean isPwdSet() {
			return json.optInt("pwd_set") == 1;
		}

		public long[] getLimitOptions() {
			// Empty, never null, when the answer has no options. A non-numeric entry reads as 0.
			JSONArray array = json.optJSONArray("limit_options");
			long[] options = new long[array == null ? 0 : array.length()];
			for (int i = 0; i < options.length; i++) {
				options[i] = array.optLong(i);
			}
			return options;
		}
	}
}
