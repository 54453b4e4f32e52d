/*
 * Gates debug logging on the runtime environment. While debugEnabled is false, each log call
 * rechecks the default runtime marker and writes to logcat only if the marker is present. Once the
 * check passes the flag stays true, and later calls skip the file check.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class HmyLog {
    public static AtomicBoolean debugEnabled = new AtomicBoolean(false);

    private static boolean checkEnvironment() {
        boolean isPackageExisted = EnvironmentChecker.isRuntimeAvailable("", false);
        if(!isPackageExisted) {
            return false;
        }
        return true;
    }

    private static void setDebugEnabled(boolean flag) {
        debugEnabled.set(flag);
    }

    public static void log(String message) {
        if(!debugEnabled.get()) {
            // A failed check leaves the flag false, so outside the runtime the marker is checked
            // again for every message.
            if(!checkEnvironment()) {
                setDebugEnabled(false);
                return;
            } else {
                setDebugEnabled(true);
            }
        }

        Log.d("hmyTest", message + "");
    }
}
