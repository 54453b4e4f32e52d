package com.qihoo.gamecenter.sdk.common.util;

import android.os.Environment;
import android.os.StatFs;

/** Free space on the external storage (the SD card); 0 when it isn't mounted. */
public class StorageUtils {
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableSpace() {
		if (!isSdCardMounted()) {
			return 0L;
		}
		// StatFs throws on a path it can't read. Any failure is logged and reported as 0, the same
		// as an unmounted card.
		try {
			return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
		} catch (Exception e) {
			Logger.e("StorageUtils", e);
			return 0L;
		}
	}

	public static long availableBytes() {
		return getAvailableSpace();
	}

	public static long getAvailableExternalSize() {
		return getAvailableSpace();
	}
}
