package com.lanbevan.patch;

import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.report.ErrorReporter;

/**
 * Front of the incremental-patch engine. The engine is a native library that this SDK doesn't
 * ship, so patching stays off and every update is a full APK.
 */
public class Updater {

	private static Updater instance = new Updater();

	public static Updater getInstance() {
		return instance;
	}

	/**
	 * Whether a patch can be merged into the installed APK: only once the engine's library is
	 * loaded, which never happens here.
	 */
	public boolean isPatchEnabled() {
		// Always false, so every caller takes the full-APK path.
		return false;
	}

	/**
	 * The server offers the engine's libraries; they are not fetched, since nothing here could
	 * load them.
	 */
	public void updatePatchLibs(String soUrl, String so1Url) {
		ErrorReporter.log("PATCH: libs offered, not loaded");
		LogUtils.debug("Updater", "patch libs " + soUrl + " " + so1Url);
	}
}
