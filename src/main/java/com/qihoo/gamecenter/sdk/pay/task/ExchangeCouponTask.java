package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.Coupon;

import java.util.Map;

import org.json.JSONObject;

/** Exchanges a coupon code for a coupon: execute(app key, channel, code). The message is "ok" on success. */
public class ExchangeCouponTask extends PayHttpTask<ExchangeCouponTask.ExchangeCouponResult> {
	/**
	 * payMode is not read.
	 */
	public ExchangeCouponTask(Context context, HttpCallback<ExchangeCouponResult> callback, boolean payMode) {
		super(context, callback);
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.COUPON_EXCHANGE;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// Only the third argument is read; the base fetch sends app key and channel.
		return params("code", at(params, 2));
	}

	@Override
	protected ExchangeCouponResult parseJson(JSONObject content) {
		JSONObject coupon = content.optJSONObject("coupon");
		// The coupon is null when the answer has none. The message is "" when absent.
		return new ExchangeCouponResult(coupon == null ? null : Coupon.fromJson(coupon), content.optString("message"));
	}

	public static class ExchangeCouponResult {
		private final Coupon coupon;
		private final String message;

		ExchangeCouponResult(Coupon coupon, String message) {
			this.coupon = coupon;
			this.message = message;
		}

		public Coupon getCoupon() {
			return coupon;
		}

		public String getMessage() {
			return message;
		}
	}
}
