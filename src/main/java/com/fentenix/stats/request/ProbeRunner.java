package com.fentenix.stats.request;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.common.StreamUtils;
import com.fentenix.request.listener.ReqListenerImp;
import com.fentenix.request.listener.ReqListenerImp.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.json.JSONObject;

/**
 * The stats SDK's requests, each on its own thread: the upload of a log, the reachability probe of
 * upload addresses and the HTTP DNS query. Replies go through ReqListenerImp to the caller's
 * ProbeListener, on that thread.
 */
public class ProbeRunner {

  private static final int TIMEOUT_MS = 10000;

  /** Posts body (JSON) to url; a 200 reply holding a JSON object is a success. */
  public static void send(Context context, final String url, final String body, String fileName, String type,
      ProbeListener listener) {
    final ReqListenerImp reply = new ReqListenerImp(context, listener, RequestType.UPLOAD_DATA);
    reply.setUploadUrl(type);
    reply.setUploadParam(fileName);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          reply.onSuccess(new JSONObject(request(url, body)));
        } catch (Exception e) {
          reply.onFailure(null);
        }
      }
    }).start();
  }

  /**
   * Connects to each of the addresses (comma- or semicolon-separated) at the port of urlKey; a
   * success carries those that answered.
   */
  public static void probeHost(Context context, final String hosts, final String urlKey, ProbeListener listener) {
    final ReqListenerImp reply = new ReqListenerImp(context, listener, RequestType.CHECK_IP);
    reply.setIpRequestId(urlKey);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(urlKey);
          int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
          StringBuilder reachable = new StringBuilder();
          for (String host : hosts.split("[,;]")) {
            Socket socket = new Socket();
            try {
              socket.connect(new InetSocketAddress(host.trim(), port), TIMEOUT_MS);
              reachable.append(reachable.length() == 0 ? "" : ",").append(host.trim());
            } catch (Exception e) {
            } finally {
              socket.close();
            }
          }
          if (reachable.length() > 0) {
            reply.onSuccess(new JSONObject().put("response", reachable.toString()));
            return;
          }
        } catch (Exception e) {
        }
        reply.onFailure(null);
      }
    }).start();
  }

  /** Asks the HTTP DNS query URL; its answer is a semicolon-separated address list. */
  public static void fetchDns(Context context, final String query, String urlKey, ProbeListener listener) {
    final ReqListenerImp reply = new ReqListenerImp(context, listener, RequestType.TENCENT_IP);
    reply.setIpRequestId(urlKey);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String ips = request(query, null).trim().replace(';', ',');
          if (!TextUtils.isEmpty(ips)) {
            reply.onSuccess(new JSONObject().put("response", ips));
            return;
          }
        } catch (Exception e) {
        }
        reply.onFailure(null);
      }
    }).start();
  }

  /** GET without a body, else POST; the reply text, or an exception unless the answer is 200. */
  private static String request(String url, String body) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    InputStream in = null;
    try {
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      if (body != null) {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
      }
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IllegalStateException(url + " answered " + conn.getResponseCode());
      }
      in = conn.getInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        reply.write(buffer, 0, n);
      }
      return reply.toString("UTF-8");
    } finally {
      StreamUtils.closeQuietly(in);
      conn.disconnect();
    }
  }
}
