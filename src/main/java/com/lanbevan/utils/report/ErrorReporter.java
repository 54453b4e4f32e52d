package com.lanbevan.utils.report;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the steps of the current update (query, download, install) and writes them to the log
 * together with the error code when one of them fails.
 */
public class ErrorReporter {

    private static final String TAG = "UpdateError";
    /**
     * When 50 is reached the oldest step is dropped, so a report holds at most the last 50.
     */
    private static final int MAX_STEPS = 50;
    private static final List<String> steps = new ArrayList<String>();

    public static void log(String step) {
        synchronized (steps) {
            if (steps.size() >= MAX_STEPS) {
                steps.remove(0);
            }
            steps.add(step);
        }
    }

    /**
     * Alias of log.
     */
    public static void addLog(String step) {
        log(step);
    }

    public static void reportError(int code) {
        synchronized (steps) {
            Log.w(TAG, "error " + code + ": " + steps);
            // Cleared after every report, so the next report holds only the steps logged after it.
            steps.clear();
        }
    }
}
