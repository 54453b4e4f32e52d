/*
 * Reads device identifiers and caches each in a static field the first time it is asked for, so
 * later calls return the stored value without querying the system again. getUniqueId joins the
 * IMEI, the serial number and the android_id setting and hashes the result, while getHashedImei
 * hashes the IMEI alone. IMEI and serial lookups that throw store an empty string, so a failed
 * lookup is cached and not retried.
 */
package com.qihoo.gamecenter.sdk.suspend.base.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.HashUtils;

@SuppressLint("DefaultLocale")
public class DeviceInfo {
    /**
     * Build strings are lowercased once, at class load, with the default locale, which the
     * DefaultLocale suppression on the class permits.
     */
    private static final String product = android.os.Build.PRODUCT.toLowerCase();
    public static final String model = android.os.Build.MODEL.toLowerCase();
    private static final String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
    private static final String display = android.os.Build.DISPLAY.toLowerCase();
    private static String uniqueId = null;
    private static String androidId = null;
    private static String imei = null;
    private static String serialNo = null;
    private static String hashedImei = null;
    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    public static String getUniqueId(Context context) {
        if (uniqueId == null) {
            // StringBuilder appends a null part as the four characters "null", so a missing
            // identifier still changes the hashed text instead of failing.
            uniqueId = HashUtils.hash(new StringBuilder().append(getImei(context)).append(getSerialNo()).append(getAndroidId(context.getContentResolver())).toString());
        }
        return uniqueId;
    }

    public static String getAndroidId(ContentResolver context) {
        if (androidId == null) {
            androidId = Settings.System.getString(context, "android_id");
        }
        return androidId;
    }

    public static String getImei(Context context) {
        if (imei == null) {
            try {
                imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            } catch (Exception e) {
                imei = "";
            }
        }
        return imei;
    }

    public static String getHashedImei(Context context) {
        // A null context skips hashing and returns whatever is cached, which stays null until a
        // call with a context succeeds.
        if (hashedImei == null && context != null) {
            hashedImei = HashUtils.hash(getImei(context));
        }
        return hashedImei;
    }

    public static String getSerialNo() {
        if (serialNo == null) {
            try {
                // SystemProperties is reached by reflection because it is not public API; its
                // static get is invoked with the class object as receiver, which Java ignores for
                // static methods.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                serialNo = (String) clazz.getMethod("get", String.class).invoke(clazz, "ro.serialno");
            } catch (Exception e) {
                serialNo = "";
            }
        }
        return serialNo;
    }
}
