/*
 * Runs a repeating heartbeat on a static Handler. startHeartbeat stores the Activity and schedules
 * heartbeatTask, which sends one heartbeat and reposts itself every intervalMillis until
 * stopHeartbeat removes it. Each send gets the target URL and the encrypted body from HmyUtils and
 * posts them on a new background thread, logging only the response. sendPayHeartbeat sends a
 * single pay message the same way, without scheduling. The Activity and the Handler are shared
 * static state, so start and stop act on one heartbeat for the whole process.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

public class Heartbeat {
	private static Handler handler = new Handler();
	/**
	 * 1 * 60 * 3000 is 180000 ms, so a heartbeat goes out every three minutes. The first one is
	 * sent only after the first full interval.
	 */
	private static long intervalMillis = 1 * 60 * 3000;
	private static Activity activity;
	private static Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			sendHeartbeat(activity);
			// Reposting itself keeps the loop alive. Only removeCallbacks in stopHeartbeat ends
			// it.
			handler.postDelayed(this, intervalMillis);
		}
	};

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void startHeartbeat(Activity a) {
		if (a == null) {
			return;
		}
		setActivity(a);
		// stopHeartbeat sets handler to null, so a restart creates a new Handler here, bound to
		// the calling thread's Looper.
		if(handler == null) {
			handler = new Handler();
		}
		// Each call posts another copy of the task. removeCallbacks in stopHeartbeat clears all
		// pending copies at once.
		handler.postDelayed(heartbeatTask, intervalMillis);
	}

	private static void sendHeartbeat(final Activity a) {
		if (a == null) {
			return;
		}
		// An empty base URL, as when the info files are missing, skips the send for this tick but
		// does not stop the loop.
		final String baseUrl = HmyUtils.getHmyBaseUrl(a);
        HmyLog.log("上传心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try{
            // The POST runs off the handler's thread so that network I/O doesn't block it. Its
            // result is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.HttpResult result = HttpUtils.post(baseUrl,HmyUtils.getHeartbeatMessage(a));
                    if(result != null) {
                        HmyLog.log("result.statusCode=" + result.statusCode);
                        HmyLog.log("result.strResult=" + result.strResult);
                    }
                }
            }).start();
        } catch(Exception e){}
	}

	public static void stopHeartbeat(){
	    try {
		    // A second stop finds handler already null, and the resulting exception is caught and
		    // ignored.
		    handler.removeCallbacks(heartbeatTask);
		    activity = null;
		    handler = null;
	    } catch(Exception e){}
	}

    /**
     * Sends once: posts the encrypted body from HmyUtils.getPayMessage to the same base URL
     * without touching the heartbeat schedule.
     */
    public static void sendPayHeartbeat(final Context context) {
        if (context == null) {
            return;
        }
        final String baseUrl = HmyUtils.getHmyBaseUrl(context);
        HmyLog.log("上传支付心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.HttpResult result = HttpUtils.post(baseUrl, HmyUtils.getPayMessage(context));
                    if(result != null) {
                        HmyLog.log("result.statusCode=" + result.statusCode);
                        HmyLog.log("result.strResult=" + result.strResult);
                    }
                }
            }).start();
        } catch (Exception e) {}
    }
}
