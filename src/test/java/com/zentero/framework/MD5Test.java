package com.zentero.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {
    @Test
    public void hashesUtf8TextToLowerCaseHex() {
        // Digests are 32 lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
        // a leading zero nibble stays in the 32 digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5.getMD5("a"));
        // Non-ASCII input pins the text encoding, UTF-8 as the test name states.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.getMD5("中文"));
    }
}
