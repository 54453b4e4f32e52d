package com.qihoo.gamecenter.sdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/** Helpers of the HTTP layer: reading answers, the request URL and the answer's cookies. */
public class HttpUtils {

    /** The entity's content, unpacked when the server compressed it (HttpExecutor asks for gzip, deflate). */
    public static InputStream getInputStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        // The value is lower-cased so "GZIP" also matches. With no Content-Encoding the body is
        // read as sent.
        String value = encoding == null ? "" : encoding.getValue().toLowerCase();
        // gzip is checked first, so a header naming both is read as gzip.
        if (value.contains("gzip")) {
            return new GZIPInputStream(in);
        }
        if (value.contains("deflate")) {
            return new InflaterInputStream(in);
        }
        return in;
    }

    /** The whole stream as UTF-8 text. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream. It returns 0 only for an empty buffer, which
        // this one never is.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Bytes are decoded only once all have arrived, so a multi-byte character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * The URL without surrounding blanks and with the characters a URI may not hold (a space, '|',
     * '"', ...) percent-encoded, so that a request can be built from it.
     */
    public static String normalizeUrl(String url) {
        String illegal = " \"<>\\^`{|}";
        StringBuilder sb = new StringBuilder();
        // The URL is trimmed first, so blanks at the ends are dropped, not encoded.
        for (char c : url.trim().toCharArray()) {
            if (illegal.indexOf(c) >= 0) {
                // For example, a space becomes %20 and '|' becomes %7C. '%' itself is kept, so an
                // already encoded URL is not encoded twice.
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The "name=value" part of each Set-Cookie header of the answer. */
    public static String[] extractCookies(HttpResponse response) {
        Header[] headers = response.getHeaders("Set-Cookie");
        String[] cookies = new String[headers.length];
        for (int i = 0; i < headers.length; i++) {
            String value = headers[i].getValue();
            int end = value.indexOf(';');
            // For example, "sid=ab; Path=/" gives "sid=ab", and a value without ';' is taken
            // whole.
            cookies[i] = end < 0 ? value : value.substring(0, end);
        }
        return cookies;
    }
}
