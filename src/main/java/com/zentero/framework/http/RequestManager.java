package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.net.http.HttpRequest.RequestTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The running cancelable requests of each context (page), so leaving the page can stop them. */
public final class RequestManager {

    /**
     * Weak keys: a context nothing else holds is dropped together with its set, so a closed page
     * is not kept in memory.
     */
    private static final Map<Context, Set<RequestTask>> REQUESTS = new WeakHashMap<Context, Set<RequestTask>>();

    private RequestManager() {
    }

    public static synchronized void add(Context context, RequestTask task) {
        Set<RequestTask> tasks = REQUESTS.get(context);
        if (tasks == null) {
            tasks = new LinkedHashSet<RequestTask>();
            REQUESTS.put(context, tasks);
        }
        tasks.add(task);
    }

    public static synchronized void remove(Context context, RequestTask task) {
        Set<RequestTask> tasks = REQUESTS.get(context);
        // The context's entry goes once its last request has ended.
        if (tasks != null && tasks.remove(task) && tasks.isEmpty()) {
            REQUESTS.remove(context);
        }
    }

    /** Cancels every running request of the context; each one's callback gets -1. */
    public static void cancelRequests(Context context) {
        List<RequestTask> tasks;
        synchronized (RequestManager.class) {
            // Removed under the lock and cancelled outside it, so cancel never runs with the lock
            // held; a request ending meanwhile finds no set.
            Set<RequestTask> running = REQUESTS.remove(context);
            if (running == null) {
                return;
            }
            tasks = new ArrayList<RequestTask>(running);
        }
        for (RequestTask task : tasks) {
            task.cancel();
        }
    }
}
