/*
 * Converts dp to pixels with display metrics fetched once from the ContextHolder context and then
 * kept in a public static field; adding 0.5 before the int cast rounds to nearest, e.g. 3 dp at
 * density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.lanbevan.utils;

import android.util.DisplayMetrics;

public class DisplayUtils {
    public static DisplayMetrics displayMetrics = null;

    public static int dpToPx(float dp) {
        DisplayMetrics metrics = getDisplayMetrics();
        return (int) ((metrics.density * dp) + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = ContextHolder.getContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }
}
