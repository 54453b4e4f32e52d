package com.fentenix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * Reads the active network's kind and the device serial for the stats head.
 */
public class NetworkInfoProvider {
    private static final NetworkInfoProvider instance = new NetworkInfoProvider();

    public static NetworkInfoProvider getInstance() {
        return instance;
    }

    /** The active network's kind; NONE when there is none or no context yet. */
    public NetworkType getType() {
        ConnectivityManager manager = (ConnectivityManager) DeviceInfo.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return NetworkState.getInstance()
                .fromNetworkInfo(manager == null ? null : manager.getActiveNetworkInfo()).getType();
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
