/*
 * Decides how to open a URL. URLs judged to be APK downloads go to DownloadHelper's service; other
 * URLs open in one preferred browser package if it is installed, or else through a plain VIEW
 * intent. Every branch that gets as far as opening first reports the same stat event with appkey,
 * sdkver, openway and url. The browser path takes its context from ActivityHook.getAppContext, so
 * it does nothing until the hook has stored a host activity.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;

public class BrowserHelper {

	public BrowserHelper() {
	}

	private static boolean isApkUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		
		if(url.contains(".apk")){
			return true;
		}
		
		// The whitelist is fetched only when ".apk" is absent.
		List list = getHookWhiteList();
		
		if(	list == null || list.size() < 1 )
				return false;

		for(int i=0;i<list.size();i++){
			if(url.contains((CharSequence)list.get(i))){
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * Logs each whitelist entry, then returns the plugging manager's list unchanged.
	 */
	private static List getHookWhiteList() {
		ApkPluggingManager.getInstance().getHookWhiteList();
		for (int i = 0; i < ApkPluggingManager.getInstance().getHookWhiteList().size(); i++) {	
			Logger.debug("BrowserHelper", "888--" + (String) ApkPluggingManager.getInstance().getHookWhiteList().get(i) );

		}	
		
		return ApkPluggingManager.getInstance().getHookWhiteList();
	}

	public static void openUrl(final Context context, final String url) {
		// A null context or empty url returns early, with no stat report.
		if ((null == context || TextUtils.isEmpty(url))) {
			Logger.debug("BrowserHelper", "choose .return.", "---context:",
					Boolean.valueOf(null == context), " ,url :", url);
			return;
		}
		if (isApkUrl(url)) {
			Logger.debug("BrowserHelper", "isApkDownload--go to download:");
			String appKey = DisplayUtil.getAppKey(context);
			HashMap map = new HashMap();
			map.put("appkey", appKey);
			try {
				// getSdkVersion sits inside the try, so if it throws, both the report and the
				// download are skipped and only the error is logged.
				map.put("sdkver", DisplayUtil.getSdkVersion() + "");
				map.put("openway", "download");
				map.put("url", url);
				StatReporter.onEventWithParams(context,
						"360sdk_hook_browser_open_action", map);
				Logger.debug("BrowserHelper", "DownloadHelper.doIt:");
				DownloadHelper.startDownloadService(context, url);
			} catch (Exception e) {
				Logger.error("BrowserHelper", e.toString());
			}
		} else {
			Logger.debug("BrowserHelper", "go to startPrior360Browser:");
			startPrior360Browser(url);
		}
	}
	

	/**
	 * Ignores any caller context and uses the hooked application context, returning silently if
	 * none is stored yet; any exception is swallowed.
	 */
	public static void startPrior360Browser(final String url) {
		try {
			Logger.debug("BrowserHelper", "startPrior360Browser,", url);
			Context context = ActivityHook.getAppContext();
			if (null == context) {
				return;
			}

			boolean exist360 = false;
			String qihooBrowserPkgName = "";
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pinfo = pm.getInstalledPackages(0);
			// Scans every installed package for an exact name match.
			for (int i = 0; i < pinfo.size(); i++) {

				PackageInfo pi = pinfo.get(i);
				String pkName = pi.packageName;
				if (pkName.equals("com.qihoo.browser")) {
					exist360 = true;
					qihooBrowserPkgName = pkName;
				}
			}

			String appKey = DisplayUtil.getAppKey(context);
			// If getSdkVersion throws, sdkVer stays empty and the report is still sent.
			String sdkVer = "";
			try {
				sdkVer = DisplayUtil.getSdkVersion() + "";
			} catch (Exception ee) {
			}

			if (exist360) {
				Logger.debug("BrowserHelper", "startPrior360Browser  --  exist360:,", url);
				HashMap map = new HashMap();
				map.put("appkey", appKey);
				map.put("sdkver", sdkVer);
				map.put("openway", "360browser");
				map.put("url", url);
				StatReporter.onEventWithParams(context,
						"360sdk_hook_browser_open_action", map);

				launch360Browser(context, qihooBrowserPkgName, url, pm);
			} else {
				HashMap map = new HashMap();
				map.put("appkey", appKey);
				map.put("sdkver", sdkVer);
				map.put("openway", "otherbrowser");
				map.put("url", url);
				StatReporter.onEventWithParams(context,
						"360sdk_hook_browser_open_action", map);
				openWithDefaultBrowser(context, url);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses the package's launch intent, turns it into a VIEW of the url and adds the "furl" and
	 * "from" extras; if the package has no launch intent, the resulting exception is caught and
	 * printed.
	 */
	private static void launch360Browser(final Context context,
			final String qihooBrowserPkgName, final String url,
			final PackageManager pm) {
		try {
			Intent intent = pm.getLaunchIntentForPackage(qihooBrowserPkgName);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(Uri.parse(url));
			intent.putExtra("furl", true);
			intent.putExtra("from", "shouyou");

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void openWithDefaultBrowser(Context context, String url) {
		Logger.debug("BrowserHelper", "doDefault");
		Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		i.putExtra("furl", true);
		// NEW_TASK is needed because the start goes through the application context, not an
		// Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(i);
	}
}
