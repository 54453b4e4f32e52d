package com.zentero.framework.storage;

import android.content.Context;

/** Values the coin-pay module keeps between runs, in its own preferences file. */
public final class PrefUtil {

    private static final String PREFS = "qcoinpay_prefs";

    private PrefUtil() {
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
