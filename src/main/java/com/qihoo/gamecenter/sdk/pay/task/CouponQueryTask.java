package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.Coupon;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's coupons, 20 a page: execute(user or app key, token or channel, type, status
 * (1 usable, 2 not yet, 3 used or expired), start).
 */
public class CouponQueryTask extends PayHttpTask<CouponQueryTask.CouponQueryResult> {
	public CouponQueryTask(Context context, HttpCallback<CouponQueryResult> callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.COUPON_LIST;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Arguments 0 and 1 are not read; the base fetch sends the identity. Null type, status or
		// start is not sent. count is the fixed page size of 20.
		return params("type", at(params, 2), "status", at(params, 3), "start", at(params, 4), "count", "20");
	}

	@Override
	protected CouponQueryResult parseJson(JSONObject content) {
		CouponQueryResult result = new CouponQueryResult();
		// With no coupons array the list is empty, never null.
		JSONArray array = content.optJSONArray("coupons");
		for (int i = 0; array != null && i < array.length(); i++) {
			result.coupons.add(Coupon.fromJson(array.optJSONObject(i)));
		}
		return result;
	}

	public static class CouponQueryResult {
		private final ArrayList<Coupon> coupons = new ArrayList<Coupon>();

		public ArrayList<Coupon> getCoupons() {
			return coupons;
		}
	}
}
