package com.qihoo.gamecenter.sdk.suspend.floatwindow.info;

/**
 * FloatInfoRequest calls this once per request, with null on failure.
 */
public interface FloatInfoCallback {
	/** On the main thread; null when the server gave none. */
	void onFloatInfoLoaded(FloatInfo floatInfo);
}
