package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The client of one request (HttpExecutor makes one per call and shuts it down after). Certificates
 * are checked against the platform's trust store for every host. https goes through the platform's
 * SSLSocketFactory in its classic socket-factory form, the one every copy of that class has (Android
 * ships its own, older copy) and the one HttpExecutor reads back from the scheme.
 */
public class HttpClientFactory extends DefaultHttpClient {
    /**
     * The timeout is 20 000 ms, both to connect and between reads of the answer.
     */
    private static final int TIMEOUT_MS = 20000;

    private HttpClientFactory(HttpParams params) {
        super(params);
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MS);
        // Registering "https" replaces the default scheme's factory. Port 443 is used when the URL
        // names none.
        getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    /** A client for one of the vendor's hosts. */
    public static HttpClientFactory newClient(HttpParams params, Context context, String host) {
        // Every host gets the same client and the same certificate check.
        return new HttpClientFactory(params);
    }

    /** A client for any other host. */
    public static HttpClientFactory newClient(HttpParams params, Context context, boolean redirectToSelfSigned) {
        return new HttpClientFactory(params);
    }

    public void shutdown() {
        // Closes the client's connections; the client can't be used after this.
        getConnectionManager().shutdown();
    }
}
