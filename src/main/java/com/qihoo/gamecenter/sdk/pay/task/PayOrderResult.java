package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for an order's state: execute(orderId, accessToken, flag), flag "1" on the
 * last ask of a poll. errno 0 paid, 11 paying, 22 failed.
 */
public class PayOrderResult extends PayHttpTask<PayOrderResult.PayResult> {
	private Intent intent;

	public PayOrderResult(Context context, HttpCallback<PayResult> callback) {
		super(context, callback);
	}

	/**
	 * Call before execute, because getParams reads the intent in the background. Returns this so
	 * it can be chained.
	 */
	public PayOrderResult setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.ORDER_STATUS;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// These override the account's access token sent by the base. A null argument, such as a
		// flag not given, is not sent.
		Map<String, String> map = params("order_id", at(params, 0), "access_token", at(params, 1), "flag", at(params, 2));
		if (intent != null) {
			// Only with an intent set. A null extra is dropped.
			map.put("app_order_id", intent.getStringExtra("app_order_id"));
		}
		return map;
	}

	@Override
	protected PayResult parseJson(JSONObject content) {
		return new PayResult(content);
	}

	/** An order's state and what the success page shows of it (amounts in fen). */
	public static class PayResult {
		private final JSONObject json;

		PayResult(JSONObject json) {
			this.json = json;
		}

		public int getErrorCode() {
			// -1 when absent. uc_errno defaults to -1 too. status and the amounts default to 0.
			return json.optInt("errno", -1);
		}

		public String getErrorMessage() {
			return json.optString("errmsg");
		}

		/** The user centre's code: 0 when the user's login was good. */
		public int getServerCode() {
			return json.optInt("uc_errno", -1);
		}

		public int getStatus() {
			return json.optInt("status");
		}

		public String getOrderId() {
			return json.optString("order_id");
		}

		public int getAmount() {
			return json.optInt("amount");
		}

		public int getCouponAmount() {
			return json.optInt("coupon_amount");
		}

		public String getBalance() {
			return json.optString("balance");
		}

		public String getCouponFlag() {
			return json.optString("coupon_flag");
		}

		public String getShareFlag() {
			return json.optString("share_flag");
		}

		public String getCouponCount() {
			return json.optString("coupon_count");
		}

		public String getCouponValue() {
			return json.optString("coupon_value");
		}

		public String getCouponCode() {
			return json.optString("coupon_code");
		}

		public String getCouponName() {
			return json.optString("coupon_name");
		}

		public String getAdImageUrl() {
			return json.optString("ad_image_url");
		}

		public String getAdLinkUrl() {
			return json.optString("ad_link_url");
		}

		public int getRaffleType() {
			return json.optInt("raffle_type");
		}

		public String getRaffleUrl() {
			return json.optString("raffle_url");
		}

		public String getRaffleAdUrl() {
			return json.optString("raffle_ad_url");
		}

		public String getAddUpActivity() {
			return json.optString("add_up_activity");
		}

		public String getAddUpUrl() {
			return json.optString("add_up_url");
		}

		public String getRechargeReward() {
			return json.optString("recharge_reward");
		}

		public String getMessage() {
			return json.optString("message");
		}

		public String getErrorTip() {
			return json.optString("error_tip");
		}

		public String getTip() {
			return json.optString("tip");
		}

		public String getHelpText() {
			return json.optString("help_text");
		}

		@Override
		public String toString() {
			// The raw answer, in full.
			return json.toString();
		}
	}
}
