/*
 * Derives device identifiers as lowercase MD5 hex strings and reads an installed package's version
 * code. getImeiMd5 keeps the raw IMEI in a static field, while getAppStoreImei hashes IMEI,
 * Android ID and serial number together once and stores the hash in default SharedPreferences so
 * later calls reuse it.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIdUtils {
    private static String cachedDeviceId;
    /**
     * The value sdkimei marks the IMEI as not yet read; once it is replaced the IMEI is not read
     * again, and if the read throws the marker stays and is itself what gets hashed.
     */
    private static String imeiCache = "sdkimei";

    /**
     * @param context 参数context
     * @return IMEI 的 MD5（小写）
     */
    public static String getImeiMd5(Context context) {
        try {
            if ("sdkimei".equals(imeiCache)) {
                imeiCache = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().toLowerCase();
                if (imeiCache == null) {
                    imeiCache = "SDK_DEFAULT_IMEI";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Md5Utils.md5(imeiCache).toLowerCase();
    }

    /**
     * 需要 android.permission.READ_PHONE_STATE 权限
     *
     * @return IMEI、Android ID 与序列号拼接后的 MD5（小写），结果缓存在 SharedPreferences 中
     */
    public static String getAppStoreImei(Context context) {
        try {
            // A stored non-empty value short-circuits the whole computation, so the result stays
            // the same while the app's preferences persist, even if any input changes.
            cachedDeviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("app_store_imei", "");
            if (!TextUtils.isEmpty(cachedDeviceId)) {
                return cachedDeviceId;
            }
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String serialNo = getSerialNo();
            // Null parts concatenate as the text null, so a missing IMEI or Android ID still
            // yields a hash.
            cachedDeviceId = Md5Utils.md5(imei + androidId + serialNo).toLowerCase();
            // commit writes the value synchronously before returning.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_store_imei", cachedDeviceId).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything above throws, the returned value is whatever the field holds, which after
        // the first line is the string read from preferences.
        return cachedDeviceId;
    }

    /**
     * 取设备序列号
     *
     * @return 序列号
     */
    private static String getSerialNo() {
        String ret = "";
        try {
            // Reads the ro.serialno system property through reflection on
            // android.os.SystemProperties; any failure leaves the empty string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            ret = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * @param context context
     * @return 根据包名获取版本号 失败返回-1
     */
    public static int getVersionCode(Context context, String packageName) {
        // Uses the given context, and prints the stack trace only when LogUtils.isDebug() is true.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (LogUtils.isDebug()) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }


}
