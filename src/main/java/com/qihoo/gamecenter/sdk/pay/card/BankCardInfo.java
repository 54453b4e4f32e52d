package com.qihoo.gamecenter.sdk.pay.card;

import org.json.JSONObject;

/** A bound bank card the quick-pay panel pays with, as the pay server gives it. */
public class BankCardInfo {
	private final JSONObject json;

	public BankCardInfo(JSONObject json) {
		this.json = json;
	}

	public String getCardId() {
		return json.optString("card_id");
	}

	public String getTailNumber() {
		return json.optString("tail_number");
	}

	public String getBindId() {
		return json.optString("bind_id");
	}

	public String getCardTypeCode() {
		return json.optString("card_type");
	}

	public String getBankCode() {
		return json.optString("bank_code");
	}

	public String getBankName() {
		return json.optString("bank_name");
	}

	public String getCardTypeName() {
		return json.optString("card_type_name");
	}
}
