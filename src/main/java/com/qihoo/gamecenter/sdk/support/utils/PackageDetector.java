/*
 * Checks a list of package names against installed apps and reports the result as one stats event,
 * "360sdk_detect_app", whose parameters map each name to "Exist" or "NoExist".
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.HashMap;

public class PackageDetector {
	
	public void reportInstalledPackages(String[] packageNamesArr, Context context){
		if(null == packageNamesArr || null == context){
			return;
		}
		if(packageNamesArr.length == 0){
			return;
		}
		SupportLog.info("DetectPackageUtil", "packageNamesArr.len :" + packageNamesArr.length);
		StatReporter.onEventWithParams(context, "360sdk_detect_app", detectPackages(context, packageNamesArr));
	}

	/**
	 * Returns null for a null context or array. Duplicate names collapse into one map key, so
	 * {"a","a"} gives a single entry.
	 */
	public static HashMap detectPackages(Context context, String[] packageNames) {
		if(context== null || packageNames==null) return null;
		HashMap resultMap = new HashMap();

		for (String packageName : packageNames) {
			if(isPackageInstalled(context, packageName)){
				resultMap.put(packageName, "Exist");
			}else{
				resultMap.put(packageName, "NoExist");
			}
		}
		return resultMap;
	}
	private static boolean isPackageInstalled(Context context, String packageName) {
		return DisplayUtil.isPackageInstalled(context, packageName);
	}
	
	
}
