package com.qihoo.gamecenter.sdk.suspend.ads;

import com.qihoo.gamecenter.sdk.suspend.ads.model.AdListResponse;

/** The ads' answer; null when the request failed. */
public interface AdCallback {
	void onResult(AdListResponse response);
}
