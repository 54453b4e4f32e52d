package com.fentenix.alpha;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fentenix.alpha.utils.DeviceInfo;

/**
 * Holds the application context for the payment SDK and reads the device details that requests
 * carry. Each value is "" when it can't be read.
 */
public class AppContext2 {
    /**
     * One instance per process, made when the class loads.
     */
    private static final AppContext2 sInstance = new AppContext2();

    private Context context;

    private AppContext2() {
    }

    public static AppContext2 getInstance() {
        return sInstance;
    }

    /** Keeps the application context, whatever context is passed. */
    public void init(Context context) {
        // Must run before the getters below; until then the context is null. The application
        // context outlives any Activity that is passed in.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Object getSystemService(String name) {
        // null before init.
        return context == null ? null : context.getSystemService(name);
    }

    public String getImei() {
        return DeviceInfo.getImei(context);
    }

    public String getAndroidId() {
        return DeviceInfo.getAndroidId(context);
    }

    public String getMac() {
        return DeviceInfo.getMacAddress(context);
    }

    /** The active network's type name, such as "WIFI" or "MOBILE". */
    public String getNetType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // "" before init, and when there is no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public String getModel() {
        // Build values need no init.
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Static, so it reads through sInstance. A missing service or permission and a null ID all
     * become "".
     */
    public static String getImsi() {
        String imsi;
        try {
            imsi = ((TelephonyManager) sInstance.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            imsi = "";
        }
        return imsi == null ? "" : imsi;
    }
}
