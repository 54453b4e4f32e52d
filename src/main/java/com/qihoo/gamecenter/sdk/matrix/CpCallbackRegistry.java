package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * The game's callbacks kept by the host under a function code, which the plug-in looks up through
 * host command 20033 (find CP function code callback). Nothing in the SDK keeps a callback under a
 * function code, so none is found.
 */
public class CpCallbackRegistry {
	private static final CpCallbackRegistry instance = new CpCallbackRegistry();

	public static CpCallbackRegistry getInstance() {
		return instance;
	}

	/**
	 * Always null, whatever the code, so a caller of command 20033 must cope with no callback.
	 */
	public IDispatcherCallback getCallback(Integer functionCode) {
		return null;
	}
}
