package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Counts the user's coupons: execute(qid and token, or app key and channel). The wallet reads the
 * usable count, the coupon page the count of each status and whether exchanging is open (flag 1).
 */
public class CouponCountTask extends PayHttpTask<CouponCountTask.CouponCountResult> {
	public CouponCountTask(Context context, HttpCallback<CouponCountResult> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.COUPON_COUNT;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// No arguments are read. What identifies the user is the qid, token, app key and channel
		// the base fetch adds.
		return params();
	}

	@Override
	protected CouponCountResult parseJson(JSONObject content) {
		return new CouponCountResult(content);
	}

	public static class CouponCountResult {
		private final JSONObject json;

		CouponCountResult(JSONObject json) {
			this.json = json;
		}

		public int getErrorCode() {
			return json.optInt("errno", -1);
		}

		public int getResultCode() {
			return getErrorCode();
		}

		public String getCount() {
			return getUsingCount();
		}

		/**
		 * Counts are strings, "0" when absent.
		 */
		public String getUsingCount() {
			return json.optString("using", "0");
		}

		public String getFutureCount() {
			return json.optString("future", "0");
		}

		public String getHistoryCount() {
			return json.optString("history", "0");
		}

		public String getFlag() {
			// "1" when exchanging is open, "0" when the field is absent.
			return json.optString("flag", "0");
		}
	}
}
