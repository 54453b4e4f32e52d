package com.lanbevan.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * Whether a process of that name is among the running ones this app may see.
     */
    public static boolean isRunning(String processName) {
        // A null list or any exception counts as not running. processName must not be null.
        try {
            ActivityManager am = (ActivityManager) ContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (processName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("ProcessUtils", "isRunning " + e);
        }
        return false;
    }
}
