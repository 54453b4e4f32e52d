package com.fentenix.alpha.interfaces.Cryptor;

/**
 * Settings of the encrypted pay-server posts.
 */
public class RSAConfig {
    private static final RSAConfig sInstance = new RSAConfig();

    private RSAConfig() {
    }

    public static RSAConfig instance() {
        return sInstance;
    }

    /** How many more times a post is sent when its reply carries no "Code". */
    public int getRepeatTimes() {
        // Fixed at 2, so a post goes out at most three times.
        return 2;
    }
}
