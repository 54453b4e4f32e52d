package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;

/** Sends a report to a plug-in as one of its commands (such as 50034, to its web socket), through the host. */
public class StatReporter {
	public static void report(int pluginId, int command, HashMap params) {
		EventReporter.sendHandlerCommand(pluginId, command, params);
	}
}
