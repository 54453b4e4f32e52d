package com.qihoo.gamecenter.sdk.common.net;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;

/** Gets the answer of a request as text. */
public abstract class RequestCallback {
    /**
     * Does nothing unless overridden. result is null when no answer came.
     */
    public void onResult(String result, Context context) {
    }

    /** GETs the address off the main thread; the callback gets the answer (null when none came) on the main thread. */
    public static void get(final Activity activity, final String url, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = HttpServerAgentImpl.getInstance(activity).get(url);
                // Delivered on the activity's UI thread, so the callback may touch its views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result, activity);
                    }
                });
            }
        }).start();
    }
}
