/*
 * This root-based install route returns false for every context and file name, so InstallChecker
 * always moves on to its next route.
 */
package com.lanbevan.install;

import android.content.Context;

public class RootChecker {

    public static boolean verify(Context context, String fileName) {
        return false;
    }
}
