package com.lanbevan.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 as lowercase hex; an empty string when the input can't be read.
 */
public class Md5Utils {

    public static String md5(String text) {
        // Hashes the UTF-8 bytes, so the result does not depend on the platform's default charset.
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            // An empty result never equals a real 32-digit hash, so a comparison against an
            // expected md5 fails.
            return "";
        }
    }

    public static String fileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * MD5 of the installed APK of the package.
     */
    public static String getApkMd5(Context context, String packageName) {
        try {
            // publicSourceDir is the installed APK's path. An unknown package gives "".
            return fileMd5(context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two lowercase hex digits per byte, high nibble first; 16 bytes give 32 characters. The & 0xf
     * undoes sign extension: byte 0xa3 (-93) >> 4 is -6, and & 0xf gives 10, which becomes 'a', so
     * 0xa3 is written "a3".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
