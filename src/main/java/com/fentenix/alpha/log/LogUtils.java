package com.fentenix.alpha.log;

import android.util.Log;

/**
 * The payment SDK's log: each call joins its message parts and writes one line to the Android log.
 */
public class LogUtils {

    public static void info(String tag, Object... msgs) {
        Log.i(tag, join(msgs));
    }

    public static void debug(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void log(String tag, Object... msgs) {
        Log.v(tag, join(msgs));
    }

    public static void error(String tag, Object... msgs) {
        Log.e(tag, join(msgs));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
