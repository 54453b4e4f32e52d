package com.qihoo.sdkplugging.host;

/**
 * Takes a command between the host and its plug-ins: target id, source id (1 to 31, the host is
 * 31), the command code of PluggingCommandDef and its parameter. Returns the command's result, or
 * null.
 */
public interface PluggingCommandCallback {
	/**
	 * Arguments are boxed and may be null; the type of paramObj depends on the command.
	 */
	Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj);
}
