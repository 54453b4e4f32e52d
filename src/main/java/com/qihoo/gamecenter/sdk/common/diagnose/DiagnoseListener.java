package com.qihoo.gamecenter.sdk.common.diagnose;

/** Told when a network diagnosis that {@link NetDiagTool#start} began is over. */
public interface DiagnoseListener {
	/**
	 * Also called at once, from start, when no diagnosis listener is set.
	 */
	void onFinish();
}
