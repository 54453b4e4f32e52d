package com.qihoo.channel;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.zip.ZipFile;

/**
 * Reads the channel a game's APK was packed for, which the packer writes as the APK's zip comment.
 */
public class ApkChannelReader {
	/** The channel in the APK at apkPath, or null when it has none or can't be read. */
	public static String readChannel(String apkPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			String comment = zip.getComment();
			// A blank comment counts as none, and surrounding whitespace is trimmed: " ch01\n"
			// gives "ch01".
			return comment == null || comment.trim().length() == 0 ? null : comment.trim();
		} catch (Exception e) {
			Logger.e("ApkChannelReader", "read channel of ", apkPath, ": ", e);
			return null;
		} finally {
			// Runs on every path; zip is still null when the open failed.
			IoUtils.close(zip);
		}
	}
}
