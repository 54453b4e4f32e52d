package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/** Copies src over dest, making dest's folder first. */
	public static void copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = dest.getParentFile();
			if (dir != null) {
				// Needed before opening dest, because FileOutputStream fails when the folder is
				// missing.
				dir.mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			// Errors are only logged, so check dest (for example by MD5) wherever the copy must be
			// whole.
			Logger.e("FileUtil", "copyFile ", src, " error: ", e);
		} finally {
			IoUtils.close(in);
			IoUtils.close(out);
		}
	}
}
