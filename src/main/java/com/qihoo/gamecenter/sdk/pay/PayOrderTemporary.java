package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;

/**
 * The game's order kept while the user recharges coins to pay it (function code 1029): the pay
 * intent saved before the recharge starts, dropped when the order is paid or given up.
 */
public enum PayOrderTemporary {
	INSTANCE;

	/**
	 * Another name for INSTANCE.
	 */
	public static final PayOrderTemporary instance = INSTANCE;

	private Intent order;

	/** The saved order's pay intent, or null when none is saved. */
	public Intent getOrder() {
		return order;
	}

	public void clear() {
		order = null;
	}

	/**
	 * release is clear under another name.
	 */
	public void release() {
		clear();
	}

	/** Saves a copy of the pay intent on commit. */
	public static class Editor {
		private final Intent intent;

		public Editor(Intent intent) {
			this.intent = intent;
		}

		public void commit() {
			// The saved order is a copy, so later changes to the caller's intent don't reach it.
			INSTANCE.order = new Intent(intent);
		}
	}

	public static class Builder extends Editor {
		public Builder(Intent intent) {
			super(intent);
		}
	}
}
