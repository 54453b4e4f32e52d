/*
 * Builds and sends Apache HttpClient GET and POST requests on Android, and returns each outcome
 * from executeRequest as the string that JsonUtil.toJsonString builds from an error number, a
 * message and the body. The public get, post, postForm and downloadFile overloads each build a
 * request and pass it to executeWithRetry. That method calls executeRequest once by host name,
 * then once more against a cached IP when the first reply is not a JSON success and HostIpCache
 * has an IP for the URL. executeRequest makes a new HttpClientFactory for each pass and applies
 * the APN proxy, the redirect flag, default headers and cookies. It hands the response to a
 * ResponseHandler, then unwraps or DES-decrypts the body. The cookies field is shared state:
 * setCookies supplies outgoing cookies, and each non-null response replaces them with the cookies
 * extracted from it.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.http.task.NetConnTestTask;
import com.qihoo.gamecenter.sdk.common.sign.ParamSigner;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.net.request.crypto.DesCrypto;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.session.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpExecutor {

    /**
     * Sent as User-Agent only when the request does not already carry that header; filled from
     * DisplayUtil.getUserAgent when the constructor gets an empty value.
     */
    private String userAgent;
    /**
     * Outgoing cookies read by buildCookies; executeRequest overwrites them after every non-null
     * response, so the next request on the same executor sends the cookies of the previous
     * response.
     */
    private String[] cookies;
    /**
     * Static, so shared by every instance: while it is 0, the first generic failure starts a
     * NetConnTestTask; after that, failures are reported directly.
     */
    private static int retryCount = 0;
    private Context context;

    /**
     * Private; instances come from create. A null or empty userAgent is replaced by the
     * device-derived one.
     */
    private HttpExecutor(Context context, String userAgent) {
        this.userAgent = userAgent;
        this.context = context;
        if (TextUtils.isEmpty(userAgent)) {
            this.userAgent = DisplayUtil.getUserAgent(this.context);
        }
    }

    /**
     * Joins the non-empty entries that are not the text "null" (any case), each ending in ';'. For
     * example {"a=1", null, "b=2;"} gives "a=1;b=2;". When nothing is left, it falls back to the
     * session cookie if SessionManager holds a session, otherwise to AccountInfo.getCookie.
     */
    private String buildCookies() {
        String cookies1 = "";
        if (cookies != null && cookies.length > 0) {
            for (int i = 0; i < cookies.length; i++) {
                String cookie = cookies[i];
                if (!TextUtils.isEmpty(cookie) && !cookie.equalsIgnoreCase("null")) {
                    if (!cookie.endsWith(";")) {
                        cookie += ";";
                    }
                    cookies1 = cookies1.concat(cookie);
                }
            }
        }

        Logger.debug("HttpExecutor", "the attached httpCookie = ", cookies1);

        if (TextUtils.isEmpty(cookies1)) {
            if (SessionManager.getInstance().session != null) {
                return SessionManager.getInstance().session.getCookie();
            } else {
                return AccountInfo.getCookie();
            }
        }
        return cookies1;
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    public String[] getCookies() {
        return cookies;
    }

    /**
     * Turns a response and its status code into the string body. executeRequest may call it with a
     * null response and sc of -1 when execute returned null.
     */
    public interface ResponseHandler {
        String handle(HttpResponse response, int sc);
    }

    /**
     * Reads the whole entity whatever the status code, so error pages come back as bodies too.
     * Returns null for a null response or a read failure, and closes the stream in every case.
     */
    public static final class StringResponseHandler implements ResponseHandler {

        @Override
        public String handle(HttpResponse response, int sc) {
            String result = null;
            if (response != null) {
                InputStream in = null;
                try {
                    in = HttpUtils.getInputStream(response.getEntity());
                    result = HttpUtils.readString(in);
                } catch (Exception ex) {
                    Logger.error("HttpExecutor", ex.toString());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            Logger.error("HttpExecutor", ex.toString());
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * The handler's "success" or "fail" becomes the content that executeRequest wraps into its
     * JSON result. Because the key is null, ParamSigner.wrapPassportUrl may replace it first.
     */
    public String downloadFile(String url, final String savePath) {
        return get(url, new ResponseHandler() {
            @Override
            public String handle(HttpResponse response, int sc) {
                String result = "fail";

                if (response != null) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        boolean downloadOK = false;
                        // Only status 200 writes to disk; any other code leaves downloadOK false,
                        // so the call reports "fail".
                        if (sc == HttpStatus.SC_OK) {
                            File file = new File(savePath);
                            // Creates missing parent directories and the file itself. An existing
                            // file is truncated, because FileOutputStream opens it without append.
                            if (!file.exists()) {
                                File parent = file.getParentFile();
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }
                                file.createNewFile();
                            }
                            out = new FileOutputStream(file);
                            long fileSize = 0;
                            byte[] buffer = new byte[2048];
                            int bytesRead = 0;
                            in = HttpUtils.getInputStream(response.getEntity());
                            while ((bytesRead = in.read(buffer)) > 0) {
                                out.write(buffer, 0, bytesRead);
                                fileSize += bytesRead;
                            }
                            // Success needs the byte count to equal Content-Length. For example,
                            // 5000 declared and 5000 read gives "success"; a length the server did
                            // not declare is -1 and never matches, so the download counts as
                            // failed.
                            downloadOK = response.getEntity().getContentLength() == fileSize;
                        }
                        result = downloadOK ? "success" : "fail";
                    } catch (Exception ex) {
                        Logger.error("HttpExecutor", ex.toString());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {
                                Logger.error("HttpExecutor", ex.toString());
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ex) {
                                Logger.error("HttpExecutor", ex.toString());
                            }
                        }
                    }

                    // remove the partial file when the download did not complete
                    if (result == "fail") {
                        try {
                            File file = new File(savePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

                return result;
            }
        }, null);
    }

    /**
     * Same as the keyed form with a null key, so the reply goes through the wrapPassportUrl path.
     */
    public String postForm(String url, ArrayList<NameValuePair> params) {
        return postForm(url, params, null);
    }

    /**
     * Encodes params as a UTF-8 form body. If encoding throws, the entity stays null and the
     * request is sent with no body.
     */
    public String postForm(String url, ArrayList<NameValuePair> params, String key) {
        UrlEncodedFormEntity query_string = null;
        try {
            query_string = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (Exception ex) {
            Logger.error("HttpExecutor", ex.toString());
        }
        return post(url, query_string, key);
    }

    public String post(String url, HttpEntity entity) {
        // An empty key takes the same path as null, because TextUtils.isEmpty treats both as
        // empty.
        return post(url, entity, "");
    }

    public String post(String url, HttpEntity entity, String key) {
        return post(url, entity, new StringResponseHandler(), false, key, false);
    }

    /**
     * If normalizeUrl throws, request stays null. executeRequest then returns null, the
     * preconfigured-IP check throws and is caught, and the caller receives null.
     */
    public String post(String url, HttpEntity entity, ResponseHandler handler,
                       boolean useProxy, String key, boolean redirectToSelfSigned) {
        HttpPost request = null;
        try {
            request = new HttpPost(HttpUtils.normalizeUrl(url));
        } catch (Exception ex) {
            Logger.error("HttpExecutor", ex.toString());
        }

        if (request != null && entity != null) {
            request.setEntity(entity);
            // The entity's Content-Type is copied onto the request so that setDefaultHeaders,
            // which only fills absent headers, does not replace it with the form type.
            Header header = entity.getContentType();
            Logger.debug("HttpExecutor", "doPost --> content type = ", (header == null ? "null" : header.getValue()));
            if (header != null) {
                request.setHeader(header);
            }
        }

        return executeWithRetry(request, handler, useProxy, key, redirectToSelfSigned);
    }

    public String get(String url, ResponseHandler handler, String key) {
        // These overloads pass useProxy as false, which reaches HttpClientParams.setRedirecting
        // and turns off automatic redirect following.
        return get(url, handler, false, key, false);
    }

    public String get(String url, ResponseHandler handler, String key, boolean redirectToSelfSigned) {
        return get(url, handler, false, key, redirectToSelfSigned);
    }

    public String get(String url) {
        return get(url, new StringResponseHandler(), false, null, false);
    }

    public String get(String url, String key) {
        return get(url, new StringResponseHandler(), false, key, false);
    }

    public String get(String url, ResponseHandler handler, boolean useProxy, String key, boolean redirectToSelfSigned) {
        HttpGet request = null;
        try {
            request = new HttpGet(HttpUtils.normalizeUrl(url));
        } catch (Exception ex) {
            Logger.error("HttpExecutor", ex.toString());
        }

        return executeWithRetry(request, handler, useProxy, key, redirectToSelfSigned);
    }

    /**
     * A small state machine. State 1 sends by host name. State 2 sends again through the cached
     * IP. State 3 moves straight on to 4, and 4 returns ret. A reply counts as success when it
     * parses as JSON with error_code 0 and non-empty content. Example: a reply with error_code 0
     * and content "x" jumps to 4 and is returned; any other reply for a URL with a preconfigured
     * IP goes to state 2.
     */
    public String executeWithRetry(HttpUriRequest request, ResponseHandler handler,
                                   boolean useProxy, String key, boolean redirectToSelfSigned) {
        String ret = null;
        int state = 1;
        while(true) {
            Logger.debug("HttpExecutor", "state: ", state);
            switch (state) {
                case 1:
                    ret = executeRequest(request, handler, useProxy, key, false, redirectToSelfSigned);
                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            JSONObject json = new JSONObject(ret);
                            int code = json.optInt("error_code", -1);
                            String content = json.optString("content", "");
                            if (0 == code && !TextUtils.isEmpty(content)) {
                                state = 4;
                                // This break leaves the switch, not the loop; the loop then runs
                                // state 4 and returns.
                                break;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    try {
                        // With no preconfigured IP, or if the check throws (for example on a null
                        // request), the first result is returned unchanged.
                        boolean hasPreconfigedIp = HostIpCache.getInstance(context).hasPreconfiguredIp(request.getURI().toURL().toString());
                        if (!hasPreconfigedIp) {
                            state = 4;
                            break;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        state = 4;
                        break;
                    }

                    state = 2;
                    break;
                case 2:
                    // The second attempt's result replaces ret whatever it is, including null when
                    // the IP cache has no entry by then.
                    ret = executeRequest(request, handler, useProxy, key, true, redirectToSelfSigned);
                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            JSONObject json = new JSONObject(ret);
                            int code = json.optInt("error_code", -1);
                            String content = json.optString("content", "");
                            if (0 == code && !TextUtils.isEmpty(content)) {
                                state = 4;
                                break;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    state = 3;
                    break;
                case 3:
                    state = 4;
                    break;
                case 4:
                default:
                    return ret;
            }
        }
    }

    /**
     * Runs one request and wraps the outcome as (errno, errmsg, content). errno is 0 when a
     * response arrived, 1 when none did, 2 for other failures, 3 for SSL errors, 4 for timeouts, 5
     * as the WAP-network hint and 6 for illegal arguments. It returns null, not JSON, only when
     * the host or URL cannot be read or when the cached IP is requested but missing.
     */
    public String executeRequest(HttpUriRequest request, ResponseHandler handler,
                                 boolean useProxy, String key, boolean useHostIp, boolean redirectToSelfSigned) {
        String retContent = null;
        int errno = 1;
        String errmsg = ErrorMessages.getMessage(ErrorCode.http_req_fail);
        String uri = "", url = "";
        boolean useSignedCertificates = true;
        boolean retry = false;

        String errSslInfoTag = "";
        String errNetInfoTag = "";

        try {
            // toURL throws for a relative URI, and a null request throws here too; both end in the
            // null return.
            uri = request.getURI().getHost();
            url = request.getURI().toURL().toString();
        } catch (Throwable t) {
            Logger.error("HttpExecutor", "parse request host/url error: ", t);
            return null;
        }

        Logger.debug("HttpExecutor", "request url: ", url);
        Logger.debug("HttpExecutor", "request host: ", uri);

        do {
            HttpClientFactory client = null;
            try {
                if (request == null || request.getURI() == null) {
                    throw new IllegalArgumentException("the 'request' is invalid");
                }

                // Hosts outside the fixed vendor suffix get a generic client built with the
                // redirectToSelfSigned flag, and retry is set. Hosts inside it get a client built
                // for that host name.
                if (!useSignedCertificates || !uri.contains(".vendor.example")) {
                    client = HttpClientFactory.newClient(null, context, redirectToSelfSigned);
                    retry = true;
                } else {
                    client = HttpClientFactory.newClient(null, context, uri);
                }

                HttpParams httpParams = client.getParams();
                // A WAP APN needs its carrier gateway as proxy. The APN name comes from the active
                // network's extra info.
                HttpHost httpHost = getApnProxy(getNetworkExtraInfo(context));
                if (httpHost != null) {
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
                }
                // The useProxy argument is what enables or disables redirect following here.
                HttpClientParams.setRedirecting(httpParams, useProxy);
                // Runs after post copied the entity's Content-Type, so only the missing headers
                // are filled.
                setDefaultHeaders(request);

                // Rewrites the request to the cached IP and keeps the original Host header. An
                // empty cache entry aborts this pass with null.
                if (useHostIp) {
                    String ip = HostIpCache.getInstance(context).getIp(url);
                    if (TextUtils.isEmpty(ip)) {
                        Logger.debug("HttpExecutor", "no preconfig ip for ", url, " return null!");
                        return null;
                    }
                    request = redirectToIp(client, request, url, uri, ip);
                    Logger.debug("HttpExecutor", "host ip: ", ip);
                }

                HttpResponse response = null;
                response = client.execute(request);

                int sc = -1;
                if (response != null) {
                    sc = response.getStatusLine().getStatusCode();
                    Logger.debug("HttpExecutor", "http code: ", sc);
                    // Overwrites the shared cookies for the next call. errno becomes 0 as soon as
                    // any response arrives, even an error status.
                    cookies = HttpUtils.extractCookies(response);
                    errno = 0;
                    errmsg = ErrorMessages.getMessage(ErrorCode.http_req_success);
                }

                Logger.debug("HttpExecutor", "execute --> HttpStatusCode = ", sc);

                // With no handler, retContent stays null, so the success checks at the end fail
                // even when errno is 0.
                if (handler != null) {
                    retContent = handler.handle(response, sc);
                    Logger.debug("HttpExecutor", "retContent=", retContent);
                    Logger.debug("HttpExecutor", "url=", url);
                    // An empty key lets ParamSigner.wrapPassportUrl substitute a non-empty result;
                    // a non-empty key DES-decrypts the body with that key.
                    if (TextUtils.isEmpty(key)) {
                        String decry = ParamSigner.wrapPassportUrl(url,retContent);
                        Logger.debug("HttpExecutor", "decry=", decry);
                        if (!TextUtils.isEmpty(decry)) {
                            retContent = decry;
                        }
                        Logger.debug("HttpExecutor", "retContent=", retContent);
                    } else {
                        retContent = cipherContent(url, key, retContent);
                    }
                }
            } catch (IllegalArgumentException ex) {
                Logger.error("HttpExecutor", "http exec error on ", url, " ", ex);
                errno = 6;
                errmsg = ErrorMessages.getMessage(ErrorCode.http_illegal_args);
            } catch (SSLException ex) {
                Logger.error("HttpExecutor", "http exec error on ", url, " ", ex);
                errno = 3;
                errmsg = ErrorMessages.getMessage(ErrorCode.http_ssl_exception);
                // SSL failures are reported only when a context exists and DisplayUtil says SSL is
                // enabled; the report includes the SSL version from SslInfo.
                if (context != null && DisplayUtil.isSslEnabled(context)) {
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("err_no", errno + "");
                    maps.put("err_msg", errmsg);
                    maps.put("err_exc", ex.toString());
                    String logTime = System.currentTimeMillis() + "";
                    maps.put("err_time", logTime);
                    maps.put("err_url", url);
                    String sslVersion = SslInfo.getInstance().getSslVersion(context);
                    maps.put("err_sslversion", sslVersion);
                    Logger.error("ssldata",
                            "err_no:" + errno +
                                    ",err_msg:" + errmsg + ",err_exc" + ex.toString() +
                                    ",err_time:" + logTime + ",url:" + url + ",err_sslversion:" + sslVersion);
                    EventReporter.report(null, "sdk_http_ssl_err_info_656", maps);
                }
            } catch (ConnectTimeoutException ex) {
                Logger.error("HttpExecutor", "http exec error on ", url, " ", ex);
                errno = 4;
                errmsg = ErrorMessages.getMessage(ErrorCode.http_time_out);
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("err_no", errno + "");
                maps.put("err_msg", errmsg);
                maps.put("err_exc", ex.toString());
                String logTime = System.currentTimeMillis() + "";
                maps.put("err_time", logTime);
                maps.put("err_url", url);
                maps.put("err_net_type", ConnectionTools.getActiveNetworkType(context));
                Logger.error("ssldata",
                         "err_no:" + errno +
                                 ",err_msg:" + errmsg + ",err_exc" + ex.toString() +
                                 ",err_time:" + logTime + ",url:" + url);
                EventReporter.report(null, "sdk_http_timeout_err_info", maps);
            } catch (SocketTimeoutException ex) {
                Logger.error("HttpExecutor", "http exec error on ", url, " ", ex);
                errno = 4;
                errmsg = ErrorMessages.getMessage(ErrorCode.http_time_out_response);
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("err_no", errno + "");
                maps.put("err_msg", errmsg);
                maps.put("err_exc", ex.toString());
                String logTime = System.currentTimeMillis() + "";
                maps.put("err_time", logTime);
                maps.put("err_url", url);
                maps.put("err_net_type", ConnectionTools.getActiveNetworkType(context));
                Logger.error("ssldata",
                        "err_no:" + errno +
                                ",err_msg:" + errmsg + ",err_exc" + ex.toString() +
                                ",err_time:" + logTime + ",url:" + url);
                EventReporter.report(null, "sdk_http_timeout_err_info", maps);
            } catch (Throwable ex) {
                Logger.error("HttpExecutor", "http exec error on ", url, " ", ex);
                errno = 2;
                errmsg = ErrorMessages.getMessage(ErrorCode.http_io_exception);
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("err_no", errno + "");
                maps.put("err_msg", errmsg);
                maps.put("err_exc", ex.toString());
                String logTime = System.currentTimeMillis() + "";
                maps.put("err_time", logTime);
                maps.put("err_url", url);
                // The first generic failure across all instances hands the details to
                // NetConnTestTask, which runs with a test URL and the event name. Every later
                // failure adds the network type and reports immediately.
                if(retryCount == 0){
                    maps.put("err_isretry_net", "是");
                    NetConnTestTask retryTask = new NetConnTestTask(maps, "http://u.vendor.example/", "sdk_http_neterr_err_info", context);
                    retryTask.execute(new String[]{""});
                    retryCount++;
                }else{
                    maps.put("err_net_type", ConnectionTools.getActiveNetworkType(context));
                    maps.put("err_isretry_net", "否");
                    maps.put("err_retry_url","否");
                    maps.put("err_retry_status", "否");
                    Logger.error("ssldata",
                            "err_no:" + errno +
                                    ",err_msg:" + errmsg + ",err_exc" + ex.toString() +
                                    ",err_net_type:" + ConnectionTools.getActiveNetworkType(context) + ",url:" + url);
                    EventReporter.report(null, "sdk_http_neterr_err_info", maps);
                }
            }finally {
                // Each pass builds its own client, so the client is shut down here whether the
                // pass succeeded or threw.
                if (client != null) {
                    client.shutdown();
                }
            }
            Logger.debug("HttpExecutor","useLocalCertificate=" ,useSignedCertificates);
            Logger.debug("HttpExecutor", "retryNoCertificate=" ,retry);
        } while (!useSignedCertificates && !retry);

        // errorflag clears only when errno is 0 and the body parses as a JSON object. On a WAP
        // network a failure becomes errno 5; a non-JSON success does too, such as a download's
        // "success", which would then be reported as errno 5.
        boolean errorflag = true;
        if (errno == 0 && !TextUtils.isEmpty(retContent)) {
            try {
                new JSONObject(retContent);
                errorflag = false;
            } catch (Exception ex) {
                Logger.error("HttpExecutor", ex.toString());
            }
        }
        if (errorflag && DisplayUtil.isWapNetwork(context)) {
            errno = 5;
            errmsg = ErrorMessages.getMessage(ErrorCode.http_apn_wap_tips);
        }

        Logger.debug("HttpExecutor",
                "execute()  --> errorCode = ", errno + ",  errorMsg = ", errmsg,
                ", content = ", retContent);

        return JsonUtil.toJsonString(errno, errmsg, retContent);
    }

    public static HttpExecutor create(Context context) {
        return create(context, null);
    }

    public static HttpExecutor create(Context context, String userAgent) {
        return new HttpExecutor(context, userAgent);
    }

    /**
     * DES-decrypts content with the given key and returns content unchanged when the key is empty.
     */
    private static String cipherContent(String targetUrl, String Key, String content) {
        Logger.debug("HttpExecutor", "content=", content);
        if (!TextUtils.isEmpty(Key)) {
            return DesCrypto.decryptDes(content, Key);
        }
        return content;
    }

    /**
     * Returns the active, available network's extra info, which on Android mobile links is usually
     * the APN name. Returns an empty string when there is no such network or a lookup throws;
     * getExtraInfo itself may return null.
     */
    private static String getNetworkExtraInfo(Context context) {
        String extra = "";
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                extra = info.getExtraInfo();
            }
        } catch (Exception ex) {
            Logger.error("HttpExecutor", ex.toString());
        }
        return extra;
    }

    @SuppressLint("DefaultLocale")
    public static HttpHost getApnProxy(String apnName) {
        if (!TextUtils.isEmpty(apnName)) {
            Logger.debug("HttpExecutor", "getApnProxy : ", apnName);
            apnName = apnName.toLowerCase();
            if (apnName.startsWith("uniwap") || apnName.startsWith("3gwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (apnName.startsWith("cmwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (apnName.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        return null;
    }

    /**
     * Fills only headers the caller left out. The Cookie header comes from buildCookies, so its
     * session or account fallback applies whenever no explicit cookies are set.
     */
    private void setDefaultHeaders(HttpUriRequest request) {
        if (!request.containsHeader("User-Agent")) {
            request.setHeader("User-Agent", userAgent);
        }
        if (!request.containsHeader("Content-Type")) {
            Logger.debug("HttpExecutor", "Http Content-Type --> application/x-www-form-urlencoded");
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        if (!request.containsHeader("Accept-Encoding")) {
            Logger.debug("HttpExecutor", "Http Accept-Encoding --> gzip, deflate");
            request.setHeader("Accept-Encoding", "gzip, deflate");
        }

        String cookie = buildCookies();
        if (!request.containsHeader("Cookie") && !TextUtils.isEmpty(cookie)) {
            Logger.debug("HttpExecutor", "Http Cookie --> ", cookie);
            request.setHeader("Cookie", cookie);
        }
    }

    private HttpUriRequest redirectToIp(HttpClientFactory client, HttpUriRequest request, String url, final String host, final String ip) {
        try {
            String newUrl = url.replace(host, ip);
            Logger.debug("HttpExecutor", "new url: ", newUrl);
            if (request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(new URI(newUrl));
            }
            request.setHeader("Host", host);
            if (url.startsWith("https")) {
                // For HTTPS the certificate would be checked against the IP; the custom verifier
                // maps the IP back to the original host name.
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) client.getConnectionManager()
                        .getSchemeRegistry().getScheme("https").getSocketFactory();
                // The verifier is set on the client's shared https SSLSocketFactory. It lasts for
                // that client instance, which this pass shuts down afterwards.
                sslSocketFactory.setHostnameVerifier(new AbstractVerifier() {
                    @Override
                    public void verify(String hostName, String[] cns, String[] subjectAlts) throws SSLException {
                        Logger.debug("HttpExecutor", "on verify host: ", hostName, " ip: ", ip);
                        if (ip.equals(hostName)) {
                            hostName = host;
                        }
                        Logger.debug("HttpExecutor", "parent verify host: ", hostName, " ip: ", ip);
                        // Delegates to AbstractVerifier's four-argument verify with strict
                        // subdomain matching, against the mapped host name.
                        verify(hostName, cns, subjectAlts, true);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return request;
    }
}
