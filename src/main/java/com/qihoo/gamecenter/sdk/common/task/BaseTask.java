package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/** A background request started for an intent; it gives its answer as text. */
public abstract class BaseTask extends AsyncTask<String, Void, String> {
    /**
     * The context and intent are not kept; subclasses hold what they need.
     */
    protected BaseTask(Context context, Intent intent) {
    }
}
