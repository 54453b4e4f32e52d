/*
 * Tries install routes in a fixed order and returns true as soon as one succeeds. The
 * signature-based route is tried first, then the root-based route, and finally ApkUtils.install.
 */
package com.lanbevan.install;

import android.content.Context;

import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.utils.ApkUtils;

/**
 *  安装检查
 */
public class InstallChecker {

    public static boolean isInstalled(Context context, DownloadInfo downloadInfo) {
        boolean result = SignatureChecker.verify(context, downloadInfo.filePath);
        if (result) {
            return true;
        }
        // With installType 1 only the signature route is tried, so neither the root route nor
        // ApkUtils.install runs.
        if (downloadInfo.installType == 1) {
            return false;
        }
        result = RootChecker.verify(context, downloadInfo.filePath);
        if (result) {
            return true;
        }
        result = ApkUtils.install(context, downloadInfo.filePath);
        return result;
    }
}
