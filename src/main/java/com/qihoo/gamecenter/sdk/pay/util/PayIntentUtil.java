package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;

import java.util.LinkedHashMap;
import java.util.Map;

/** The pay intent's requests and results: the order it asks for, the pages it opens, the game's JSON. */
public class PayIntentUtil {
	/**
	 * The activity is set by name, so a rename of that class isn't caught when compiling.
	 */
	private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

	/**
	 * The game's result: error_code 0 paid, 1 failed, -1 cancelled by the user, -2 submitted (its
	 * result not known yet), 4010201 access token expired, 4009911 QT expired.
	 */
	public static String buildResult(int code) {
		String msg;
		switch (code) {
		case 0:
			msg = "支付成功";
			break;
		case -1:
			msg = "用户取消";
			break;
		case -2:
			msg = "支付进行中";
			break;
		case 4010201:
		case 4009911:
			msg = "登录过期";
			break;
		// Any other code, 1 included, reads as failed. 4010201 and 4009911 share one message.
		default:
			msg = "支付失败";
			break;
		}
		return JsonUtil.toJsonString(code, msg, null);
	}

	public static String buildCallbackResult(int code) {
		return buildResult(code);
	}

	public static String toCallbackResult(int code) {
		return buildResult(code);
	}

	/** The order of the pay intent as the pay server takes it, with the user's identity. */
	public static Map<String, String> buildOrderParams(Context context, Intent intent, boolean recharge) {
		// Insertion order is kept, so the query lists the keys below first, then the fixed ones.
		Map<String, String> params = new LinkedHashMap<String, String>();
		String[] keys = { "amount", "product_id", "product_name", "notify_uri", "app_name", "app_user_name",
				"app_user_id", "app_ext_1", "app_ext_2", "app_order_id", "rate", "token_id", "bank_code",
				"pay_amount", "coupon_id", "coupon_amount", "qihoo_amount", "pay_token" };
		for (String key : keys) {
			String value = intent.getStringExtra(key);
			// Missing extras are left out rather than sent empty.
			if (value != null) {
				params.put(key, value);
			}
		}
		// This is always sent, as "true" or "false", and is false when the intent lacks it.
		params.put("use_qihoobi", String.valueOf(intent.getBooleanExtra("use_qihoobi", false)));
		params.put("is_recharge", recharge ? "1" : "0");
		// An access token in the intent wins over the logged-in account's.
		params.put("access_token", intent.getStringExtra("access_token") == null ? AccountInfo.getAccessToken()
				: intent.getStringExtra("access_token"));
		params.put("qid", AccountInfo.getQid());
		params.put("app_key", DisplayUtil.getAppKey(context));
		params.put("channel", DisplayUtil.getChannel(context));
		return params;
	}

	private static String query(Map<String, String> params) {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue());
		}
		// The query is encoded, so an & or = inside a value can't split a pair.
		return builder.build().getEncodedQuery();
	}

	/** The order a pay app's channel (Alipay, WeChat) asks the pay server to sign, as a query. */
	public static String buildAppPayParams(Context context, Intent intent, boolean recharge) {
		return query(buildOrderParams(context, intent, recharge));
	}

	/** The order the web pay page takes, as a query. */
	public static String buildWebPayParams(Context context, Intent intent, boolean recharge) {
		return query(buildOrderParams(context, intent, recharge));
	}

	/** The order request of the pay intent (the QR pay asks it by GET). */
	public static String buildOrderUrl(Context context, Intent intent, boolean recharge) {
		return PayUrls.CREATE_ORDER + "?" + query(buildOrderParams(context, intent, recharge));
	}

	public static Intent containerIntent(Activity activity, Intent payIntent, int functionCode) {
		// The pay intent is copied, so its extras go along and the pay intent itself is left
		// unchanged.
		Intent intent = new Intent(payIntent);
		intent.setClassName(activity, CONTAINER);
		// This replaces any function_code the pay intent carried.
		intent.putExtra("function_code", functionCode);
		return intent;
	}

	/** The coupon picker (1032), whose choice comes back to request 108. */
	public static void openCouponPage(Activity activity, Intent payIntent) {
		activity.startActivityForResult(containerIntent(activity, payIntent, 1032), 108);
	}

	/** The account settings (1028) at the menu item the key names. */
	public static void openMenuPage(Activity activity, Intent payIntent, String key) {
		activity.startActivity(containerIntent(activity, payIntent, 1028).putExtra("checked_menu", key));
	}

	public static void openPage(Activity activity, Intent payIntent, String key) {
		openMenuPage(activity, payIntent, key);
	}

	/** The customer service's web page (2049) at its tab ("0" questions, "2" the user's messages). */
	public static void openCustomerService(Activity activity, Intent payIntent, String tab) {
		activity.startActivity(containerIntent(activity, payIntent, 2049).putExtra("tab", tab));
	}

	public static void openService(Activity activity, Intent payIntent, String tab) {
		openCustomerService(activity, payIntent, tab);
	}

	/** Hands the pay state to the page that opened the pay (its result). */
	public static void sendResult(Activity activity, Intent payIntent, String state) {
		// Only pay_state goes back; none of the pay intent's extras do.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("pay_state", state));
	}
}
