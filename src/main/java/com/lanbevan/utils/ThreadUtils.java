package com.lanbevan.utils;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a Looper, so such threads count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }
}
