package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging of the update engine: debug output only while the host app is debuggable.
 */
public class LogUtils {

    public static boolean isDebug() {
        Context context = ContextHolder.getContext();
        // False until ContextHolder has a context, so earlier debug messages are dropped.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    /**
     * d and log are aliases of debug.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Unlike debug, errors are logged even when the app is not debuggable.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Same as SafeCheck: throws only in debug builds.
     */
    public static void assertTrue(boolean condition) {
        SafeCheck.safeCheck(condition);
    }
}
