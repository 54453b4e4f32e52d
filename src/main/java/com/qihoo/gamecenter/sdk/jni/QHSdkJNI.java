package com.qihoo.gamecenter.sdk.jni;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * The Java side of the SDK's native library. The library isn't part of this project, so the load
 * fails and the SDK goes on without it.
 */
public class QHSdkJNI {
	public static void initJni() {
		try {
			System.loadLibrary("qhsdkjni");
		} catch (Throwable e) {
			Logger.e("QHSdkJNI", "native library not loaded: ", e);
		}
	}
}
