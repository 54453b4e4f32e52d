package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Orders a quick pay by bank card: execute(17 card fields: 0 bind id or card number, 1 tail number,
 * 2 security code, 3 expiry, 4 mobile, 5 amount, 9 holder, 10 id card, 12 card type, 13 coupon id,
 * 14 coupon amount, 15 coin amount, 16 pay token). The answer says which steps the payment needs.
 */
public class BankCardOrderTask extends PayHttpTask<BankCardOrderTask.Result> {
	/**
	 * The index into this array is the argument's position in execute. Reordering it sends values
	 * under the wrong names. Positions 6, 7, 8 and 11 are sent under these names when given.
	 * Arguments past the 17th are ignored.
	 */
	private static final String[] FIELDS = { "card", "tail_number", "cvv2", "valid_date", "mobile", "pay_amount",
			"field6", "field7", "field8", "holder_name", "id_card", "field11", "card_type", "coupon_id",
			"coupon_amount", "qihoo_amount", "pay_token" };

	private final boolean recharge;
	private final Intent intent;

	public BankCardOrderTask(Context context, boolean recharge, HttpCallback<Result> callback, Intent intent) {
		super(context, callback);
		this.recharge = recharge;
		this.intent = intent;
	}

	@Override
	protected String getUrl(String... params) {
		return PayUrls.BANK_ORDER;
	}

	@Override
	protected Map<String, String> getParams(String... params) {
		// The order fields come first. A given argument overrides a field of the same name; a null
		// one leaves it as is.
		Map<String, String> map = PayIntentUtil.buildOrderParams(context, intent, recharge);
		for (int i = 0; i < FIELDS.length; i++) {
			if (at(params, i) != null) {
				map.put(FIELDS[i], params[i]);
			}
		}
		return map;
	}

	@Override
	protected Result parseJson(JSONObject content) {
		return new Result(content);
	}

	public static class Result extends OrderAnswer {
		Result(JSONObject json) {
			super(json);
		}

		public boolean isPayPwdNeeded() {
			// Only the string "1" counts as true. Absent or any other value is false.
			return "1".equals(json.optString("pay_pwd"));
		}

		public boolean isSmsVerifyNeeded() {
			return "1".equals(json.optString("sms_verify"));
		}

		public boolean isConfirmNeeded() {
			return "1".equals(json.optString("confirm"));
		}

		public boolean hasSentSms() {
			return "1".equals(json.optString("has_send_sms"));
		}

		public int getSmsCodeLength() {
			// 0 when absent, as is getInterval.
			return json.optInt("smscodelen");
		}

		public String getChannelType() {
			return json.optString("channel_type");
		}

		public int getInterval() {
			return json.optInt("interval");
		}
	}
}
