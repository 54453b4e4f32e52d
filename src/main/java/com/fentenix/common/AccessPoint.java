package com.fentenix.common;

/**
 * Mobile access point of a connection, told by its APN name (like "cmnet"); NONE when there is no
 * APN or it is none of these.
 */
public enum AccessPoint {
    NONE(""),
    CMNET("cmnet"),
    CMWAP("cmwap"),
    UNINET("uninet"),
    UNIWAP("uniwap"),
    NET_3G("3gnet"),
    WAP_3G("3gwap"),
    CTNET("ctnet"),
    CTWAP("ctwap");

    private final String apn;

    AccessPoint(String apn) {
        this.apn = apn;
    }

    public static AccessPoint fromApnName(String apnName) {
        for (AccessPoint ap : values()) {
            if (ap != NONE && ap.apn.equalsIgnoreCase(apnName)) {
                return ap;
            }
        }
        return NONE;
    }
}
