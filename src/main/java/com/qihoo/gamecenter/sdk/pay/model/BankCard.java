package com.qihoo.gamecenter.sdk.pay.model;

import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;

import org.json.JSONObject;

/**
 * A bank card of the user for quick pay: bound (it has a bind id) or just entered. A bound one is the
 * card the quick-pay panel pays with.
 */
public class BankCard extends BankCardInfo {
	private String bankId;
	private String bankName;
	private String bindId;
	private String cardTypeName;
	private String holderName;
	private String idCard;
	private String mobile;
	private String tailNumber;

	/**
	 * Private, so only fromJson builds a card and every field comes from the same JSON.
	 */
	private BankCard(JSONObject json) {
		super(json);
	}

	public static BankCard fromJson(JSONObject json) {
		BankCard card = new BankCard(json);
		// optString gives "" for a missing key, so no field of a parsed card is null.
		card.bankId = json.optString("bank_code");
		card.bankName = json.optString("bank_name");
		card.bindId = json.optString("bind_id");
		card.cardTypeName = json.optString("card_type_name");
		card.holderName = json.optString("holder_name");
		card.idCard = json.optString("id_card");
		card.mobile = json.optString("mobile");
		card.tailNumber = json.optString("tail_number");
		return card;
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBindId() {
		return bindId;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public String getHolderName() {
		return holderName;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTailNumber() {
		return tailNumber;
	}

	public boolean isBound() {
		// A missing bind_id parses to "", so the card counts as not bound.
		return bindId != null && bindId.length() > 0;
	}
}
