package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.LoanManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告相关的特殊URL工具类
 */
public class BulletinHelper {

    /**
     * 特殊URL前缀
     */
    private static final String SPECIAL_SCHEME_PREFIX = "http://__";

    /**
     * lamp页面
     */
    private static final String SPECIAL_URL_PREFIX_LAMP = SPECIAL_SCHEME_PREFIX + "lamp";

    /**
     * loan页面
     */
    private static final String SPECIAL_URL_PREFIX_LOAN =
            SPECIAL_SCHEME_PREFIX + "loan";

    public static final boolean isSpecialScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(SPECIAL_SCHEME_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * 是否特殊页面
     */
    public static final boolean isSpecialUrl(String url) {
        if (isLampUrl(url) || isLoanUrl(url)) {
            return true;
        }
        return false;
    }

    /**
     * 是否lamp页面
     */
    public static final boolean isLampUrl(String url) {
        if (SPECIAL_URL_PREFIX_LAMP.equals(url)) {
            return true;
        }
        return false;
    }

    /**
     * 是否loan页面
     */
    public static final boolean isLoanUrl(String url) {
        if (SPECIAL_URL_PREFIX_LOAN.equals(url)) {
            return true;
        }
        return false;
    }


    /**
     * 打开特殊页面
     *
     * @param ctx
     * @param specialUrl
     * @return 总是返回false
     */
    public static final boolean openSpecialUrl(Context ctx, String specialUrl) {
        // Returns false on every path, so callers cannot tell from the result whether anything
        // opened.
        SupportLog.info("BulletinHelper", "openSpecialUrl: ", specialUrl);
        // 网络不通，直接返回
        if (!SupportUtils.checkNetwork(ctx,
                "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01")) {
            return false;
        }
        // 上报统计
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("from", "BulletinHelper");
        // A null url is stored as "" so the stat map never holds a null value.
        dataMap.put("url", TextUtils.isEmpty(specialUrl) ? "" : specialUrl);
        boolean flag = false;

        // Only the loan URL triggers an action; a lamp URL passes the network check, builds the
        // map and returns without doing anything.
        if (isLoanUrl(specialUrl)) {
            StatReporter.onEventWithParams(ctx, "360sdk_wukong_homepage_show", dataMap);
            // Both Exception and other Throwables are caught and only logged, so a failure while
            // opening the loan page never reaches the caller.
            try {
                LoanManager.getInstance().openLoan(ctx, DisplayUtil.getAppIdNumber(ctx) + "",
                        AccountInfo.getUid());
            } catch (Exception e) {
                SupportLog.error("BulletinHelper", "openLoan  exception. ", e);
            } catch (Throwable e) {
                SupportLog.error("BulletinHelper", "openLoan  exception. ", e);
            }
            flag = false;
        }

        return flag;
    }
}
