package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/** A coupon of the user: its id, its amount and the smallest order amount it applies to (fen). */
public class Coupon {
	private String id;
	private String amount;
	private String limit;
	private String name;
	private String expireTime;
	/**
	 * Set by the coupon picker; it is never read from the JSON.
	 */
	private boolean checked;

	/**
	 * optString turns a missing key into "", never null; amount and limit stay the server's fen
	 * strings.
	 */
	public static Coupon fromJson(JSONObject json) {
		Coupon coupon = new Coupon();
		coupon.id = json.optString("id");
		coupon.amount = json.optString("amount");
		coupon.limit = json.optString("limit");
		coupon.name = json.optString("name");
		coupon.expireTime = json.optString("expire_time");
		return coupon;
	}

	public String getId() {
		return id;
	}

	public String getCouponId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public String getCouponAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getLimit() {
		return limit;
	}

	public String getCouponLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getName() {
		return name;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** The same coupon: the same id (the coupon lists look a chosen one up by it). */
	@Override
	public boolean equals(Object o) {
		// Only ids are compared: amount, name and the checked state play no part.
		return o instanceof Coupon && id != null && id.equals(((Coupon) o).id);
	}

	@Override
	public int hashCode() {
		// Hashed by id alone, to agree with equals.
		return id == null ? 0 : id.hashCode();
	}
}
