/*
 * Keeps three counters that persist across launches, for game opens, logins and payments, each
 * stored as an int under its own PrefUtil key. Each increment method reads through its matching
 * getter, adds one and writes the result back. Every method returns 0 instead of throwing, whether
 * the context is null or an exception occurs.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * 游戏计数工具类。
 * <p>
 * 计数器：游戏启动次数、游戏登录次数、游戏支付次数。
 * 数据通过 PrefUtil 持久化。
 * </p>
 */
public class GameCountUtils {
    /**
     * 递增游戏启动计数并返回新值。
     * @param context Android 上下文
     * @return 递增后的启动计数
     */
    public static int incrementOpenGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // Reading through the getter means a negative or unreadable stored value counts as 0,
            // so the next write is 1.
            int count = getOpenGameCount(context);
            if (count < 0) {
                count = 0;
            }
            // At Integer.MAX_VALUE this wraps to a negative number, which gets stored; the next
            // read clamps it to 0, so the following increment writes 1.
            count++;
            PrefUtil.putInt(context, "open_game_counts_key", count);
            return count;
        } catch (Exception e) {
            // A failed write also returns 0, so callers can't tell it apart from a null context.
            return 0;
        }
    }

    /**
     * 获取当前累计游戏启动次数。
     * @param context Android 上下文
     * @return 启动次数，异常或负数返回 0
     */
    public static int getOpenGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // The default 0 covers the case where no increment has been stored yet.
            int count = PrefUtil.getInt(context, "open_game_counts_key", 0);
            if (count < 0) {
                count = 0;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 递增游戏登录计数并返回新值。
     * @param context Android 上下文
     * @return 递增后的登录计数
     */
    public static int incrementLoginGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int count = getLoginGameCount(context);
            if (count < 0) {
                count = 0;
            }
            count++;
            // Same read, clamp, increment and write steps as the open counter, under the login
            // key.
            PrefUtil.putInt(context, "login_game_counts_key", count);
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取当前累计游戏登录次数。
     * @param context Android 上下文
     * @return 登录次数，异常或负数返回 0
     */
    public static int getLoginGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int count = PrefUtil.getInt(context, "login_game_counts_key", 0);
            if (count < 0) {
                count = 0;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 递增游戏支付计数并返回新值。
     * @param context Android 上下文
     * @return 递增后的支付计数
     */
    public static int incrementPayGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int count = getPayGameCount(context);
            if (count < 0) {
                count = 0;
            }
            count++;
            // Same steps again, under the pay key.
            PrefUtil.putInt(context, "pay_game_counts_key", count);
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取当前累计游戏支付次数。
     * @param context Android 上下文
     * @return 支付次数，异常或负数返回 0
     */
    public static int getPayGameCount(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            int count = PrefUtil.getInt(context, "pay_game_counts_key", 0);
            if (count < 0) {
                count = 0;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
}
