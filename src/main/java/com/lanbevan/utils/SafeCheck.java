/*
 * Debug-only assertions: when LogUtils.isDebug() is true and a check fails, each method logs an
 * error with a stack trace and throws a RuntimeException carrying the message; otherwise it
 * returns quietly.
 */
package com.lanbevan.utils;

public class SafeCheck {
   public static void safeCheck(boolean safeCheckFlag) {
        if (!safeCheckFlag && LogUtils.isDebug()) {
            LogUtils.e("appstore error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.example.market assert ");
        }
    }

    public static void safeCheck(boolean safeCheckFlag, String message) {
        if (!safeCheckFlag && LogUtils.isDebug()) {
            LogUtils.e("appstore error", "safeCheck ", new RuntimeException());
            throw new RuntimeException("com.example.market assert  " + message);
        }
    }

    /**
     * Asserts that the caller is on the main thread, as reported by ThreadUtils.isMainThread.
     */
    public static void safeCheck(String message) {
        safeCheck(ThreadUtils.isMainThread(), message);
    }

    /**
     * Asserts that the current thread id equals threadId.
     */
    public static void safeCheckThread(long threadId, String message) {
        if (LogUtils.isDebug() && ThreadUtils.getCurrentThreadId() != threadId) {
            LogUtils.e("appstore error", "safeCheckThread ", new RuntimeException());
            throw new RuntimeException("com.example.market assert " + message);
        }
    }
}
