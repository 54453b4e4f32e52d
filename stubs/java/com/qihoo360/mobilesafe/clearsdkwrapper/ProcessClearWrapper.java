package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

/**
 * Stand-in for the memory-clear wrapper of the vendor's security app (a separate product): the
 * game's speed-up. It ends the background processes of the other apps the system lists and says
 * how many it ended.
 */
public class ProcessClearWrapper {
	private final Activity activity;

	public ProcessClearWrapper(Activity activity) {
		this.activity = activity;
	}

	public void boot() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int ended = 0;
		if (null != processes) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (null != process.pkgList && !process.processName.equals(activity.getPackageName())) {
					for (String pkg : process.pkgList) {
						am.killBackgroundProcesses(pkg);
					}
					ended++;
				}
			}
		}
		Toast.makeText(activity, "ended " + ended, Toast.LENGTH_SHORT).show();
	}
}
