package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * What customer service keeps on the device: the last FAQ answer by key, a thread's unsent draft,
 * and the address of a thread's replies on the feedback server.
 */
public class FaqCache {
	/**
	 * All keys live in a preferences file of their own, apart from the SDK's other settings.
	 */
	private static final String FILE = "qh_cservice";

	public static void save(Context context, int key, String value) {
		PrefUtil.putString(context, "faq_" + key, value, FILE);
	}

	public static String load(Context context, int key) {
		// Returns an empty string when nothing was saved.
		return PrefUtil.getString(context, "faq_" + key, "", FILE);
	}

	public static String getDraft(Context context, int topicId) {
		return PrefUtil.getString(context, "draft_" + topicId, "", FILE);
	}

	public static void saveDraft(Context context, int topicId, String draft) {
		PrefUtil.putString(context, "draft_" + topicId, draft, FILE);
	}

	public static void clearDraft(Context context, int topicId) {
		// The key is removed, so getDraft returns an empty string again.
		PrefUtil.remove(context, "draft_" + topicId, FILE);
	}

	/** The thread's replies after lastId (updated 1) or before it (updated 0; 0 = the latest). */
	public static String getRepliesUrl(Context context, int id, int lastId, int updated) {
		// Uri.Builder URL-encodes every value, and a missing user id is sent empty. For example,
		// id 5 with lastId 0 and updated 0 asks for thread 5's latest posts.
		return Uri.parse("https://api.example/feedback/replies.json").buildUpon()
				.appendQueryParameter("app_key", DisplayUtil.getAppKey(context))
				.appendQueryParameter("user_id", AccountInfo.getUserId() == null ? "" : AccountInfo.getUserId())
				.appendQueryParameter("tid", String.valueOf(id))
				.appendQueryParameter("last_id", String.valueOf(lastId))
				.appendQueryParameter("updated", String.valueOf(updated)).toString();
	}
}
