/*
 * Fetches bulletin data from a fixed server endpoint and returns it as decrypted JSON.
 * fetchBulletinAsync runs fetchBulletinInfo on a new thread and posts the result back through a
 * Handler bound to the calling thread, so it must be called on a thread with a Looper.
 * fetchBulletinInfo signs a query with the app key, a nonce, a fixed match flag and the SDK
 * version, sends it, decrypts the reply with the same key and parses it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks {

    public static void fetchBulletinAsync (final Context context, final BulletinInfoListener listener) {
        // Created on the caller's thread, which ties it to that thread's Looper; the Handler
        // constructor throws when there is none.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run () {
                // May be null when the request, decryption or parsing fails; the listener receives
                // that null as is.
                final JSONObject jsonObject = fetchBulletinInfo(context);

                // A null listener still makes the request; the result is simply dropped.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run () {
                            listener.onBulletinLoaded(jsonObject);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 从网络请求数据
     *
     * @return 返回请求的数据，解析失败时返回 null
     */
    public static JSONObject fetchBulletinInfo (Context context) {
        String url = "http://api.bulletin.example/10/popup/popwin?";

        List<ActivityLauncher.NameValuePair2> filterParams = new ArrayList<ActivityLauncher.NameValuePair2>();
        String appkey = DisplayUtil.getAppKey(context);
        String nonce = ActivityLauncher.createNonce();
        filterParams.add(new ActivityLauncher.NameValuePair2("appid", appkey));
        filterParams.add(new ActivityLauncher.NameValuePair2("nonce", nonce));

        List<ActivityLauncher.NameValuePair2> nvps = new ArrayList<ActivityLauncher.NameValuePair2>();

        nvps.add(new ActivityLauncher.NameValuePair2("match", "1"));

        String sdkVersion = ActivityLauncher.getSdkVersion();
        nvps.add(new ActivityLauncher.NameValuePair2("sdkver", sdkVersion));

        String desKey = ActivityLauncher.getDesKey();
        // The signing key is read once and reused below to decrypt the reply.
        String params = ActivityLauncher.buildSignedUrl(url, filterParams, nvps, nvps, desKey);


        SupportLog.info("BulletinTasks", "appid=", appkey);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        SupportLog.info("BulletinTasks", "match=1");

        String retDes = HttpServerAgentWrap.requestUrlWithParam(context, params, desKey);
        SupportLog.info("BulletinTasks", "server ret = ", retDes);
        String ret = retDes;

        // A null reply skips decryption, and the JSONObject constructor then fails, so the method
        // returns null.
        if (ret != null) {
            ret = ActivityLauncher.decrypt(retDes, desKey);
            SupportLog.info("BulletinTasks", "decoded server ret = ", ret);
        }
        JSONObject result = null;
        try {
            // Throwable is caught, so any parse failure yields null instead of an exception.
            result = new JSONObject(ret);
        } catch (Throwable e) {
            SupportLog.error("BulletinTasks", "fetchBulletinInfo parse error",
                    e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Called on the thread that called fetchBulletinAsync, with null when the fetch failed.
     */
    public interface BulletinInfoListener {
        void onBulletinLoaded (JSONObject data);
    }
}
