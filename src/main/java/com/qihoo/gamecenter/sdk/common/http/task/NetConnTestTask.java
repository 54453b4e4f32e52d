package com.qihoo.gamecenter.sdk.common.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * After a request failed for an unexpected reason, asks a known page whether the network works at
 * all, adds the answer to the failure's report and sends the report as the given event.
 */
public class NetConnTestTask extends AsyncTask<String, Void, Void> {
    private final HashMap<String, String> report;
    private final String url;
    private final String event;
    private final Context context;

    public NetConnTestTask(HashMap<String, String> report, String url, String event, Context context) {
        this.report = report;
        this.url = url;
        this.event = event;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        String status;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The limit is 10 s each to connect and to read, so one check can't hang the report.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any answer, even 404 or 500, shows the network reaches the page, and its code is
            // reported.
            status = String.valueOf(conn.getResponseCode());
        } catch (Exception e) {
            // On a failure, the exception's text goes in as the status.
            status = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The caller's report map is changed in place; these keys overwrite any earlier values.
        report.put("err_net_type", ConnectionTools.getActiveNetworkType(context));
        report.put("err_retry_url", url);
        report.put("err_retry_status", status);
        Logger.error("ssldata", report.toString());
        EventReporter.report(null, event, report);
        return null;
    }
}
