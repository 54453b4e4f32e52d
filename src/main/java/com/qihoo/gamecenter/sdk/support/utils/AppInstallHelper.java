package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbevan.update.UpdateUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** Gets an app onto the device for a web page: through the app store, else a browser's download. */
public class AppInstallHelper {
	private static final String TAG = "AppInstallHelper";

	public static boolean isAppStoreInstalled(Context context) {
		return DisplayUtil.isAppInstalled(context, "com.qihoo.appstore");
	}

	/** Opens the package's page in the app store, downloading at once with autoDown; true when the store took it. */
	public static boolean tryInstallFromAppStore(Context context, String pkg, boolean autoDown) {
		int result = UpdateUtils.startAppStore(context, pkg, autoDown);
		SupportLog.info(TAG, "app store for ", pkg, ": ", result);
		// Only 0 counts as the store taking it. Other codes are logged and give false.
		return result == 0;
	}

	public static boolean isBrowserAvailable(Context context, String url) {
		// An empty URL is false without parsing. Otherwise it is true only when some app can view
		// the URL.
		return !TextUtils.isEmpty(url) && null != browse(url).resolveActivity(context.getPackageManager());
	}

	public static boolean openInBrowser(Context context, String url) {
		try {
			// A new task, since the context need not be an Activity. Any failure gives false
			// instead of throwing.
			context.startActivity(browse(url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (Exception e) {
			SupportLog.error(TAG, "no browser for ", url, e);
			return false;
		}
	}

	private static Intent browse(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
