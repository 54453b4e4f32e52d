package com.lanbevan.utils;

import android.content.SharedPreferences;

/**
 * The update engine's own preferences file.
 */
public class PrefUtils {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return ContextHolder.getContext().getSharedPreferences("lanbevan_update", 0);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = prefs().getAll().get(key);
        // The cast is unchecked: a stored value whose type differs from def fails with
        // ClassCastException at the caller.
        return value != null ? (T) value : def;
    }

    public static void put(String key, boolean value) {
        // apply writes to disk asynchronously.
        prefs().edit().putBoolean(key, value).apply();
    }
}
