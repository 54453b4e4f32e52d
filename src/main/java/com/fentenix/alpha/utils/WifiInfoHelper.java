/*
 * Caches the BSSID and MAC of the current Wi-Fi connection in volatile static fields, refreshed
 * under the class lock. getWifiInfo returns the "N/A" string when there is no Wi-Fi manager or
 * connection info, and callers test for that same literal. getMacAddress2 fetches the MAC lazily
 * with double-checked locking and maps placeholder values to null.
 */
package com.fentenix.alpha.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fentenix.alpha.AppContext2;

public class WifiInfoHelper {
    
    static volatile String bssid = null;
    static volatile String macAddress = null;

    public static String fetchBssid() {
        synchronized (WifiInfoHelper.class) {
            // Passing "N/A" as the default lets a String stand in for the WifiInfo, with the
            // identity test below telling the two apart.
            Object wifiInfo = getWifiInfo("N/A");
            String value = null;
            // "N/A" comes back when no WifiInfo is available; the value then stays null
            if (wifiInfo != "N/A") {
                value = ((WifiInfo)wifiInfo).getBSSID();
                if( value == null) value = "N/A";
            }
            bssid = value;
            return value;
        }
    }
    
    public static String getMacAddress2() {
    	// When no WifiInfo was available, macAddress stays null, so the next call tries the fetch
    	// again. A null MAC from a real WifiInfo is stored as "N/A" and is not fetched again.
    	if(macAddress == null) {
    		synchronized (WifiInfoHelper.class) {
    			if(macAddress == null)
    				fetchMacAddress();
    		}
    	}
    	// "N/A", all-zero and all-FF addresses are reported as null; the FF check ignores case.
    	if(macAddress == null 
    			|| "N/A".equals(macAddress) 
    			|| "00:00:00:00:00:00".equals(macAddress) 
    			|| "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress))
    		return null;
    	return macAddress;
    }

    public static String fetchMacAddress() {
        synchronized (WifiInfoHelper.class) {
            Object wifiInfo = getWifiInfo("N/A");
            String value = null;
            if (wifiInfo != "N/A") {
                value = ((WifiInfo)wifiInfo).getMacAddress();
                // Marks "info present but no MAC", unlike null, which means no info was available.
                if( value == null) value = "N/A";
            }
            macAddress = value;
            return macAddress;
        }
    }

    /**
     * Exceptions from getConnectionInfo are swallowed, leaving info null so the default is
     * returned.
     */
    private static Object getWifiInfo(Object defaultValue) {
        WifiManager mng = (WifiManager) AppContext2.getInstance().getSystemService("wifi");
        if( mng == null) return defaultValue;
        WifiInfo info= null;
        try {
            info = mng.getConnectionInfo();
        } catch (Exception e) {
        }

        if( info == null) return defaultValue;
        return info;
    }
}
