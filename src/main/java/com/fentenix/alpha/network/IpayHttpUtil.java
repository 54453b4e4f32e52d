package com.fentenix.alpha.network;

import com.fentenix.alpha.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Posts to the pay server.
 */
public class IpayHttpUtil {
    private static final String TAG = IpayHttpUtil.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts body to url and returns the reply's bytes, or null when the post fails or the reply is
     * not 200. encrypted tells the server whether the body is the SDK's cipher text or plain JSON.
     * An unknown host is thrown, so the caller can try its next host.
     */
    public static byte[] sendPostRequestCallbackByte(String url, byte[] body, boolean encrypted) throws UnknownHostException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", encrypted ? "application/octet-stream" : "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.error(TAG, url, " answered ", conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            LogUtils.error(TAG, url, " ", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
