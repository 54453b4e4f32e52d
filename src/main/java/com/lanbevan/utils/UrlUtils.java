package com.lanbevan.utils;

public class UrlUtils {

    /**
     * The request headers that ask the server to sign its answer are sent whenever a client
     * signs.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * The same address over https, which a hijacker on the way can't rewrite.
     */
    public static String toBackupUrl(String url) {
        if (url != null && url.toLowerCase().startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }
}
