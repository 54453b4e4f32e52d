package com.qihoo.gamecenter.sdk.suspend.base.request;

import java.util.Map;

/** A RequestTask's caller: fills in the request's parameters and gets the answer. */
public interface TaskListener {
	/**
	 * Returns the parameters to send.
	 */
	Map prepareParams(Map params);

	Map prepareSecondParams(Map params);

	void onStart();

	void onResult(ResultData resultData);
}
