package com.qihoo.gamecenter.sdk.common;

/**
 * Implemented by the activity that hosts a module: a module installs its control and hands its
 * result (JSON) back through it.
 */
public interface ActivityCallback {
	void setActivityControl(ActivityControl control);

	void execCallback(String result);
}
