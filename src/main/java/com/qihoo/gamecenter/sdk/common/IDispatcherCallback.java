package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of a function code (a JSON string) from the SDK.
 */
public interface IDispatcherCallback {
	void onFinished(String data);
}
