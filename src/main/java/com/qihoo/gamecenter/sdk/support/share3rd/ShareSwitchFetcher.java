/*
 * Fetches per-channel share switches from a server on a background thread and caches them in
 * preferences. It builds a signed URL carrying the appid and a nonce plus header parameters,
 * requests it, decrypts the reply with the key used for signing, and parses the JSON. When errno
 * is 0 it stores five boolean switches, any per-slot tip texts and a wxid that getShareWeixinAppid
 * reads back. There is no callback: callers read the preferences later, and a failed fetch leaves
 * earlier values in place.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareSwitchFetcher {

    public ShareSwitchFetcher() {
    }

    /**
     * Returns immediately. Each call starts a new thread that uses context for the app key, the
     * request and the preference writes.
     */
    public void fetchShareSwitch(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SupportLog.info("ShareSwitchFetcher", "begin fetch share switch...");

                String query = "https://api.share.example/10/user/getsharewayswitch?";

                String appId = AppInfo.getAppKey(context);
                // A fresh nonce is created for every request.
                String nonce = ActivityLauncher.createNonce();

                List<ActivityLauncher.NameValuePair2> allin_para_list = new ArrayList<ActivityLauncher.NameValuePair2>();
                allin_para_list.add(new ActivityLauncher.NameValuePair2("appid", appId));
                allin_para_list.add(new ActivityLauncher.NameValuePair2("nonce", nonce));

                String access_token = AccountInfo.getAccessToken();
                List<ActivityLauncher.NameValuePair2> header_para_list = new ArrayList<ActivityLauncher.NameValuePair2>();
                header_para_list.add(new ActivityLauncher.NameValuePair2("access_token", access_token));
                String sdkVer = ActivityLauncher.getSdkVersion();
                header_para_list.add(new ActivityLauncher.NameValuePair2("sdkver", sdkVer));

                // The same key signs the URL here and decrypts the response below.
                String encrypt_data = ActivityLauncher.getDesKey();

                String url = ActivityLauncher.buildSignedUrl(query, allin_para_list, header_para_list, header_para_list, encrypt_data);
                SupportLog.info("ShareSwitchFetcher", "appid=" + appId);
                SupportLog.info("ShareSwitchFetcher", "nonce=" + nonce);
                SupportLog.info("ShareSwitchFetcher", "url=" + url);

                String server_ret = HttpServerAgentWrap.requestUrl(context, url);
                SupportLog.info("ShareSwitchFetcher", "result=" + server_ret);
                // An empty response ends the thread before decrypting and before the final success
                // log.
                if(TextUtils.isEmpty(server_ret)) {
                    return;
                }

                server_ret = ActivityLauncher.decrypt(server_ret, encrypt_data);
                SupportLog.info("ShareSwitchFetcher", "server_ret: ", server_ret);

                try {
                    JSONObject json = new JSONObject(server_ret);
                    // A missing errno reads as -1, so only an explicit 0 leads to writes.
                    int errno = json.optInt("errno", -1);
                    if (errno == 0) {
                        // getJSONObject throws when "data" or "shareWays" is absent. The catch
                        // below then logs the error, and no switches are written.
                        JSONObject dataJSONObj = json.getJSONObject("data");
                        JSONObject shareSwitchJSONObj = dataJSONObj.getJSONObject("shareWays");
                        // optInt yields 0 for a missing key, so a switch is on only when its value
                        // is exactly 1.
                        boolean switch_weixin_timeline = shareSwitchJSONObj.optInt("weixin_timeline") == 1;
                        boolean switch_weixin_friends = shareSwitchJSONObj.optInt("weixin_friends") == 1;
                        boolean switch_sina_weibo = shareSwitchJSONObj.optInt("sina_weibo") == 1;
                        boolean switch_sms = shareSwitchJSONObj.optInt("sms") == 1;
                        boolean switch_copy = shareSwitchJSONObj.optInt("copy") == 1;

                        PrefUtil.putBoolean(context, "share_switch_weixintimeline", switch_weixin_timeline);
                        PrefUtil.putBoolean(context, "share_switch_weixinfriends", switch_weixin_friends);
                        PrefUtil.putBoolean(context, "share_switch_sinaweibo", switch_sina_weibo);
                        PrefUtil.putBoolean(context, "share_switch_sms", switch_sms);
                        PrefUtil.putBoolean(context, "share_switch_copy", switch_copy);

                        // Optional block. Each non-empty text is stored under the prefix plus its
                        // slot name; for example, slot "invite" is stored as
                        // "share_tip_text__invite". Empty slot names and empty texts are skipped,
                        // so earlier values stay.
                        JSONObject shareTipTexts = dataJSONObj.optJSONObject("shareWords");
                        if (shareTipTexts != null) {
                            Iterator it = shareTipTexts.keys();
                            if (it != null) {
                                while (it.hasNext()) {
                                    String slotName = it.next().toString();
                                    if (!TextUtils.isEmpty(slotName)) {
                                        String slotTipText = shareTipTexts.optString(slotName);
                                        if (!TextUtils.isEmpty(slotTipText)) {
                                            SupportLog.info("ShareSwitchFetcher", "==> slot: ", slotName, " tip: ", slotTipText);
                                            PrefUtil.putString(context, "share_tip_text__" + slotName, slotTipText);
                                        }
                                    }
                                }
                            }
                        }

                        // Defaults to "" and is written whenever errno is 0, so a response without
                        // wxid overwrites any stored id with an empty string.
                        String wxid = dataJSONObj.optString("wxid", "");
                        PrefUtil.putString(context, "share_weixin_appid", wxid);
                    }
                } catch (Throwable e) {
                    SupportLog.error("ShareSwitchFetcher", "parse share switch data error!", e);
                    e.printStackTrace();
                }

                // Also logged after a parse error is caught, since the catch does not return.
                SupportLog.info("ShareSwitchFetcher", "fetch share switch fine!");
            }
        }).start();
    }


    /**
     * 读取存储的微信appid
     */
    public static String getShareWeixinAppid(Context context){
        // The value is written only by fetchShareSwitch; before a successful fetch this returns
        // whatever PrefUtil gives for an unset key.
        return PrefUtil.getString(context, "share_weixin_appid");
    }

}
