package com.qihoo.sdkplugging.host;

import java.util.ArrayList;

/**
 * The plug-ins a start found and the result of loading them: those shipped in the assets, all
 * found in the save folder, and the one of each id that works. mPluginInitErrCode is -1 until the
 * start decided: 0 the main plug-in works, 1 the server turned it off, 3 none could be loaded.
 */
public class PluggingInfo {
	/**
	 * Raw lists, so their element type is not checked at compile time.
	 */
	public int mPluginInitErrCode = -1;
	public ArrayList mAssetPluginList = new ArrayList();
	public ArrayList mAllLocalPluginList = new ArrayList();
	public ArrayList mWorkPluginList = new ArrayList();

	/**
	 * Back to the state before a start, the error code -1 included, so a new start begins with
	 * nothing known.
	 */
	public void clearPluginList() {
		mPluginInitErrCode = -1;
		mAssetPluginList.clear();
		mAllLocalPluginList.clear();
		mWorkPluginList.clear();
	}
}
