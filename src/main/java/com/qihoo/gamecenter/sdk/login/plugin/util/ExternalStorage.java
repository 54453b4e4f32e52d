package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folder on the external storage: the app's own external files folder, or its files
 * folder when the external storage isn't there.
 */
public class ExternalStorage {
	public static String getRootDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage isn't mounted; the internal files
		// folder is the fallback.
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}
}
