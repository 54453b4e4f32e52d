package com.qihoo.gamecenter.sdk.common.stats;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;

/**
 * The SDK's saved settings that the stats and the login pages share: the user's agreement and
 * user-experience choices, the last pay amount, and the prefix of the play-time report keys.
 */
public class SdkPrefs {
	/**
	 * Held in memory only, never saved: it is "" again after the process restarts.
	 */
	private static String cachedQid = "";

	public static String getCachedQid() {
		return cachedQid;
	}

	public static void setCachedQid(String qid) {
		cachedQid = qid;
	}

	/** Whether the user accepted the user agreement; not until they tick it. */
	public static boolean isUserAgreed(Context context) {
		return PrefUtil.getBoolean(context, "sdk_user_agreed", false);
	}

	public static void setUserAgreement(Context context, boolean agreed) {
		PrefUtil.putBoolean(context, "sdk_user_agreed", agreed);
	}

	/** Whether the user joined the user-experience programme; not until they tick it. */
	public static boolean isUserExperienceJoined(Context context) {
		return PrefUtil.getBoolean(context, "sdk_user_experience_joined", false);
	}

	public static void setUserExperienceJoined(Context context, boolean joined) {
		PrefUtil.putBoolean(context, "sdk_user_experience_joined", joined);
	}

	public static void savePayAmount(Context context, long amount) {
		// The amount is kept until the next save, so getPayStats reports the amount of the last
		// payment started.
		PrefUtil.putLong(context, "sdk_last_pay_amount", amount);
	}

	public static void saveLastPayAmount(Context context, long amount) {
		// Same as savePayAmount.
		savePayAmount(context, amount);
	}

	/** The parameters of a successful payment: its amount, as saved when it started. */
	public static HashMap getPayStats(Context context) {
		// Reports 0 when no amount was ever saved.
		return StatReporter.pairParams("PayAmount", String.valueOf(PrefUtil.getLong(context, "sdk_last_pay_amount", 0L)));
	}

	public static HashMap successParams(Context context) {
		// Same as getPayStats.
		return getPayStats(context);
	}

	/** The parameters of a failed payment: its reason. */
	public static HashMap failParams(String reason) {
		return StatReporter.reasonParams(reason);
	}

	public static HashMap buildReasonMap(String reason) {
		// Same as failParams.
		return failParams(reason);
	}

	public static HashMap buildStatParam(String reason) {
		// Same as failParams.
		return failParams(reason);
	}
}
