/*
 * Downloads a URL to a local file synchronously on the calling thread, using a shared OkHttp
 * client. downloadFile builds and executes a GET, and writeResponseToFile streams the body into
 * the target path in 10 KB chunks. Both return true only when every step succeeds; exceptions are
 * swallowed and reported as false.
 */
package com.qihoo.antiaddiction.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {

    /**
     * One static holder, so all downloads share the same lazily built client and its response
     * cache.
     */
    private static final OkHttpClientHolder clientHolder = new OkHttpClientHolder();

    public static boolean downloadFile(String remote, String local) {
        boolean bRet = false;
        do {
            if (TextUtils.isEmpty(remote) || clientHolder.getClient() == null) {
                break;
            }
            try {
                Request request = new Request.Builder().url(remote).build();
                Call call = clientHolder.getClient().newCall(request);
                if (null == call) {
                    break;
                }
                Response response = call.execute();
                // A non-2xx status returns false without opening the local file.
                if (response.isSuccessful() && writeResponseToFile(response, local)) {
                    bRet = true;
                }
            } catch (Exception e) {
                // ignore
            }
        } while (false);

        return bRet;
    }

    private static boolean writeResponseToFile(Response response, String path) {
        boolean bReady = false;
        if (response != null && !TextUtils.isEmpty(path)) {
            bReady = true;
        }
        if (!bReady) {
            return false;
        }

        boolean bOk = false;
        InputStream is = null;
        OutputStream out = null;
        byte[] buf = new byte[10240];
        int len;
        int lastProgress = 0;
        long totalLen = 0;
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return false;
            }
            long contentLength = body.contentLength();
            // An unknown length (-1, as with chunked responses) or a zero length is rejected
            // before any file is created.
            if (contentLength <= 0) {
                return false;
            }

            is = body.byteStream();
            if (is == null) {
                return false;
            }
            File targetFile = new File(path);
            // FileOutputStream creates or truncates the file. If the copy fails partway, the bytes
            // written so far stay on disk and false is returned.
            out = new FileOutputStream(targetFile);
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
                totalLen += len;
                // Percentage of bytes received, e.g. 5120 of 20480 bytes gives (int)(0.25 * 100) =
                // 25.
                int progress = (int) (1f * totalLen / contentLength * 100);
                if (lastProgress != progress) {
                    lastProgress = progress;
                }
            }
            out.flush();
            bOk = true;
        } catch (Exception e) {
            // ignore
        }

        // The streams are closed in separate try blocks, so a failure closing the input still lets
        // the output close.
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            // ignore
        }

        return bOk;
    }

}
