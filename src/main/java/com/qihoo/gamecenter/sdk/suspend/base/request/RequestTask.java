/*
 * Runs one named HTTP request on a background thread and reports to a TaskListener: onStart before
 * the work starts and onResult with the ResultData, or null, on the UI thread afterwards. A single
 * parameter map selects the cacheable request form. Two or more maps let the listener rewrite the
 * first two, which are sent as separate parameter sets.
 */
package com.qihoo.gamecenter.sdk.suspend.base.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Map;

public class RequestTask extends AsyncTask {
    private final Context context;
    private final String extra;
    private final TaskListener listener;
    private final String name;
    private boolean cacheable = false;

    public RequestTask(Context context, String name, TaskListener listener, String extra, boolean cacheable) {
        this.name = name;
        this.listener = listener;
        this.context = context;
        this.extra = extra;
        this.cacheable = cacheable;
    }

    protected ResultData requestInBackground(Map... maps) {
        if (TextUtils.isEmpty(this.name)) {
            return null;
        }
        // With no maps the length is zero, which skips both branches below and returns null.
        int length = maps == null ? 0 : maps.length;
        if (length == 1) {
            if (this.listener != null) {
                maps[0] = this.listener.prepareParams(maps[0]);
            }
            return HttpRequester.request(this.context, this.name, maps[0], this.extra, this.cacheable);
        }
        // Maps past the second are passed in but never sent.
        if (this.listener != null && length >= 2) {
            maps[0] = this.listener.prepareParams(maps[0]);
            maps[1] = this.listener.prepareSecondParams(maps[1]);
        }
        if (maps == null || maps.length < 2) {
            return null;
        }
        return HttpRequester.request(this.context, this.name, maps[0], maps[1], this.extra);
    }

    protected void deliverResult(ResultData resultData) {
        if (this.listener != null) {
            this.listener.onResult(resultData);
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The cast holds because doInBackground only returns what requestInBackground builds, a
        // ResultData or null.
        deliverResult((ResultData) obj);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // execute(map) hands its maps in an Object[], which a cast to Map[] refuses
        return requestInBackground(Arrays.copyOf(objArr, objArr.length, Map[].class));
    }
}
