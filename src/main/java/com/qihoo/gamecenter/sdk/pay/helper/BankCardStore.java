package com.qihoo.gamecenter.sdk.pay.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.model.BankCard;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult.PayResult;

import java.util.ArrayList;

/**
 * The user's bank cards known to the pay screens, and the query of an order's result after a
 * payment: type 0 paid, 1 failed, 2 not known yet (paying), -1 no answer.
 */
public class BankCardStore {
	/**
	 * There is one list for the whole process, and getCards returns it as it is. A change through
	 * getCards is seen by every screen.
	 */
	private static final ArrayList<BankCard> cards = new ArrayList<BankCard>();
	/**
	 * Changed and read only through these static accessors.
	 */
	private static boolean dirty;

	public static ArrayList<BankCard> getCards() {
		return cards;
	}

	public static void clear() {
		cards.clear();
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void setDirty(boolean value) {
		dirty = value;
	}

	public static void setNeedRefresh(boolean value) {
		setDirty(value);
	}

	/** The pay result; an implementation takes either name. */
	public interface QueryCallback {
		/**
		 * onResult forwards to onQueryResult, so an implementation overrides either one. If it
		 * overrides neither, results are dropped.
		 */
		default void onResult(int type, String msg, PayResult result) {
			onQueryResult(type, msg, result);
		}

		default void onQueryResult(int type, String msg, PayResult result) {
		}
	}

	public interface PayResultCallback extends QueryCallback {
	}

	/** userKey names the asking user; the request carries the logged-in user's identity. */
	public static void queryPayResult(Context context, String userKey, String orderId, String token, final QueryCallback callback) {
		new PayOrderResult(context, new HttpCallback<PayResult>() {
			@Override
			public void onResult(int code, String message, PayResult result) {
				int type = -1;
				String msg = message;
				if (code == 0 && result != null) {
					msg = result.getErrorMessage();
					// Only a code 0 answer with a result is classified: errorCode 0 means paid, 22
					// means failed, and any other value means still paying. Otherwise the type
					// stays -1 and the message is the task's.
					type = result.getErrorCode() == 0 ? 0 : result.getErrorCode() == 22 ? 1 : 2;
				}
				callback.onResult(type, msg, result);
			}
		}).execute(orderId, token, "1");
	}

	public static void queryOrder(Context context, String userKey, String orderId, String token, QueryCallback callback) {
		queryPayResult(context, userKey, orderId, token, callback);
	}

	public static void queryBankCard(Context context, String userKey, String orderId, String token, QueryCallback callback) {
		queryPayResult(context, userKey, orderId, token, callback);
	}
}
