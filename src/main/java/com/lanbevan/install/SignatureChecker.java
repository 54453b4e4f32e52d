/*
 * This signature-based install route returns false for every input, so InstallChecker always
 * continues to its later checks.
 */
package com.lanbevan.install;

import android.content.Context;

/**
 * 签名安装方案验证
 */
public class SignatureChecker {

    public static boolean verify(Context context, String fileName) {
        return false;
    }
}
