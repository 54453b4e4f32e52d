package com.qihoo.gamecenter.sdk.common.security;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SdkCore;

/** The gate before the pay and support functions run. */
public class SecurityCheck {

    /** Whether the SDK was set up (Matrix.initInApplication) before a function is asked of it. */
    public static boolean isPassed(Context context) {
        // The context is not read; only whether initialization ran counts.
        return SdkCore.isInitialized();
    }
}
