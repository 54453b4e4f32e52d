package com.qihoo.gamecenter.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 in lower-case hex, the one hash the SDK uses: for cache file names, device ids, the hashed
 * password a login sends and the check of a downloaded file. Gives null for null input or a file
 * that can't be read.
 */
public class HashUtils {
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is hashed as UTF-8, so the same text gives the same hash whatever the
			// device's default charset.
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.e("HashUtils", e);
			return null;
		}
	}

	public static String md5(File file) {
		if (file == null) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB pieces, so a large file is hashed without being held in memory.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			Logger.e("HashUtils", "md5 of ", file, ": ", e);
			return null;
		} finally {
			IoUtils.close(in);
		}
	}

	public static String hash(String text) {
		return md5(text);
	}

	public static String digest(String text) {
		return md5(text);
	}

	public static String getFileMd5(File file) {
		return md5(file);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two digits per byte, high nibble first, in lower case. The & 0xF strips a negative
			// byte's sign bits: 0xAB becomes "ab", 0x0F "0f", -1 "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
