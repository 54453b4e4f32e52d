/*
 * Reads the cloud-play configuration stored for this app under /sdcard/hmcp-apkinfos and builds
 * the encrypted message bodies that Heartbeat posts. A per-package .info JSON file supplies the
 * login fields, which are decrypted one by one when its version is 1.1.0. A per-package -cid file
 * supplies the cid, and an -ext.json file in a folder named after the bid supplies the base URL.
 * Every getter re-reads and re-parses its file on each call, with nothing cached. Message bodies
 * are JSON built from DisplayUtil data, encrypted with DES/CBC under the secret key and then
 * Base64-encoded.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmyUtils {
    private static String tag = "HmyUtils";

    /**
     * Holds the fields read from the .info JSON. JsonUtil.optString fills each one, so a missing
     * key yields "" rather than null.
     */
    public static class LoginInfo2 {
        public String token = null;
        public String version = null;
        public String channelid = null;
        public String secretkey = null;
        public String from = null;
        public String payaction = null;
        public String bid = null;
    }

    /**
     * Returns -1 outside the runtime, 1 when the info file's payaction is exactly "1", and 0
     * otherwise, including when the info file is missing or unreadable.
     */
    public static int checkPayAction(Context ctx,boolean isRemote,String runtimePath) {
        boolean isPackageExisted = EnvironmentChecker.isRuntimeAvailable(runtimePath,isRemote);
        if(!isPackageExisted) {
            return -1;
        }
        String payaction = getHmyPayAction(ctx);
        String hmyVersion = getHmyVersion(ctx);
        if("1".equals(payaction)) {
            return 1;
        }
        return 0;
    }


    /**
     * Builds /sdcard/hmcp-apkinfos/<package>.info. If getPackageName throws, the package part is
     * empty and the path becomes /sdcard/hmcp-apkinfos/.info.
     */
    private static String getHmyInfoPath(Context ctx){
        String Path_star = "/sdcard/hmcp-apkinfos/";
        String Path_end = ".info";
        String pkg = "";
        try {
            pkg = ctx.getPackageName();
        } catch (Exception e){
        }
        String hmyInfoPath = Path_star + pkg + Path_end;
        HmyLog.log("pkg getHmyInfoPath hmyInfoPath =" + hmyInfoPath);
        return hmyInfoPath;
    }

    private static String getHmyInfoValue(Context ctx) {
        String info = "";
        try {
            String cidFilePath = getHmyInfoPath(ctx);
            HmyLog.log("getHmyInfoValue cidFilePath=" + cidFilePath);
            info = DisplayUtil.readFile(cidFilePath);
            // Any exception while reading or trimming is caught, and the method then returns "".
            info = info.trim();
            HmyLog.log("getHmyInfoValue 11info=" + info);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Returns null for a null context, an empty or unreadable info file, malformed JSON, or a
     * version other than empty, 1.0.0 or 1.1.0. Versions are compared case-insensitively.
     */
    public static LoginInfo2 getHmyLoginInfo(Context ctx) {
        HmyLog.log("getHmyLoginInfo start ctx=" + ctx);
        if(ctx == null) {
            return null;
        }
        String info = getHmyInfoValue(ctx);
        HmyLog.log("getHmyLoginInfo info=" + info);
        if(TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            LoginInfo2 infotmp = new LoginInfo2();
            final JSONObject info_json = new JSONObject(info);
            infotmp.version = JsonUtil.optString(info_json, "version");
            infotmp.token = JsonUtil.optString(info_json, "token");
            infotmp.channelid = JsonUtil.optString(info_json, "channelid");
            infotmp.secretkey = JsonUtil.optString(info_json, "secretkey");
            infotmp.from = JsonUtil.optString(info_json, "from");
            infotmp.payaction = JsonUtil.optString(info_json, "payaction");
            infotmp.bid = JsonUtil.optString(info_json, "bid");
            // Empty and 1.0.0 versions use the fields exactly as read. version, from and payaction
            // are never decrypted in either branch.
            if(TextUtils.isEmpty(infotmp.version) || "1.0.0".equalsIgnoreCase(infotmp.version)) {
                return infotmp;
            } else if("1.1.0".equalsIgnoreCase(infotmp.version)) {
                HmyLog.log("start szhmy version decry123...");
                // decryptField turns an empty field or a failed decryption into "", so one bad
                // field becomes empty instead of failing the whole parse.
                infotmp.token = decryptField(infotmp.token);
                HmyLog.log("info decry token 是否为空？" + TextUtils.isEmpty(infotmp.token));
                infotmp.channelid = decryptField(infotmp.channelid);
                HmyLog.log("info decry channelid=" + infotmp.channelid);
                infotmp.secretkey = decryptField(infotmp.secretkey);
                HmyLog.log("info decry secretkey 是否为空？" + TextUtils.isEmpty(infotmp.secretkey));
                infotmp.bid = decryptField(infotmp.bid);
                HmyLog.log("info decry bid=" + infotmp.bid);
                return infotmp;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Returns "" when there is no login info. For an empty or 1.0.0 version the file's bid is
     * replaced with a fixed constant, and for 1.1.0 the decrypted bid is returned.
     */
    public static String getHmyBid(Context ctx) {
        HmyLog.log("start getHmyBid...");
        String bid = "";
        final LoginInfo2 loginInfo = getHmyLoginInfo(ctx);
        if(loginInfo == null) {
            return bid;
        }
        if(TextUtils.isEmpty(loginInfo.version) || "1.0.0".equalsIgnoreCase(loginInfo.version)) {
            loginInfo.bid = "YOUR_BID";
        }
        HmyLog.log("start getHmyBid bid end =" + loginInfo.bid);
        return loginInfo.bid;
    }

    /**
     * Returns "" when there is no login info, and otherwise the secret key as parsed, already
     * decrypted for 1.1.0. The message builders treat an empty key as missing and fall back to a
     * built-in key.
     */
    public static String getHmySecretKey(Context ctx) {
        HmyLog.log("getHmySecretKey start");
        String secretKey = "";
        final LoginInfo2 loginInfo = getHmyLoginInfo(ctx);
        if(loginInfo == null) {
            return secretKey;
        }
        HmyLog.log("getHmySecretKey secretkey 是否为空？" + TextUtils.isEmpty(loginInfo.secretkey));
        return loginInfo.secretkey;
    }

    /**
     * Returns "" when the info file can't be used; otherwise returns the version string from the
     * file, which may itself be "".
     */
    public static String getHmyVersion(Context ctx) {
        HmyLog.log("getHmyVersion start");
        String version = "";
        final LoginInfo2 loginInfo = getHmyLoginInfo(ctx);
        if(loginInfo == null) {
            return version;
        }
        HmyLog.log("getHmyVersion end =" + loginInfo.version);
        return loginInfo.version;
    }

    /**
     * Returns "" without login info; otherwise returns the channel id, decrypted for version 1.1.0
     * and raw for older versions.
     */
    public static String getHmyChannelId(Context ctx) {
        HmyLog.log("getHmyChannelValue start");
        String channelId = "";
        final LoginInfo2 loginInfo = getHmyLoginInfo(ctx);
        if(loginInfo == null) {
            return channelId;
        }
        HmyLog.log("getHmyChannelValue channelid=" + loginInfo.channelid);
        return loginInfo.channelid;
    }

    /**
     * Returns "" without login info. Otherwise returns payaction as read, since it is never
     * decrypted, and checkPayAction compares it with "1".
     */
    private static String getHmyPayAction(Context ctx) {
        HmyLog.log("getHmyPayAction start");
        String payAction = "";
        final LoginInfo2 loginInfo = getHmyLoginInfo(ctx);
        if(loginInfo == null) {
            return payAction;
        }
        HmyLog.log("getHmyPayAction payaction=" + loginInfo.payaction);
        return loginInfo.payaction;
    }

    /**
     * Builds /sdcard/hmcp-apkinfos/<bid>/<cid>-ext.json. For bid b1 and cid c9 this gives
     * /sdcard/hmcp-apkinfos/b1/c9-ext.json. An empty bid or cid leaves that path segment empty.
     */
    private static String getHmyExtJsonPath(Context ctx) {
        String extStr = "-ext.json";
        String hmyBid = getHmyBid(ctx);
        HmyLog.log("start getHmyExtjsonPath bid=" + hmyBid);
        String Path_star = "/sdcard/hmcp-apkinfos/";
        String hmyCid = getHmyCid(ctx);
        String file_path = Path_star + hmyBid + "/" + hmyCid + extStr;
        return file_path;
    }

    /**
     * Returns "" when the ext file is empty or has no baseUrl. Otherwise it appends
     * /messageService/send/<bid>/<cid>/<md5 of device id>, using File.separator, which is / on
     * Android. For a baseUrl X, bid b1 and cid c9, the result is
     * X/messageService/send/b1/c9/<md5>. An exception after baseUrl was read returns the bare base
     * URL, trimmed.
     */
    public static String getHmyBaseUrl(Context ctx) {
        HmyLog.log("===========getHmyBaseUrl start=========" + ctx);
        String first_url = "";
        try {
            String baseUrlFilePath = getHmyExtJsonPath(ctx);
            HmyLog.log("===========getHmyBaseUrl baseUrlFilePath=========" + baseUrlFilePath);
            String jsonContent = DisplayUtil.readFile(baseUrlFilePath);
            HmyLog.log("===========getHmyBaseUrl baseUrlFilePath jsonContent=========" + jsonContent);
            if(TextUtils.isEmpty(jsonContent)) {
                return first_url;
            }
            final JSONObject jsonStr = new JSONObject(jsonContent);
            first_url = JsonUtil.optString(jsonStr, "baseUrl");
            HmyLog.log("===jsonContent 解析 baseUrl=" + first_url);
            if(TextUtils.isEmpty(first_url)) {
                return "";
            } else {
                String md5Str = HashUtils.md5(DisplayUtil.getDeviceId(ctx));
                String hmyBid = getHmyBid(ctx);
                HmyLog.log("getHmyBaseUrl bid=" + hmyBid);
                String hmyCid = getHmyCid(ctx);
                String last_url_temp = "/messageService/send/" + hmyBid + File.separator + hmyCid
                        + File.separator + md5Str;
                first_url = first_url + last_url_temp;
                HmyLog.log("getHmyBaseUrl final url temp = " + first_url);
            }
        } catch (Exception e){
        }
        return first_url.trim();
    }

    /**
     * Builds /sdcard/hmcp-apkinfos/<package>-cid, with the same empty-package fallback as the info
     * path.
     */
    private static String getHmyCidFilePath(Context ctx) {
        String ext = "-cid";
        String Path_star = "/sdcard/hmcp-apkinfos/";
        String pkg = "";
        try {
            pkg = ctx.getPackageName();
        } catch (Exception e){
        }
        return Path_star + pkg + ext;
    }

    /**
     * The cid file holds comma-separated values, and only the first, trimmed, is used. For content
     * " c9 ,x" the cid is "c9". A missing or unreadable file yields "".
     */
    public static String getHmyCid(Context ctx) {
        HmyLog.log("===========getHmyCidValue start=========" + ctx);
        String cid = "";
        try {
            String cidFilePath = getHmyCidFilePath(ctx);
            HmyLog.log("===========getHmyCidValue cidFilePath=========" + cidFilePath);
            String str = DisplayUtil.readFile(cidFilePath);
            HmyLog.log("===========getHmyCidValue cidFilePath cidStr=========" + str);
            String[] ar = str.split(",");
            if(ar != null && ar.length > 0) {
                cid = ar[0];
                cid = cid.trim();
            }
        } catch (Exception e) {
        }
        HmyLog.log("===========getHmyCidValue cidFilePath cid value =========" + cid.trim());
        return cid.trim();
    }

    /**
     * Builds a gameinfo object with timestamp, package, app name, game version, app key and SDK
     * version, and an otherinfo object with device fields. putOpt skips null values.
     */
    private static String buildHeartbeatJson(Activity a) {
        JSONObject mJsonObject = new JSONObject();
        try {
            //游戏信息
            JSONObject gameinfo = new JSONObject();
            gameinfo.putOpt("g_timestamps",System.currentTimeMillis());
            gameinfo.putOpt("g_pkgname", DisplayUtil.getPackageName(a));
            gameinfo.putOpt("g_appname", DisplayUtil.getAppName(a));
            gameinfo.putOpt("g_gamever", DisplayUtil.getVersionName(a));
            gameinfo.putOpt("g_appkey", DisplayUtil.getAppKey(a));
            gameinfo.putOpt("g_sdkver", DisplayUtil.getSdkVersion());
            // gameinfo is attached only once it is fully built. If building otherinfo throws, the
            // Throwable is logged and the body keeps gameinfo alone; an earlier failure leaves
            // "{}".
            mJsonObject.put("gameinfo", gameinfo);

            //手机信息
            JSONObject otherinfo = new JSONObject();
            otherinfo.putOpt("o_m2",DisplayUtil.getM2(a));
            otherinfo.putOpt("o_nettype",String.valueOf(DisplayUtil.getNetType(a)));
            mJsonObject.put("otherinfo",otherinfo);
        } catch (Throwable e) {
            Logger.e(tag, e);
        }
        return mJsonObject.toString();
    }

    public static String getHeartbeatMessage(Activity a) {
        HmyLog.log(" 定时心跳 postToHmyMsg ");

        String plaintext = buildHeartbeatJson(a);

        HmyLog.log("上传心跳信息加密前：" + plaintext);
        String hmyKey = getHmySecretKey(a);
        if(TextUtils.isEmpty(hmyKey)) {
            // Used only when the info file yields no secret key. Both message builders fall back
            // to the same built-in key.
            hmyKey = "DES_KEY1";
        }
        //进行DES加密
        String cryotographic = encryptString(plaintext,hmyKey);
        HmyLog.log("上传信息加密后：" + cryotographic);
        return cryotographic;
    }

    /**
     * Uses the same layout and failure handling as the heartbeat body, plus a leading
     * phone_assistant object whose pay value is 1.
     */
    private static String buildPayMessageJson(Context ctx) {
        JSONObject mJsonObject = new JSONObject();
        try {
            JSONObject payinfo = new JSONObject();
            payinfo.putOpt("pay",1);
            mJsonObject.put("phone_assistant", payinfo);

            //游戏信息
            JSONObject gameinfo = new JSONObject();
            gameinfo.putOpt("g_timestamps",System.currentTimeMillis());
            gameinfo.putOpt("g_pkgname", DisplayUtil.getPackageName(ctx));
            gameinfo.putOpt("g_appname", DisplayUtil.getAppName(ctx));
            gameinfo.putOpt("g_gamever", DisplayUtil.getVersionName(ctx));
            gameinfo.putOpt("g_appkey", DisplayUtil.getAppKey(ctx));
            gameinfo.putOpt("g_sdkver", DisplayUtil.getSdkVersion());
            mJsonObject.put("gameinfo", gameinfo);

            //手机信息
            JSONObject otherinfo = new JSONObject();
            otherinfo.putOpt("o_m2",DisplayUtil.getM2(ctx));
            otherinfo.putOpt("o_nettype",String.valueOf(DisplayUtil.getNetType(ctx)));
            mJsonObject.put("otherinfo",otherinfo);
        } catch (Throwable e) {
            Logger.e(tag, e);
        }
        return mJsonObject.toString();
    }

    public static String getPayMessage(Context ctx) {
        HmyLog.log("上传支付心跳的 数据 postToHmyPayMsg start");

        String plaintext = buildPayMessageJson(ctx);

        HmyLog.log("上传信息加密前：" + plaintext);
        HmyLog.log("上传信息加密前length：" + plaintext.length());
        String hmyKey = getHmySecretKey(ctx);
        if(TextUtils.isEmpty(hmyKey)) {
            hmyKey = "DES_KEY1";
        }
        HmyLog.log("上传信息加密的key是否为空？" + TextUtils.isEmpty(hmyKey));
        String cryotographic = encryptString(plaintext,hmyKey);
        HmyLog.log("上传信息加密后end：" + cryotographic);
        HmyLog.log("上传信息加密后length：" + cryotographic.length());
        return cryotographic;
    }

    /**
     * Decrypts one 1.1.0 field with the fixed field key. Empty input or any failure yields "".
     */
    private static String decryptField(String info) {
        String ret = "";
        if (TextUtils.isEmpty(info)) {
            return ret;
        }
        try {
            String desKey = "DES_KEY2";
            ret = decryptString(info, desKey);
        } catch (Exception e){
        }
        return ret;
    }

    /**
     * Uses DES/CBC/PKCS5Padding with the same key bytes as both key and IV, so the key must be
     * exactly 8 bytes for the IV to be accepted. Returns null for null or empty input, or for any
     * failure.
     */
    public static byte[] desEncrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        byte[] arrayOfByte = null;
        IvParameterSpec localIvParameterSpec = null;
        SecretKeySpec localSecretKeySpec = null;
        byte[] paramArrayOfByteTmp = null;
        Cipher localCipher = null;
        try {
            if ((paramArrayOfByte1 != null) && (paramArrayOfByte1.length > 0)) {
                paramArrayOfByteTmp = paramArrayOfByte1;
                localIvParameterSpec = new IvParameterSpec(paramArrayOfByte2);
                localSecretKeySpec = new SecretKeySpec(paramArrayOfByte2, "DES");
                localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE.
                localCipher.init(1, localSecretKeySpec, localIvParameterSpec);
                arrayOfByte = localCipher.doFinal(paramArrayOfByteTmp);
            }
        } catch (Throwable e) {
            e.printStackTrace();;
        }
        return arrayOfByte;
    }

    public static String encryptString(String plaintext, String desKey) {
        String ret  = "";
        if (!TextUtils.isEmpty(plaintext) && !TextUtils.isEmpty(desKey)){
            try{
                // Text and key are turned into bytes with the platform default charset, which
                // decryptString also uses to rebuild the text.
                byte[] bytes = desEncrypt(plaintext.getBytes(), desKey.getBytes());
                // DEFAULT flags wrap the output every 76 characters and add a trailing newline. A
                // null result from desEncrypt makes encode throw, which is caught and yields "".
                byte[] base64Encoded = Base64.encode(bytes,Base64.DEFAULT);
                ret = new String(base64Encoded);
            }catch (Throwable e){
                Logger.e(tag, "", e);
            }
        }
        return ret;
    }

    /**
     * Base64-decodes the text here, and desDecrypt decodes it once more before the cipher runs, so
     * the input must be Base64 of Base64 of the ciphertext. Empty input, any failure, or a null
     * result from desDecrypt returns "".
     */
    public static String decryptString(String cipherText, String desKey) {
        String ret = "";
        if (!TextUtils.isEmpty(cipherText) && !TextUtils.isEmpty(desKey)) {
            try {
                byte[] bytes = desDecrypt(Base64.decode(
                        cipherText.getBytes(), Base64.DEFAULT), desKey.getBytes());
                ret = new String(bytes);
            } catch (Throwable e) { }
        }
        return ret;
    }

    /**
     * Mirrors desEncrypt for decryption, with the same key-as-IV rule. Returns null for empty
     * input or any failure.
     */
    public static byte[] desDecrypt(byte[] src, byte[] keyData) {
        byte[] ret = null;
        Cipher cipher = null;
        SecretKeySpec key = null;
        byte[] decode = null;
        IvParameterSpec iv = null;
        try {
            if (src != null && src.length > 0) {
                // This second decode is why decryptString's input passes through Base64 twice.
                decode = Base64.decode(src, Base64.DEFAULT);
                iv = new IvParameterSpec(keyData);
                key = new SecretKeySpec(keyData, "DES");
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                ret = cipher.doFinal(decode);
            }
        } catch (Throwable e) {}
        return ret;
    }
}
