package com.qihoo.gamecenter.sdk.support.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web pages the SDK opens: the customer-service (kefu) and forum (bbs) pages of the init
 * config, which GameInitParser saved (an empty one when no config came yet), and the activity page
 * of the latest bulletin.
 */
public class PageUrlProvider {
	private static String kefuUrl;
	private static String bbsUrl;
	private static String pageUrl;

	/** Reads the saved pages; runs at the SDK start after the init config was parsed. */
	public static void init(Activity activity) {
		// load reads with the application context and keeps no reference to it.
		load(activity.getApplicationContext());
	}

	private static void load(Context context) {
		// the kefu page names the game by its app key
		kefuUrl = PrefUtil.getString(context, "kefu_url").replace("#appKey#", DisplayUtil.getAppKey(context));
		bbsUrl = PrefUtil.getString(context, "bbs_url");
	}

	public static String getKefuUrl(Context context) {
		// If init has not run, the pages are loaded on first use; load sets both pages at once.
		if (kefuUrl == null) {
			load(context);
		}
		return kefuUrl;
	}

	public static String getBbsUrl(Context context) {
		if (bbsUrl == null) {
			load(context);
		}
		return bbsUrl;
	}

	/** The page a web page opened without an address shows: the forum. */
	public static String getDefaultUrl(Context context) {
		return getBbsUrl(context);
	}

	/**
	 * The apps a page may open by their link scheme: the init config's deep_link list
	 * ([{"scheme":..,"package":..}], saved by GameInitParser), scheme to package.
	 */
	public static HashMap getSchemePackageMap(Activity activity) {
		HashMap map = new HashMap();
		try {
			// A missing or malformed list gives an empty map, not an error.
			JSONArray list = new JSONArray(PrefUtil.getString(activity, "deeplink_white_list"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				// Entries without a scheme are skipped, and a repeated scheme keeps its last
				// package.
				if (item != null && !TextUtils.isEmpty(item.optString("scheme"))) {
					map.put(item.optString("scheme"), item.optString("package"));
				}
			}
		} catch (Exception e) {
			// no list saved
		}
		return map;
	}

	public static boolean isServiceEnabled(Context context) {
		// Customer service counts as on only when the kefu page is non-empty.
		return !TextUtils.isEmpty(getKefuUrl(context));
	}

	/**
	 * The quit dialog's content, loaded at the SDK start (SupportModule): its type ("activity",
	 * "bbs", "share", "notice", "wukong" or "default"), its button's text and page, and its
	 * picture with the picture's page; adsSuccess once the picture is saved at getImagePath.
	 */
	private static String quitType = "default";
	private static String btnText;
	private static String btnJumpUrl;
	private static String imgUrl;
	private static String imgJumpUrl;
	private static String imagePath;
	private static boolean adsSuccess;

	/**
	 * All six values are replaced at once; pass null for any part the content lacks.
	 */
	public static void setQuitContent(String type, String text, String jumpUrl, String picUrl, String picJumpUrl, String path) {
		quitType = type;
		btnText = text;
		btnJumpUrl = jumpUrl;
		imgUrl = picUrl;
		imgJumpUrl = picJumpUrl;
		imagePath = path;
	}

	public static String getQuitContentType() {
		return quitType;
	}

	public static String getBtnText() {
		return btnText;
	}

	public static String getBtnJumpUrl() {
		return btnJumpUrl;
	}

	public static String getImgUrl() {
		return imgUrl;
	}

	public static String getImgJumpUrl() {
		return imgJumpUrl;
	}

	public static String getImagePath() {
		return imagePath;
	}

	public static void setGetAdsSuccess(boolean success) {
		adsSuccess = success;
	}

	public static boolean isGetAdsSuccess() {
		return adsSuccess;
	}

	/** The player quit after seeing the content: it isn't shown again until the next start loads one. */
	public static void onQuitConfirmed(Activity activity) {
		// Only the content is reset; adsSuccess keeps its value.
		setQuitContent("default", null, null, null, null, null);
	}

	/**
	 * The latest bulletin's activity page, null until one is set.
	 */
	public static void setPageUrl(String url) {
		pageUrl = url;
	}

	public static String getPageUrl() {
		return pageUrl;
	}
}
