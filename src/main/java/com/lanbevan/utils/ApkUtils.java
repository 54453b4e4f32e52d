/*
 * Starts an APK install through the platform package installer and answers package queries for the
 * app. install checks that the file exists, runs chmod 755 on files under the app directory and
 * validates the archive. It then builds a VIEW intent with a file URI and tries three launch
 * routes in turn: the named installer activity, implicit resolution with the component cleared,
 * and each other resolving activity whose package is a system app. Every launch goes through
 * startInstaller, which uses startActivityForResult when the context is an Activity so the request
 * code reaches it. Failures along the way are logged and reported through ErrorReporter codes.
 */
package com.lanbevan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lanbevan.utils.report.ErrorReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApkUtils {
    static String TAG = "ApkUtils";

    /**
     * Uses request code 0, which only matters when the context is an Activity.
     */
    public static boolean install(Context context, String apkPath) {
        return install(context, apkPath, 0);
    }

    /**
     * Returns true once an installer was started, and false when every installer launch failed.
     */
    public static boolean install(Context context, String apkPath, int requestCode) {
        LogUtils.d(TAG, "install " + apkPath);
        ErrorReporter.addLog("INSTALL: apkFilePath = " + apkPath);
        if (!FileUtils.fileExists(apkPath)) {
            ErrorReporter.addLog("INSTALL: apkFilePath pathFileExist = false");
            ErrorReporter.reportError(10012);
            return false;
        }
        File apkFile = new File(apkPath);
        // Only files whose absolute path starts with the app directory path get chmod 755; files
        // elsewhere keep their permissions.
        if (apkFile.getAbsolutePath().startsWith(AppDirUtils.getAppDirPath(context))) {
            FileUtils.chmod(apkFile, "755");
        }
        // An invalid archive is reported but does not end the method here: SafeCheck throws only
        // when LogUtils.isDebug() is true, and otherwise the code goes on to launch the installer.
        if (!isValidApk(apkPath)) {
            ErrorReporter.addLog("INSTALL: apkFilePath is invalid apk");
            ErrorReporter.reportError(10015);
            SafeCheck.safeCheck(false, "ApkUtils install error" + apkPath);
        }
        Intent installIntent = new Intent("android.intent.action.VIEW");
        installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        // The two flag values differ only in one high bit, which is added when the context is not
        // an Activity.
        if (context instanceof Activity) {
            installIntent.setFlags(0x10000);
        } else {
            installIntent.setFlags(0x10010000);
        }
        // First route: the stock installer activity named explicitly.
        installIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        if (startInstaller(context, installIntent, requestCode)) {
            return true;
        }
        // Clearing the component lets the system resolve any activity for the VIEW action and the
        // APK MIME type.
        installIntent.setComponent(null);
        if (startInstaller(context, installIntent, requestCode)) {
            return true;
        }
        // Fall back to any system installer that can handle the intent
        HashMap installers = queryInstallers(context, installIntent);
        // Keys are package names, so at most one activity per package is tried.
        for (Map.Entry entry : (Set<Map.Entry>) installers.entrySet()) {
            if (!(entry == null)) {
                String packageName = (String) entry.getKey();
                String activityName = (String) entry.getValue();
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
                    boolean isSuccess;
                    // The stock installer was already tried explicitly, so it is skipped here.
                    if (packageName.equalsIgnoreCase("com.android.packageinstaller")) {
                        isSuccess = false;
                    } else {
                        isSuccess = true;
                    }
                    if (isSuccess) {
                        PackageInfo packageInfo = getPackageInfo(context, packageName);
                        // Only packages that are installed and pass isSystemApp are tried; a null
                        // PackageInfo means the lookup failed.
                        if (packageInfo == null || !isSystemApp(packageInfo.applicationInfo)) {
                            isSuccess = false;
                        } else {
                            isSuccess = true;
                        }
                        if (isSuccess) {
                            // The same intent is reused, so the class name set here replaces the
                            // one from the previous loop pass.
                            installIntent.setClassName(packageName, activityName);
                            if (startInstaller(context, installIntent, requestCode)) {
                                return true;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        // Reached when every route failed or no system installer qualified.
        return false;
    }

    /**
     * Any Throwable from the launch, for example when no activity matches the intent, is caught
     * and reported as 10016, so install can move on to its next route.
     */
    private static boolean startInstaller(Context context, Intent intent, int requestCode) {
        boolean isSuccess = true;
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            isSuccess = false;
            ErrorReporter.addLog("INSTALL: startInstallerActivity exception = " + e.toString());
            ErrorReporter.reportError(10016);
        }
        return isSuccess;
    }

    /**
     * Maps package name to activity class name for each activity that resolves the intent,
     * skipping entries with missing names; a later entry from the same package overwrites an
     * earlier one. Returns an empty map when PackageManager is null or the query throws.
     */
    private static HashMap queryInstallers(Context context, Intent installIntent) {
        HashMap installers = new HashMap();
        PackageManager pm = context.getPackageManager();
        try {
            if (pm != null) {
                Iterator iterator = pm.queryIntentActivities(installIntent, 0).iterator();
                while (iterator.hasNext()) {
                    ResolveInfo ri = (ResolveInfo) iterator.next();
                    if (!(ri == null || ri.activityInfo == null || TextUtils.isEmpty(ri.activityInfo.packageName) || TextUtils.isEmpty(ri.activityInfo.name))) {
                        installers.put(ri.activityInfo.packageName, ri.activityInfo.name);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return installers;
    }

    /**
     * A package counts as a system app when the lowest bit of its flags is set and its public
     * source dir does not start with data/dataapp, with or without a leading slash; a null appInfo
     * gives false.
     */
    public static boolean isSystemApp(ApplicationInfo appInfo) {
        if (appInfo == null || (appInfo.flags & 1) <= 0) {
            return false;
        }
        if (appInfo.publicSourceDir.startsWith("data/dataapp") || appInfo.publicSourceDir.startsWith("/data/dataapp")) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to the package name itself when the package is not found, and to an empty string
     * when the label is null.
     */
    public static String getAppLabel(Context context, String packageName) {
        CharSequence label;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo pkgInfo = pm.getApplicationInfo(packageName, 0);
            if (pkgInfo != null) {
                label = pm.getApplicationLabel(pkgInfo);
            } else {
                label = null;
            }
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            nameNotFound.printStackTrace();
            label = packageName;
        }
        return label != null ? label.toString() : "";
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName, 0);
        if (pi != null) {
            return true;
        }
        return false;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, 0);
    }

    /**
     * Returns null when PackageManager is null or the package is not installed; other exceptions
     * from the lookup propagate to the caller.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        if (pm == null) {
            return null;
        }
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return packageInfo;
        }
    }

    /**
     * Uses the context from ContextHolder rather than a parameter; an archive that parses gives a
     * non-null PackageInfo, and any Throwable during parsing counts as invalid.
     */
    public static boolean isValidApk(String apkPath) {
        boolean z = false;
        try {
            if (FileUtils.fileExists(apkPath)) {
                PackageInfo packageInfo = ContextHolder.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 16384);
                if (packageInfo != null) {
                    z = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    /**
     * -1 means not installed or the lookup failed; both Exception and Error are caught and
     * printed.
     */
    public static int getVersionCode(String packageName) {
        int versionCode = -1;
        try {
            PackageInfo pi = ContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Matches desFile case-insensitively against the entries StringArrayUtils.split yields from
     * srcFile; a null or empty split result gives false.
     */
    public static boolean containsEntry(String srcFile, String desFile) {
        String[] dirFiles = splitEntries(srcFile);
        if (dirFiles == null || dirFiles.length <= 0) {
            return false;
        }
        for (String s : dirFiles) {
            if (s != null && s.equalsIgnoreCase(desFile)) {
                return true;
            }
        }
        return false;
    }

    public static String[] splitEntries(String files) {
        return StringArrayUtils.split(files);
    }
}
