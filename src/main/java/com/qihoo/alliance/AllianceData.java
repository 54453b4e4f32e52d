package com.qihoo.alliance;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The app-info server's answer: the AppInfo of each package it knows, by package name. */
public class AllianceData {
	/**
	 * Keeps the order in which keys() returned the package names.
	 */
	public final Map<String, AppInfo> apps = new LinkedHashMap<String, AppInfo>();

	public AllianceData(JSONObject data) {
		Iterator<String> it = data.keys();
		while (it.hasNext()) {
			String pkgName = it.next();
			JSONObject app = data.optJSONObject(pkgName);
			// Values that are not objects are skipped. Missing fields become "" or 0.
			if (app == null) {
				continue;
			}
			AppInfo info = new AppInfo();
			info.appName = app.optString("appName");
			info.versionCode = app.optInt("versionCode");
			info.versionName = app.optString("versionName");
			info.timeStamp = app.optLong("timeStamp");
			info.qSDKVersion = app.optString("qSDKVersion");
			apps.put(pkgName, info);
		}
	}
}
