/*
 * Sends payment order, report and status query requests to a payment backend on background
 * AsyncTasks, and hands parsed JSON back to a listener on the main thread. Each public method
 * wraps the endpoint path, request and listener in a Param and starts a YeepayTask. The task
 * checks connectivity, serializes and RSA-encrypts the request, posts it, then decrypts and parses
 * the reply, retrying when the reply is empty or lacks a Code field. On DNS failure the host falls
 * through primary, backup and alternate, tracked by a static index. Failures arrive as JSON with
 * Code -2 (no network) or -1 (network error).
 */
package com.fentenix.alpha.interfaces.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.interfaces.Cryptor.RSAConfig;
import com.fentenix.alpha.interfaces.network.framwork.Request;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.interfaces.network.protocol.request.PayReportReq;
import com.fentenix.alpha.interfaces.network.protocol.request.QueryReq;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.fentenix.alpha.network.IpayHttpUtil;
import com.fentenix.alpha.utils.cipher.CipherException;
import com.fentenix.alpha.utils.cipher.RsaCipher;
import com.fentenix.alpha.utils.DeviceInfo;
import com.fentenix.alpha.utils.AnalyticsReporter;
import com.fentenix.alpha.utils.Base64Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask {
    private static final String TAG = HttpReqTask.class.getSimpleName();
    /**
     * Created eagerly at class load, so getInstance only returns the existing object.
     */
    private static HttpReqTask sInstance = new HttpReqTask();
    /**
     * Selects the host in postWithFallback: 0 primary, 1 backup, 2 alternate. It is static, so a
     * fallback reached by one task carries over to every later task.
     */
    private static int hostIndex = 0;

    private HttpReqTask() {
    }

    public static synchronized HttpReqTask getInstance() {
        return sInstance;
    }

    /**
     * Returns at once; the outcome reaches listener.onPostExecute or onError later on the main
     * thread.
     */
    public void orderPay(PayOrderReq request, IHttpReqTaskListener listener) {
        Param p = new Param("/v4/dpay", request, listener);
        // A new task is needed per call because an AsyncTask instance can execute only once.
        new YeepayTask(p).execute();
    }

    /**
     * 上报用户行为
     */
    public void payReport(PayReportReq request, IHttpReqTaskListener listener) {
        Param p = new Param("/v4/pay_report", request, listener);
        new YeepayTask(p).execute();
    }

    /**
     * With a null listener, deliverResult skips delivery, so the response and any error of this
     * report are dropped.
     */
    public void payReport(String params) {
        PayReportReq params2 = new PayReportReq("pay", params);
        payReport(params2, null);
    }


    public void queryPay(QueryReq request, IHttpReqTaskListener listener) {
        Param p = new Param("/v4/qr", request, listener);
        new YeepayTask(p).execute();
    }


    @SuppressLint("NewApi")
    class YeepayTask extends AsyncTask<Void, Void, Void> {
        private Param param;
        private boolean isNetConnected = false;
        /**
         * Public key used by the cryptor to encrypt request bodies and decrypt replies in doPost;
         * each task decodes it again.
         */
        byte[] publicKey = Base64Util.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCT7QoWXDMIyns7BiubpsTuIgF9DafA44M8IJ12ZVs8hmlDwG+B4GHf+kQrInMBanUO59WpV8Bm6epZa/vDTuphReUYogH5Qv0bEzaqrO/laByTW92lOL2X4gRKaqy+E02kw2GVk3mn7ZBFvT27d/ybtZEFLr1zn+P+8cdOQ9CSWQIDAQAB");
        RsaCipher cryptor = new RsaCipher(29, publicKey);

        public YeepayTask(Param p) {
            this.param = p;
        }


        /**
         * Builds the URL from hostIndex plus the module path and posts content. On
         * UnknownHostException it advances hostIndex and recurses, so one call tries at most the
         * remaining hosts before returning the Code -1 JSON. Any other exception also yields that
         * JSON. Returns null when content is empty.
         */
        private String postWithFallback(String module, String content, boolean viaSDK) {
            String address = "";
            String url = "";
            switch (hostIndex) {
                case 0:
                    url = "https://api.example";
                    break;
                case 1:
                    //降级开始
                    url = "https://api-backup.example";
                    break;
                case 2:
                    url = "https://api-alt.example";
                    break;
                // Any index outside 0..2 falls back to the primary host.
                default:
                    url = "https://api.example";
            }
            address = url + module;
            String buf = null;
            LogUtils.debug(TAG, "请求参数:", content);
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(content)) {
                try {
                    buf = doPost(address, content.getBytes("UTF-8"), viaSDK);
                } catch (UnknownHostException e) {
                    // Starting at 0, a DNS failure moves to 1 and retries, then 2, then 3, which
                    // exceeds 2 and ends the fallback.
                    hostIndex++;
                    if (hostIndex > 2) {
                        LogUtils.info(TAG, "~~~备用域名+备用IP都已经使用过仍然无法使用~~~~~");
                        logException(e);
                        JSONObject obj = createNetExceptionJson();
                        return obj.toString();
                    }
                    buf = postWithFallback(module, content, viaSDK);
                } catch (Exception e) {
                    logException(e);
                    JSONObject obj = createNetExceptionJson();
                    buf = obj.toString();
                }
            }
            return buf;
        }

        /**
         * Logs the full stack trace and sends it as an http_exception analytics event under the
         * key msg.
         */
        private void logException(Exception e) {
            LogUtils.error(TAG, "==================================");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            String error = sw.toString();
            LogUtils.error(TAG, "HttpConnection.doPost() Exception " + error);
            LogUtils.error(TAG, "==================================");
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("msg", error);
            AnalyticsReporter.report("http_exception",map);
        }

        /**
         * Returns null for an empty URL or no data. With viaSDK, this task's cryptor encrypts the
         * body before sending and decrypts the reply after; otherwise the bytes go out and come
         * back as they are. Reply bytes become a String in the platform default charset.
         * UnknownHostException propagates so postWithFallback can switch hosts.
         */
        private String doPost(String url, byte[] data, boolean viaSDK) throws UnknownHostException {
            String ret = null;
            if (TextUtils.isEmpty(url) || (data == null || data.length <= 0))
                return ret;
            if (viaSDK) {
                data = cryptor.encrypt(data);
                byte[] buf = IpayHttpUtil.sendPostRequestCallbackByte(url, data,
                        true);
                buf = cryptor.decrypt(buf);
                ret = new String(buf);
            } else {
                byte[] buf2 = IpayHttpUtil.sendPostRequestCallbackByte(url, data,
                        false);
                ret = new String(buf2);
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Evaluated on the main thread before doInBackground; executeRequests only reads the
            // result.
            isNetConnected = DeviceInfo.isNetworkConnected(AppContext2.getInstance()
                    .getContext());
        }

        /**
         * Runs on the background thread. Without a network it stores the Code -2 JSON and sends
         * nothing. Otherwise each loop pass serializes the request again, posts it and parses the
         * reply; a reply with a Code field is stored in rspJson and ends the loop.
         */
        protected Void executeRequests(Void... arg0) {
            LogUtils.info(TAG, "网络状态netConnect = " + isNetConnected);
            if (!isNetConnected) {
                LogUtils.debug(TAG, "--未联网--");
                this.param.rspJson = null;
                JSONObject obj = createNetErrorJson();
                this.param.rspErr = obj;
                return null;
            }
            boolean isContine = true;
            // Sets how many extra attempts follow an empty or Code-less reply. With 2, failures
            // leave postCount at 1, then 0, then -1, so three attempts run in all.
            int postCount = RSAConfig.instance().getRepeatTimes();
            while (isContine) {
                isContine = false;
                try {
                    String content = this.param.req.execute();
                    String buf = postWithFallback(this.param.module, content,
                            true);
                    if (!TextUtils.isEmpty(buf)) {
                        // A reply that is not valid JSON throws JSONException, which the generic
                        // handler below catches, ending the loop without another attempt.
                        JSONObject jobj = new JSONObject(buf);
                        if (jobj != null && jobj.has("Code")) {
                            this.param.rspJson = jobj;

                        } else {
                            isContine = postCount > 0;
                            // Stored as the error so the listener still gets Code -1 once the
                            // attempts run out.
                            this.param.rspErr = createNetExceptionJson();
                            postCount--;
                        }

                    } else {
                        isContine = postCount > 0;
                        this.param.rspErr = createNetExceptionJson();
                        postCount--;
                    }

                } catch (CipherException e) {
                    LogUtils.error(TAG, e.toString());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("errorMsg", e.toString());
                    isContine = false;
                    AnalyticsReporter.report("http_exception",map);
                } catch (Exception e) {
                    AnalyticsReporter.report("http_exception");
                    isContine = false;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. A successful rspJson wins, then a stored error, and otherwise
         * the Code -1 JSON, so a present listener gets exactly one call; with no listener nothing
         * happens.
         */
        protected void deliverResult(Void result) {
            super.onPostExecute(result);
            if (this.param != null && this.param.listener != null) {
                if (this.param.rspJson != null) {
                    this.param.listener.onPostExecute(this.param.rspJson);
                } else if (this.param.rspErr != null) {
                    this.param.listener.onError(this.param.rspErr);
                } else {
                    this.param.rspJson = null;
                    this.param.listener.onError(createNetExceptionJson());
                }

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return executeRequests(params);
        }
    }

    /**
     * Code -2 marks no connectivity at request time, as opposed to -1 for failures while sending;
     * both carry a user-facing Msg.
     */
    private JSONObject createNetErrorJson() {
        JSONObject netError = null;
        try {
            netError = new JSONObject();
            netError.put("Code", -2);
            netError.put("Msg", "网络连接失败，请检查网络(-2)");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return netError;
    }

    /**
     * Code -1 JSON used for exhausted hosts, transport exceptions, replies without Code, and
     * deliveries that have no result.
     */
    private static JSONObject createNetExceptionJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("Code", -1);
            obj.put("Msg", "网络异常，请稍后重试(-1)");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Carries one request's endpoint path, request and listener into the task, and its outcome
     * back out. rspJson and rspErr are written on the background thread and read in deliverResult
     * on the main thread.
     */
    static class Param {
        public String module;
        public Request req;
        public IHttpReqTaskListener listener;
        public JSONObject rspJson;
        public JSONObject rspErr;

        public Param(String module, Request req, IHttpReqTaskListener listener) {
            this.module = module;
            this.req = req;
            this.listener = listener;
        }

    }
}
