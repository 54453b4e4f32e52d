/*
 * Builds and sends OkHttp requests and routes each outcome to a ResultCallback through one
 * RequestResult per call. sendRequest lets subclasses adjust the query parameters (prepareParams)
 * and the URL (buildUrl). It uses GET when there are no body parameters and a form or multipart
 * POST otherwise, adds any stored headers, then either enqueues the call or runs it on the calling
 * thread. dispatchResponse runs the onResponse2 hook before the callback, and both dispatch paths
 * deliver on the UI thread when the context is an Activity. putHeader, enablePost and disableAsync
 * only take effect if called before sending.
 */
package com.qihoo.antiaddiction.http;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestBase2 {

	/**
	 * Static, so every instance and subclass shares one client, connection pool and cache.
	 */
	protected static final OkHttpClientHolder httpClient = new OkHttpClientHolder();

	protected HashMap headers = null;

	protected boolean async = true;

	/**
	 * Replaced at each sendRequest. The async callbacks read this field when they fire, not when
	 * the call is enqueued.
	 */
	private RequestResult currentRequest = null;
	protected boolean enabled = true;

	private boolean usePost = false;

	/**
	 * Returns false for a null or finishing activity. The activity becomes the context, so
	 * callbacks run on its UI thread.
	 */
	public boolean requestFromActivity(@NonNull Activity activity, @NonNull String baseUrl, HashMap preParams, HashMap postParams, ResultCallback callback) {
		if ((null == activity) || activity.isFinishing()) {
			return false;
		}

		return sendRequest(activity, baseUrl, preParams, postParams, callback);
	}

	/**
	 * Switches this instance to synchronous mode for good: the call blocks, and the callback runs
	 * on the calling thread with the application context.
	 */
	public boolean request(@NonNull String baseUrl, HashMap preParams, HashMap postParams, ResultCallback callback) {
		disableAsync();
		return sendRequest(EventReporter.getAppContext(), baseUrl, preParams, postParams, callback);
	}

	public void disableAsync() {
		this.async = false;
	}

	public void enablePost() {
		usePost = true;
	}

	public void putHeader(String k, String v) {
		if (this.headers == null) {
			this.headers = new HashMap();
		}
		this.headers.put(k, v);
	}
	
	protected boolean sendRequest(@NonNull final Context context, @NonNull String baseUrl, HashMap preParams, HashMap postParams, final ResultCallback callback) {
		// false means nothing was sent and no callback will fire. true means the request was
		// issued, though the callback is still skipped if the activity is finishing when the
		// result arrives.
		if (context == null || TextUtils.isEmpty(baseUrl) || httpClient.getClient() == null) {
			return false;
		}

		currentRequest = new RequestResult();

		preParams = prepareParams(context, preParams);

		// buildUrl may return null (SignedHttpRequest does so when signing fails), and the empty
		// check below then aborts the send.
		currentRequest.requestUrl = buildUrl(context, baseUrl, preParams, currentRequest);

		Logger.log("httpUrl","httpUrl = "+currentRequest.requestUrl);
		// check request url
		if (TextUtils.isEmpty(currentRequest.requestUrl)) {
			return false;
		}

		try {
			HashMap params1 = new HashMap();
			params1.put("baseUrl", baseUrl);
			// Stats reporting is best-effort, and any exception from it is swallowed before the
			// request is built.
			EventReporter.reportEvent(context, StatEventKeys.doOkHttpKey, params1);
		} catch (Exception e1) {
		}

		Request.Builder requestBuilder = new Request.Builder().url(this.currentRequest.requestUrl);
		// A non-empty postParams makes this a POST, multipart when enablePost was called and
		// form-encoded otherwise. A null or empty map gives a GET.
		if(postParams != null && postParams.size()>0) {

			if (usePost) {
				requestBuilder.method("POST", buildMultipartBody(postParams, currentRequest));
			} else {
				requestBuilder.method("POST", buildFormBody(postParams, currentRequest));
			}

		} else {
			requestBuilder.method("GET", null);
		}

		if(this.headers != null && this.headers.size() > 0) {
			// Headers.of replaces any headers already on the builder, and it rejects null names or
			// values.
			requestBuilder.headers(Headers.of(headers));
		}

		final Request request = requestBuilder.build();

		// request network
		Call call = httpClient.getClient().newCall(request);

		if (async) {
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					dispatchError(context, HttpRequestBase2.this.currentRequest, callback, e);
				}

				@Override
				public void onResponse(Call call, Response response) {
					dispatchResponse(context, HttpRequestBase2.this.currentRequest, callback, response);
				}
			});
		} else {
			// execute blocks the calling thread, and an IOException from it is routed through
			// dispatchError.
			boolean responsed = false;
			try {
				Response response = call.execute();
				if (response == null) {
					dispatchError(context, this.currentRequest, callback, null);
				} else {
					responsed = true;
					dispatchResponse(context, this.currentRequest, callback, response);
				}
			} catch (IOException e) {
				if(!responsed) {
					dispatchError(context, this.currentRequest, callback, e);
				}
			}
		}
		return true;
	}

	/**
	 * With a null callback nothing happens, not even onResponse2. Otherwise onResponse2 runs on
	 * the thread that received the response, so anything a subclass writes into request is visible
	 * when the callback runs.
	 */
	private void dispatchResponse(@NonNull final Context context,
                                  @NonNull final RequestResult request,
                                  final ResultCallback callback,
                                  Response response) {
		if(callback != null) {
			onResponse2(context, response, request);

			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				// If the activity is finishing, the result is dropped and the callback does not
				// run.
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onResult(request);
						}
					});
				}
			} else {
                callback.onResult(request);
			}
		}
	}

	private void dispatchError(@NonNull final Context context,
                               @NonNull final RequestResult request,
                               final ResultCallback callback,
                               IOException e) {
		// A null request or context returns before the callback, so the caller gets no result in
		// that case.
		if(request == null || context == null) {
			return;
		}
		request.exception = e;

		// Errors are reported to stats only when the exception has a message and the device has
		// network access.
		if (e != null && !TextUtils.isEmpty(e.getMessage())) {
			if (DisplayUtil.isNetworkAvailable(context)) {
				try {
					HashMap params1 = new HashMap();
					params1.put("errurl", request.requestUrl);
					params1.put("errmsg", e.getMessage());
					EventReporter.reportEvent(context, StatEventKeys.allOkHttpErrKey, params1);
					Logger.log("654okhttp",
							"OKhttp 错误上报【" + request.requestUrl + "】" + "ERROR" + "【" + e.getMessage() + "】");
				} catch (Exception e1) {
				}
			}
		}

		if(callback != null) {
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onResult(request);
						}
					});
				}
			} else {
				callback.onResult(request);
			}
		}
	}

	//特殊应用增加request context信息
	protected void onResponse2(@NonNull Context context, Response response, RequestResult request) {
	}

	/**
	 * Appends encoded key=value pairs straight after baseUrl, so baseUrl must already end with ?
	 * or &. Entries with an empty key or value are skipped. E.g. base x.json? with {a=1, b=2}
	 * gives x.json?a=1&b=2, in HashMap iteration order.
	 */
	protected String buildUrl(Context context, String baseUrl, HashMap preParams, RequestResult request) {
		if (context == null || TextUtils.isEmpty(baseUrl) || preParams == null || preParams.size() <= 0) {
			return baseUrl;
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(baseUrl);
		int index = 0;

		Iterator<Map.Entry<String, String>> it = preParams.entrySet().iterator();
		while (it.hasNext()) {
			++index;
			Map.Entry<String, String> entry = it.next();
			if (entry == null) {
				continue;
			}

			String key = entry.getKey();
			String value = entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}

			urlBuilder.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));

			if(index < preParams.size()) {
				urlBuilder.append("&");
			}
		}
		return urlBuilder.toString();
	}

	/**
	 * Returns null for an empty map. sendRequest only calls this after checking that the map is
	 * non-empty.
	 */
	protected FormBody buildFormBody(HashMap postParams, RequestResult request) {
		if (postParams == null || postParams.size() <= 0 || request == null) {
			return null;
		}

		FormBody.Builder bodyBuilder = new FormBody.Builder();
		Set<Map.Entry<String, String>> entrySet = postParams.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (entry == null) {
				continue;
			}

			String key = entry.getKey();
			String value = entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}

			bodyBuilder.add(key, value);
		}

		FormBody body = bodyBuilder.build();

		return body;
	}

	protected MultipartBody buildMultipartBody(HashMap postParams, RequestResult request) {
		if (postParams == null || postParams.size() <= 0 || request == null) {
			return null;
		}

		MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		Set<Map.Entry<String, String>> entrySet = postParams.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (entry == null) {
				continue;
			}

			String key = entry.getKey();
			String value = entry.getValue();

			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}

			// 表单字段不做转义
			multipartBuilder.addFormDataPart(key, value);
		}

		MultipartBody body = multipartBuilder.build();

		return body;
	}

	// 基础业务不需要做任何特殊处理
	protected HashMap prepareParams(Context context, HashMap preParams) {
		// Returns the map unchanged. A subclass may return a different map, and sendRequest then
		// uses that map for the URL.
		return preParams;
	}

}
