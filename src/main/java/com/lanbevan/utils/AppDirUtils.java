package com.lanbevan.utils;

import android.content.Context;

public class AppDirUtils {

    /**
     * The app's private data directory.
     */
    public static String getAppDirPath(Context context) {
        // The data directory itself, not the files subdirectory that DownloadConfig uses.
        return context.getApplicationInfo().dataDir;
    }
}
