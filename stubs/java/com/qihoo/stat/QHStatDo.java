/*
 * Stand-in for the vendor's stats SDK (com.qihoo.stat.QHStatDo), a separate product that can't be
 * had here. It sends nothing: it records each event it is given, in order, so a test can read them
 * back with recordedEvents(). Only the members the SDK calls, plus that reader.
 */
package com.qihoo.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QHStatDo {
	private static final List<String> EVENTS = new ArrayList<String>();

	public static void event(String eventId, Map params) {
		synchronized (EVENTS) {
			EVENTS.add(params == null ? eventId : eventId + " " + params);
		}
	}

	public static void event(Context context, String eventId, Map params) {
		event(eventId, params);
	}

	/** The game is quitting: the real SDK flushes here; the stand-in has nothing to flush. */
	public static void OnExit() {
	}

	/** Every event recorded so far, as "id" or "id {key=value, ...}". */
	public static List<String> recordedEvents() {
		synchronized (EVENTS) {
			return new ArrayList<String>(EVENTS);
		}
	}
}
