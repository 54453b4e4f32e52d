// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.suspend.stats;

public class EventReporter {
	public static void report(String event, String page, android.content.Context context) {
	}
}
