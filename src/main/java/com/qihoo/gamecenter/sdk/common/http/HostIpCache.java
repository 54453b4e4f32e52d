package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * The preconfigured address of a host, through which HttpExecutor repeats a request that failed
 * by name. The vendor's preconfigured addresses aren't part of the project (and no run may call a
 * fixed address), so there are none: every request goes by host name only.
 */
public class HostIpCache {
    /**
     * There is one shared instance. The context passed to getInstance is not kept.
     */
    private static final HostIpCache INSTANCE = new HostIpCache();

    public static HostIpCache getInstance(Context context) {
        return INSTANCE;
    }

    /** Loads the preconfigured addresses: there are none to load. */
    public void init() {
    }

    public boolean hasPreconfiguredIp(String url) {
        return getIp(url) != null;
    }

    /** The address for the URL's host, or null when none is configured. */
    public String getIp(String url) {
        // This always returns null, so hasPreconfiguredIp is always false.
        return null;
    }
}
