/*
 * Holds a process-wide Context: setContext stores one directly, and getContext fills it lazily
 * from AppContextProvider the first time it is read while unset, under a lock on the class so only
 * one thread performs the fill.
 */
package com.lanbevan.utils;

import android.content.Context;

import com.lanbevan.utils.context.AppContextProvider;

public class ContextHolder {
    private static Context sContext;

    public static void setContext(Context appContext) {
        synchronized (ContextHolder.class) {
            sContext = appContext;
        }
    }

    public static Context getContext() {
        if (sContext != null) {
            return sContext;
        }
        synchronized (ContextHolder.class) {
            if (sContext == null) {
                sContext = AppContextProvider.getContext();
            }
        }
        return sContext;
    }
}
