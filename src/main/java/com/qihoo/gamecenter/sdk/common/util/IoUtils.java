package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class IoUtils {
	/** Closes c, if any, and ignores a failure to close. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.e("IoUtils", e);
			}
		}
	}

	public static void write(String text, OutputStream out) throws IOException {
		// Always UTF-8, whatever the device's default charset.
		out.write(text.getBytes("UTF-8"));
	}
}
