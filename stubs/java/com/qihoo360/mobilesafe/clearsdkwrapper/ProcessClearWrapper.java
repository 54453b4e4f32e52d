/*
 * Stand-in for the memory-clear library of the vendor's security app (a separate product). Its
 * speed-up here is the plainest real one: it asks the system to end each running background
 * process of another package.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ProcessClearWrapper {
	private final Activity activity;

	public ProcessClearWrapper(Activity activity) {
		this.activity = activity;
	}

	public void boot() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			if (process.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || process.pkgList == null) {
				continue;
			}
			for (String pkg : process.pkgList) {
				if (!pkg.equals(activity.getPackageName())) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}
}
