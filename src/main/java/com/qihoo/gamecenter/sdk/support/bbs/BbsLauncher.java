package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;

/** Opens a page, the forum by default, in the SDK's web page (function code 2049). */
public class BbsLauncher {
	/**
	 * Extras the caller put in the intent go along; from tells the page where it was opened
	 * (page_from).
	 */
	public static void launch(Context context, Intent intent, String url, String from) {
		// These extras overwrite any the caller put under the same keys.
		intent.putExtra("function_code", 2049);
		intent.putExtra("page_url", url);
		intent.putExtra("page_from", from);
		// True when the calling screen is landscape at the moment of launch.
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Starting from a context that is not an activity needs a new task, or startActivity
		// throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The component is named explicitly in the app's own package, so the host app's manifest
		// must declare the container.
		intent.setComponent(new ComponentName(context.getPackageName(),
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
		context.startActivity(intent);
	}

	/** Opens the forum, then runs onStarted. */
	public static void launch(Activity activity, Runnable onStarted) {
		// A null from tells the page nothing of where it was opened. onStarted runs once
		// startActivity returns, not when the page appears.
		launch(activity, new Intent(), PageUrlProvider.getBbsUrl(activity), null);
		if (onStarted != null) {
			onStarted.run();
		}
	}

	/** The forum page with the query a link asked for. */
	public static String buildForumUrl(Activity activity, String forumUrl, String query) {
		if (TextUtils.isEmpty(query)) {
			return forumUrl;
		}
		// For example, "a/b" with "x=1" gives "a/b?x=1", and "a/b?t=2" gives "a/b?t=2&x=1".
		return forumUrl + (forumUrl.indexOf('?') == -1 ? "?" : "&") + query;
	}
}
