package com.qihoo.alliance;

import android.util.Log;

public class AllianceUtils {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
