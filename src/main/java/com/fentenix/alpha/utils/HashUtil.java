package com.fentenix.alpha.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /** MD5 of data's bytes in charset, as 32 lower-case hex digits. */
    public static String hash(String data, String charset) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest(data.getBytes(Charset.forName(charset)))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
