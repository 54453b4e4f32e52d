/*
 * Decides whether the code runs inside the cloud-play runtime. Either a runtime marker file must
 * exist, or the device model name must start with the cloud-play prefix. An empty path falls back
 * to the default system marker file, and the result of the file check is logged, labelled by
 * isRemote.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;

public class EnvironmentChecker {
    public static boolean isRuntimeAvailable(String runtimePath, boolean isRemote) {
        boolean isFileExist = false;
        // Both branches run the same check and log. They differ only in replacing an empty path
        // with the default one.
        if(TextUtils.isEmpty(runtimePath)) {
            runtimePath = "system/hmcp-info";
            isFileExist = FileUtil.exists(runtimePath);
            Logger.d("haimayun", (isRemote ? "母体":"插件") + "检测运行文件(" + runtimePath + ")是否存在：" + isFileExist);
        } else {
            isFileExist = FileUtil.exists(runtimePath);
            Logger.d("haimayun", (isRemote ? "母体":"插件") + "检测运行文件(" + runtimePath + ")是否存在：" + isFileExist);
        }

        if(isFileExist) {
            return true;
        }

        String model = Build.MODEL;
        if(TextUtils.isEmpty(model)) {
            return false;
        }
        if (model.startsWith("haima_cloudplay")) {
            return true;
        }

        return false;
    }
}
