package com.zentero.framework.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.http.RequestManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous form request whose answer is a JSON object. The callback runs on the main thread
 * with one of these codes: 1 answered (JSON given), 2 network I/O error or an HTTP error status,
 * 3 time-out, 4 nothing to send or nothing answered (null URL, empty body), 5 any other failure
 * (an answer that isn't JSON), -1 cancelled.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";
    private static final int OK = 1;
    private static final int IO_ERROR = 2;
    private static final int TIMEOUT = 3;
    private static final int NULL_POINTER = 4;
    private static final int OTHER = 5;
    private static final int CANCELLED = -1;

    /**
     * One shared client; newBuilder in execute shares its connection pool and threads while
     * setting per-request time-outs.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every result is posted here, so callbacks always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum HttpMethod {
        POST
    }

    public interface HttpCallback {
        void onResult(int retCode, JSONObject json);
    }

    /**
     * A cancelable request is kept under its context until it ends, so
     * {@link RequestManager#cancelRequests(Context)} can stop it.
     */
    public RequestTask create(Context context, HttpMethod method, String url, Map<String, String> params,
            Map<String, String> headers, HttpCallback callback, boolean cancelable,
            int connectTimeout, int readTimeout) {
        return new RequestTask(context, url, params, headers, callback, cancelable, connectTimeout, readTimeout);
    }

    public static class RequestTask implements Callback {
        private final Context context;
        private final String url;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final HttpCallback callback;
        private final boolean cancelable;
        private final int connectTimeout;
        private final int readTimeout;
        private volatile Call call;
        private volatile boolean cancelled;

        RequestTask(Context context, String url, Map<String, String> params, Map<String, String> headers,
                HttpCallback callback, boolean cancelable, int connectTimeout, int readTimeout) {
            this.context = context;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
            this.cancelable = cancelable;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public void execute() {
            Request request;
            try {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Parameters with a null value are left out of the form.
                        if (param.getValue() != null) {
                            form.add(param.getKey(), param.getValue());
                        }
                    }
                }
                // A null URL throws NullPointerException here (code 4); a malformed one throws
                // IllegalArgumentException (code 5).
                Request.Builder builder = new Request.Builder().url(url).post(form.build());
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // header replaces any earlier value of the same name.
                        builder.header(header.getKey(), header.getValue());
                    }
                }
                request = builder.build();
            } catch (NullPointerException e) {
                Logger.e(TAG, "no request for " + url, e);
                // Even this failure is delivered later on the main thread, never from inside
                // execute.
                deliver(NULL_POINTER, null);
                return;
            } catch (RuntimeException e) {
                Logger.e(TAG, "bad request for " + url, e);
                deliver(OTHER, null);
                return;
            }
            // Registered before call is set: a cancel in between only sets the flag, which the
            // check below picks up.
            if (cancelable) {
                RequestManager.add(context, this);
            }
            call = CLIENT.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request);
            // A cancelled call still enqueues and fails at once, so the callback gets -1.
            if (cancelled) {
                call.cancel();
            }
            call.enqueue(this);
        }

        /** Stops the request; its callback then gets -1. */
        public void cancel() {
            // Flag first, then the call: a cancel racing with execute is caught by one of the two
            // checks.
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @Override
        public void onFailure(Call failed, IOException e) {
            Logger.log(TAG, "request failed: " + url, e);
            // A cancelled call also ends here; deliver turns it into -1 through the flag.
            deliver(e instanceof SocketTimeoutException ? TIMEOUT : IO_ERROR, null);
        }

        @Override
        public void onResponse(Call answered, Response response) {
            try {
                // Any status outside 200 to 299 counts as code 2.
                if (!response.isSuccessful()) {
                    Logger.log(TAG, "HTTP " + response.code() + " for " + url);
                    deliver(IO_ERROR, null);
                    return;
                }
                // The body is read on OkHttp's thread, not the main thread.
                String body = response.body().string();
                if (body.trim().isEmpty()) {
                    deliver(NULL_POINTER, null);
                    return;
                }
                // An answer that is a JSON array, not an object, throws JSONException and gives
                // code 5.
                deliver(OK, new JSONObject(body));
            } catch (SocketTimeoutException e) {
                deliver(TIMEOUT, null);
            } catch (IOException e) {
                deliver(IO_ERROR, null);
            } catch (JSONException e) {
                Logger.log(TAG, "answer is not JSON: " + url, e);
                deliver(OTHER, null);
            } finally {
                // Closed on every path, so the connection is released.
                response.close();
            }
        }

        private void deliver(final int retCode, final JSONObject json) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    RequestManager.remove(context, RequestTask.this);
                    // Read at delivery on the main thread: a cancel before this point turns any
                    // result, even a success, into -1.
                    if (cancelled) {
                        callback.onResult(CANCELLED, null);
                    } else {
                        callback.onResult(retCode, json);
                    }
                }
            });
        }
    }
}
