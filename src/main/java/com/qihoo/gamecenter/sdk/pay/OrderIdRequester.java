/*
 * Builds a signed order request from the payment extras of an Intent, runs it as an HTTP GET on a
 * background thread, and hands the raw response string to a callback. requestOrderId calls
 * buildOrderParams to form the query string and appends it to a fixed host. It then runs the GET
 * inside an AsyncTask, and the response reaches IDispatcherCallback.onFinished unchanged on the
 * main thread, or is dropped when the callback is null.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;

import java.util.TreeMap;

public class OrderIdRequester {

    /**
     * Returns at once, and the result arrives later through callback. context is also captured so
     * the worker thread can obtain the HTTP agent from it.
     */
    public static void requestOrderId(Intent srcIntent, final Context context, final IDispatcherCallback callback) {
        String params = buildOrderParams(srcIntent, context);
        String orderHost = "http://mpay.example/mobile/test_srv_order.json?";
        String url = orderHost + params;
        DebugLog.debug("get order id url:" + url);

        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return HttpServerAgentImpl.getInstance(context).get(params[0]);
            }

            @Override
            protected void onPostExecute(final String orderId) {
                super.onPostExecute(orderId);
                // onPostExecute runs on the main thread, so the callback is invoked there and not
                // on the worker thread.
                deliverResult(orderId);
            }

            protected void deliverResult(String orderId) {
                if(callback != null) {
                    callback.onFinished(orderId);
                }
            }

        }.execute(url);
    }



    public static String buildOrderParams(Intent data, Context context) {
        // A TreeMap keeps its keys in ascending order, so the parameters reach buildSignedQuery
        // sorted by name, whatever order the put calls are in.
        TreeMap<String, String> params = new TreeMap<String, String>();

        params.put("amount", data.getStringExtra("amount"));
        params.put("app_ext1", data.getStringExtra("app_ext_1"));
        params.put("app_ext2", data.getStringExtra("app_ext_2"));
        params.put("app_key", DisplayUtil.getAppKey(context));
        params.put("app_order_id", data.getStringExtra("app_order_id"));//"app_order_id"
        params.put("app_uid", data.getStringExtra("app_user_id"));//"app_user_id"
        params.put("app_uname", data.getStringExtra("app_user_name"));
        params.put("product_id", data.getStringExtra("product_id"));
        params.put("product_name", data.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", data.getStringExtra("qihoo_user_id"));//"qihoo_user_id"
        
        return DisplayUtil.buildSignedQuery(params, DisplayUtil.getAppSecret(context));
    }

}
