package com.qihoo.gamecenter.sdk.suspend.data;

import com.qihoo.gamecenter.sdk.suspend.data.model.AdListResponse;

public interface AdCallback {
	/** On the main thread; null when the server gave no readable answer. */
	void onLoaded(AdListResponse response);
}
