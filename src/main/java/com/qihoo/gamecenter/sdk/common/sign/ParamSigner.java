package com.qihoo.gamecenter.sdk.common.sign;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/** Request values that name the game, and the reading of the servers' answers. */
public class ParamSigner {

    /** The "from" value of a request: the game's app id. */
    public static String buildByAppId(Context context) {
        // Returns the app id as DisplayUtil reads it.
        return DisplayUtil.getAppId(context);
    }

    /**
     * The answer of url as the caller reads it. The answers come as plain text with no wrapper to
     * take off, so this is the body itself.
     */
    public static String wrapPassportUrl(String url, String body) {
        // url is not read, and the body passes through unchanged.
        return body;
    }
}
