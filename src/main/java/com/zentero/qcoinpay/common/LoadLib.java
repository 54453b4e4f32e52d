package com.zentero.qcoinpay.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * Loads the secure keyboard's native library. The library isn't shipped here, so the load fails
 * and is logged; the module's Java parts work without it.
 */
public class LoadLib {

    private static final String TAG = "LoadLib";

    /**
     * A second load of the same library in one process does nothing more.
     */
    public static void loadlib(Context context) {
        try {
            // The name maps to libsafepaykeyboard.so.
            System.loadLibrary("safepaykeyboard");
        } catch (UnsatisfiedLinkError | SecurityException e) {
            // Only logged, so callers can't tell whether the library loaded.
            Logger.log(TAG, "native library not loaded", e);
        }
    }
}
