package com.lanbevan.utils.context;

import android.content.Context;

/**
 * The running app's Application, for when nobody handed a context to ContextHolder.
 */
public class AppContextProvider {

    public static Context getContext() {
        try {
            // Any reflection failure gives null.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
