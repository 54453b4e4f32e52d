package com.zentero.framework.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts for the payment risk data. Each getter gives null when the system withholds the
 * value (missing permission, no such interface).
 */
public final class PhoneUtil {

    private PhoneUtil() {
    }

    /**
     * Each telephony getter returns null on any runtime exception, such as the SecurityException
     * of a missing permission.
     */
    public static String getLineNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device model, e.g. "Pixel 6". */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /** The first IPv4 address of an interface that is up, other than loopback. */
    public static String getClientIp() {
        try {
            // getNetworkInterfaces may give null, which Collections.list turns into the caught
            // NullPointerException.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // Interface order decides which address wins when several are up.
                        // Interfaces with only IPv6 addresses are passed over.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return null;
        }
        return null;
    }

    /** The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff". */
    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 is read; any other Wi-Fi name gives null.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // getHardwareAddress gives null when the address can't be read.
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                if (text.length() > 0) {
                    text.append(':');
                }
                // b & 0xFF gives 0..255, and %02x pads to two digits, so 0x0A prints as 0a.
                text.append(String.format("%02x", b & 0xFF));
            }
            return text.toString();
        } catch (SocketException e) {
            return null;
        }
    }

    /** An 11-digit mainland mobile number: "1" then ten digits, e.g. "13812345678". */
    public static boolean isMobileNumber(String number) {
        // matches needs the whole string: "+8613812345678", or a number with spaces, fails.
        return number != null && number.matches("1\\d{10}");
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
