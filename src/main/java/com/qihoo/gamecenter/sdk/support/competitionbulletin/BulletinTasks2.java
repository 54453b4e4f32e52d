/*
 * Fetches the current user's bottom-bar profile and the competition popup activity from the
 * server, and wraps image download for bulletin entries. Each sync fetch builds a signed URL from
 * appid and nonce headers plus query parameters, sends it, decrypts the reply with the same DES
 * key and parses it as JSON, returning null when the request or parse fails. The async variants
 * run the sync fetch on a new thread and post the result back through a Handler made on the
 * calling thread. Callback2 is the result interface for all three callback-taking methods.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher.NameValuePair2;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper.ImageCallback;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinTasks2 {

    /**
     * Receives the parsed reply, or null when the request, decryption or parse failed.
     */
    public static interface Callback2 {
        void onResult(JSONObject info);
    }

    public static void getBottomBarUserInfoAsync(final Context ctx, final Callback2 cb) {
        // The Handler is created on the calling thread before the worker starts, so the callback
        // runs on that thread; the caller's thread must have a Looper or this constructor throws.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject info = getBottomBarUserInfoSync(ctx);
                // With a null callback the request is still made and its result is dropped.
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(info);
                        }
                    });
                }
            }
        }).start();
    }

    public static JSONObject getBottomBarUserInfoSync(Context ctx) {
        String urlPrefix = "http://api.service.example/10/user/profile?";
        List<NameValuePair2> headers = new ArrayList<NameValuePair2>();
        String appId = DisplayUtil.getAppId(ctx);
        String nonce = ActivityLauncher.createNonce();
        headers.add(new NameValuePair2("appid", appId));
        headers.add(new NameValuePair2("nonce", nonce));
        List<NameValuePair2> params = new ArrayList<NameValuePair2>();
        // The token is read from AccountInfo without any login check, so whatever value it holds
        // is sent as is.
        String accessToken = AccountInfo.getAccessToken();
        params.add(new NameValuePair2("access_token", accessToken));
        params.add(new NameValuePair2("lite", "1"));
        String sdkVer = ActivityLauncher.getSdkVersion();
        params.add(new NameValuePair2("sdkver", sdkVer));
        String key = ActivityLauncher.getDesKey();
        String finalUrl = ActivityLauncher.buildSignedUrl(urlPrefix, headers, params, params, key);
        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync url = ", finalUrl);
        SupportLog.info("BulletinTasks", "appid=", appId);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        // The same key used for signing is passed to the request and then to decrypt the reply.
        String serverRet = HttpServerAgentWrap.requestUrlWithParam(ctx, finalUrl, key);
        SupportLog.info("BulletinTasks", "getBottomBarUserInfoSync server ret = ", serverRet);
        // A null reply skips decryption and stays null, which the parse below turns into a null
        // result.
        if (serverRet != null) {
            serverRet = ActivityLauncher.decrypt(serverRet, key);
        }
        JSONObject json = null;
        try {
            // A null or malformed reply makes the JSONObject constructor throw; the catch logs it
            // and the method returns null.
            json = new JSONObject(serverRet);
        } catch (Throwable t) {
            SupportLog.error("BulletinTasks", "getBottomBarUserInfoSync parse res error", t.getLocalizedMessage());
        }
        return json;
    }

    /**
     * Delegates to ImageDownloadHelper to map an entry's info to its image path.
     */
    public static String stringUrlByEntryInfo(JSONObject info) {
        return ImageDownloadHelper.getImagePath(info);
    }

    /**
     * Unlike the async fetches, no Handler is used here, so cb runs on whatever thread
     * ImageDownloadHelper calls onImageReady from.
     */
    public static void fetchBulletinInfoWithCallback(Context ctx, boolean useCache, String imageUrl, final Callback2 cb) {
        ImageDownloadHelper.downloadImageAsync(ctx, useCache, imageUrl, new ImageCallback() {
            @Override
            public void onImageReady(JSONObject info) {
                if (cb != null) {
                    cb.onResult(info);
                }
            }
        });
    }
    
    /**
     * Same thread-then-post pattern as getBottomBarUserInfoAsync, wrapping the popup activity
     * fetch.
     */
    public static void fetchBulletinInfoAsync(final Context ctx, final Callback2 cb) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject info = fetchBulletinInfoSync(ctx);
                if (cb != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(info);
                        }
                    });
                }
            }
        }).start();
    }

    
    /**
     * No access token is sent, so this fetch does not need a logged-in user; match=1 is the only
     * request-specific parameter.
     */
    public static JSONObject fetchBulletinInfoSync(Context ctx) {
        String urlPrefix = "http://api.service.example/10/popup/activity?";
        List<NameValuePair2> headers = new ArrayList<NameValuePair2>();
        String appId = DisplayUtil.getAppId(ctx);
        String nonce = ActivityLauncher.createNonce();
        headers.add(new NameValuePair2("appid", appId));
        headers.add(new NameValuePair2("nonce", nonce));
        List<NameValuePair2> params = new ArrayList<NameValuePair2>();
        params.add(new NameValuePair2("match", "1"));
        String sdkVer = ActivityLauncher.getSdkVersion();
        params.add(new NameValuePair2("sdkver", sdkVer));
        String key = ActivityLauncher.getDesKey();
        String finalUrl = ActivityLauncher.buildSignedUrl(urlPrefix, headers, params, params, key);
        SupportLog.info("BulletinTasks", "appid=", appId);
        SupportLog.info("BulletinTasks", "nonce=", nonce);
        SupportLog.info("BulletinTasks", "match=1");
        String serverRet = HttpServerAgentWrap.requestUrlWithParam(ctx, finalUrl, key);
        SupportLog.info("BulletinTasks", "server ret = ", serverRet);
        if (serverRet != null) {
            // Decrypted in place, and the decoded text is logged before parsing.
            serverRet = ActivityLauncher.decrypt(serverRet, key);
            SupportLog.info("BulletinTasks", "decoded server ret = ", serverRet);
        }
        JSONObject json = null;
        try {
            json = new JSONObject(serverRet);
        } catch (Throwable t) {
            SupportLog.error("BulletinTasks", "fetchBulletinInfo parse error", t.getLocalizedMessage());
        }
        return json;
    }
}
