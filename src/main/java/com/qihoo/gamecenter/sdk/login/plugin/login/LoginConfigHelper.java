/*
 * Reads and writes login switches and texts kept in the "qh_login_cfg" preference store through
 * PrefUtil. On/off switches are stored as longs, 1 for on and 0 for off, and each reader defaults
 * to 1, so a switch that was never written counts as on. String settings fall back to built-in
 * defaults when the stored value is empty, and formatLoginSuccessTips builds on
 * getLoginSuccessTips to fill in a user name.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class LoginConfigHelper
{
  /**
   * A missing key yields the default 1, so one-key login stays on until setOneKeyLoginOff stores
   * 0.
   */
  public static boolean isOneKeyLoginOn(Context context)
  {
    return 1L == PrefUtil.getLong(context, "onekeylogin_open", 1L, "qh_login_cfg");
  }

  /**
   * Reads one of two keys chosen by SIM presence; for example hasSimCard false reads
   * "quick_register_random_account_nosim", and any stored value other than 1 gives false.
   */
  public static boolean isQuickRegisterRandomAccount(Context context, boolean hasSimCard)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "isQuickRegisterRandomAccount entry! simcard: ", Boolean.valueOf(hasSimCard) });
    String key;
    long value;
    if (hasSimCard)
      key = "quick_register_random_account_sim";
    else
      key = "quick_register_random_account_nosim";
    value = PrefUtil.getLong(context, key, 1L, "qh_login_cfg");
    Logger.log("LoginLogicConfigHelper", new Object[] { "key: ", key, " val: ", Long.valueOf(value) });
    if (1L == value)
      return true;
    else
      return false;
  }

  public static void setUplineNumber(Context context, String uplineNumber)
  {
    // With a null context the value is dropped without being stored.
    if (context == null)
      return;
    PrefUtil.putString(context, "upline_number", uplineNumber, "qh_login_cfg");
  }

  public static String getUplineNumber(Context context, String defaultNumber)
  {
    // Without a context the caller's default is returned and the store is not read.
    if (context == null)
      return defaultNumber;
    return PrefUtil.getString(context, "upline_number", defaultNumber, "qh_login_cfg");
  }

  /**
   * enabled true stores 1, which isOneKeyLoginOn reads as on; false stores 0, which it reads as
   * off.
   */
  public static void setOneKeyLoginOff(Context context, boolean enabled)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsOneKeyLoginOff: ", Boolean.valueOf(enabled) });
    PrefUtil.putLong(context, "onekeylogin_open", enabled ? 1L : 0L, "qh_login_cfg");
  }

  /**
   * Written value is what isQuickRegisterRandomAccount reads when a SIM card is present.
   */
  public static void setQuickRegisterRandomAccountSim(Context context, boolean enabled)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountSim: ", Boolean.valueOf(enabled) });
    PrefUtil.putLong(context, "quick_register_random_account_sim", enabled ? 1L : 0L, "qh_login_cfg");
  }

  /**
   * Written value is what isQuickRegisterRandomAccount reads when no SIM card is present.
   */
  public static void setQuickRegisterRandomAccountNoSim(Context context, boolean enabled)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountNoSim: ", Boolean.valueOf(enabled) });
    PrefUtil.putLong(context, "quick_register_random_account_nosim", enabled ? 1L : 0L, "qh_login_cfg");
  }

  public static void setQiKuLoginUrl(Context context, String url)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setPartnerLoginUrl: ", url });
    PrefUtil.putString(context, "qiku_login_url", url, "qh_login_cfg");
  }

  public static String getQiKuLoginUrl(Context context)
  {
    // A missing or empty stored URL is replaced by the built-in default page.
    String url = PrefUtil.getString(context, "qiku_login_url", "", "qh_login_cfg");
    if (TextUtils.isEmpty(url))
      url = "http://passport.example/update/game.html";
    Logger.log("LoginLogicConfigHelper", new Object[] { "getPartnerLoginUrl: " + url });
    return url;
  }

  public static void setLoginSuccessTips(Context context, String tips)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setLoginSuccessTips: ", tips });
    PrefUtil.putString(context, "login_success_tips", tips, "qh_login_cfg");
  }

  public static String getLoginSuccessTips(Context context)
  {
    String tips = PrefUtil.getString(context, "login_success_tips", "", "qh_login_cfg");
    if (TextUtils.isEmpty(tips))
      tips = "/*user*/，欢迎回来！";
    Logger.log("LoginLogicConfigHelper", new Object[] { "getLoginSuccessTips: " + tips });
    return tips;
  }

  // Replaces the /*user*/ placeholder of the tips with the given user name.
  public static String formatLoginSuccessTips(Context context, String userName)
  {
    // A null or empty user name turns each placeholder into an empty string; replace changes every
    // occurrence, not just the first.
    return getLoginSuccessTips(context).replace("/*user*/", TextUtils.isEmpty(userName) ? "" : userName);
  }
}
