package com.qihoo.sdkplugging.host.pluggingitem;

/**
 * One plug-in file, known by its name 360sdk_<id>_<version>.zip, and what the start learnt about
 * it. mErrPluginStatus: 0 not checked, 1 failed to load, 2 loaded, 3 turned off by the server's
 * config (configInNet tells whether the config names it). signCheck is the config's signature
 * check (0 none, 1 before loading, 2 after), signResult PluginSignChecker's answer (0 not checked).
 */
public class ApkPluggingNameItem {
	public int mPluginId = 0;
	public int mPluginVersion = 0;
	public String mApkPath = null;
	/**
	 * Defaults mean nothing is known yet: status 0 not checked, signCheck 0 none, signResult 0 not
	 * checked.
	 */
	public int mErrPluginStatus = 0;
	public boolean configInNet = false;
	public boolean isPreLoad = false;
	public int signCheck = 0;
	public int signResult = 0;
	public ApkPluggingItem mPluginItem = null;
}
