package com.lanbevan.utils;

import android.text.TextUtils;

public class StringArrayUtils {

    /**
     * Splits a comma separated list; null for an empty one.
     */
    public static String[] split(String list) {
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        // Spaces are kept, and trailing empty parts are dropped: "a,b," gives [a, b], but ",a"
        // gives ["", a].
        return list.split(",");
    }
}
