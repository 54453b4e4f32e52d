/*
 * Holds shared constants: one relative resource path string and a run of int result codes written
 * as hex literals, each named after its own value.
 */
package com.zentero.qcoinpay.config;

public class ResultCode {

    public static final String RESOURCE_PATH = "360sdk_res/res7.dat";

    /**
     * 0xc0000000 is too large for a positive int, so Java stores it as -1073741824; every code
     * here with a C top nibble is negative and every one with a 4 top nibble is positive, so a
     * sign test separates the two groups.
     */
    public static final int RESULT_CODE_C0000000 = 0xc0000000;

    /**
     * Across the list the low part counts up by one from 0x00 to 0x1E with no gaps or repeats, and
     * only the top nibble, 4 or C, varies between entries.
     */
    public static final int RESULT_CODE_40000001 = 0x40000001;

    public static final int RESULT_CODE_40000002 = 0x40000002;

    public static final int RESULT_CODE_40000003 = 0x40000003;

    public static final int RESULT_CODE_C0000004 = 0xc0000004;

    public static final int RESULT_CODE_C0000005 = 0xc0000005;

    public static final int RESULT_CODE_C0000006 = 0xc0000006;

    public static final int RESULT_CODE_C0000007 = 0xc0000007;

    public static final int RESULT_CODE_40000008 = 0x40000008;

    public static final int RESULT_CODE_40000009 = 0x40000009;

    public static final int RESULT_CODE_C000000A = 0xc000000a;

    public static final int RESULT_CODE_C000000B = 0xc000000b;

    public static final int RESULT_CODE_4000000C = 0x4000000c;

    public static final int RESULT_CODE_4000000D = 0x4000000d;

    public static final int RESULT_CODE_4000000E = 0x4000000e;

    public static final int RESULT_CODE_4000000F = 0x4000000f;

    public static final int RESULT_CODE_40000010 = 0x40000010;

    public static final int RESULT_CODE_40000011 = 0x40000011;

    public static final int RESULT_CODE_40000012 = 0x40000012;

    public static final int RESULT_CODE_40000013 = 0x40000013;

    public static final int RESULT_CODE_40000014 = 0x40000014;

    public static final int RESULT_CODE_C0000015 = 0xc0000015;

    public static final int RESULT_CODE_40000016 = 0x40000016;

    public static final int RESULT_CODE_C0000017 = 0xc0000017;

    public static final int RESULT_CODE_C0000018 = 0xc0000018;

    public static final int RESULT_CODE_40000019 = 0x40000019;

    public static final int RESULT_CODE_4000001A = 0x4000001a;

    public static final int RESULT_CODE_C000001B = 0xc000001b;

    public static final int RESULT_CODE_4000001C = 0x4000001c;

    public static final int RESULT_CODE_4000001D = 0x4000001d;

    public static final int RESULT_CODE_C000001E = 0xc000001e;

}
