package com.qihoo.sdkplugging.system;

/**
 * Whether this system can run a plug-in's code: the plug-in APK's classes are loaded with
 * dalvik.system.DexClassLoader.
 */
public class SystemSupports {
	public static boolean checkApkPluggingSharedCodeIsSupported() {
		try {
			// Any Throwable, a linkage error included, means the class can't be used.
			Class.forName("dalvik.system.DexClassLoader");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
