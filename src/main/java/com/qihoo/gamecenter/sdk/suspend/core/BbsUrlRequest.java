/*
 * Fetches the forum address for the current app from a game-center server. getBbsUrlFromServer
 * builds a signed request url from the app id, a nonce, the access token and the SDK version,
 * sends it and decrypts the reply with the same key. BbsUrlInfo.parse turns that JSON into an
 * errno and a url. fetchBbsUrl runs both on a new thread and hands the result to the callback on
 * the caller's thread.
 */
package com.qihoo.gamecenter.sdk.suspend.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BbsUrlRequest {

    public static class BbsUrlInfo {
        public String bbsUrl;
        public int errno = -1;

        /**
         * Returns null for empty input, for text that is not valid JSON, and when data is missing,
         * since getJSONObject then throws and the catch below returns null. A nonzero or missing
         * errno returns an object with that errno, or -1, and a null url. Example: {"errno":3}
         * gives errno 3 and bbsUrl null, while {"errno":0,"data":{}} gives errno 0 and bbsUrl
         * empty.
         */
        public static BbsUrlInfo parse(String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(str);
                BbsUrlInfo bbsUrlInfo = new BbsUrlInfo();
                bbsUrlInfo.errno = jsonObject.optInt("errno", -1);
                if (bbsUrlInfo.errno != 0) {
                    return bbsUrlInfo;
                }
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    bbsUrlInfo.bbsUrl = dataObject.optString("bbs", "");
                    return bbsUrlInfo;
                }
                return null;
            } catch (Throwable throwable) {
                SupportLog.error("BBSUrlRequest", "parse error", throwable.getLocalizedMessage());
                return null;
            }
        }
    }

    public interface BbsUrlCallback {
        void onResult(BbsUrlInfo bbsUrlInfo);
    }

    public static boolean fetchBbsUrl(final Context context, final BbsUrlCallback bbsUrlCallback) {
        if (context == null) {
            return false;
        }
        // Binds to the calling thread's looper, which is where the callback runs. The method
        // returns true as soon as the thread starts, before any result exists.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BbsUrlInfo parse = BbsUrlInfo.parse(BbsUrlRequest.getBbsUrlFromServer(context));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bbsUrlCallback != null) {
                            bbsUrlCallback.onResult(parse);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    public static String getBbsUrlFromServer(Context context) {
        if (context == null) {
            return null;
        }
        String str = "http://api.gamecenter.example/10/popup/bbs?";
        // The app id and nonce go in one parameter list and the access token and SDK version in
        // another; a fresh nonce is made on every call.
        List<ActivityLauncher.NameValuePair2> arrayList = new ArrayList<>();
        String appId = DisplayUtil.getAppId(context);
        String generateNonce = ActivityLauncher.createNonce();
        arrayList.add(new ActivityLauncher.NameValuePair2("appid", appId));
        arrayList.add(new ActivityLauncher.NameValuePair2("nonce", generateNonce));
        List<ActivityLauncher.NameValuePair2> arrayList2 = new ArrayList<>();
        String accessToken = AccountInfo.getAccessToken();
        arrayList2.add(new ActivityLauncher.NameValuePair2("access_token", accessToken));
        String sdkVersion = ActivityLauncher.getSdkVersion();
        arrayList2.add(new ActivityLauncher.NameValuePair2("sdkver", sdkVersion));
        String signKey = ActivityLauncher.getDesKey();
        String buildSignedUrl = ActivityLauncher.buildSignedUrl(str, arrayList, arrayList2, arrayList2, signKey);
        SupportLog.info("BBSUrlRequest", "getBBSUrlInfoFromServer url = ", buildSignedUrl);
        String requestUrlWithParam = HttpServerAgentWrap.requestUrlWithParam(context, buildSignedUrl, signKey);
        // A null response from a failed request is returned as null unchanged, and parse then
        // yields a null BbsUrlInfo.
        if (requestUrlWithParam != null) {
            String decryptResponse = ActivityLauncher.decrypt(requestUrlWithParam, signKey);
            SupportLog.info("BBSUrlRequest", "getBBSUrlInfoFromServer ret = ", decryptResponse);
            requestUrlWithParam = decryptResponse;
        }
        return requestUrlWithParam;
    }
}
