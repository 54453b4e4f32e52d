package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class LoginConfigHelper
{
  public static boolean isOneKeyLoginOn(Context paramContext)
  {
    // A missing value defaults to 1, so one-key login counts as on until it is explicitly turned
    // off.
    return 1L == PrefUtil.getLong(paramContext, "onekeylogin_open", 1L, "qh_login_cfg");
  }

  /**
   * Separate switches for devices with and without a SIM card; both default to on.
   */
  public static boolean isQuickRegisterRandomAccount(Context paramContext, boolean paramBoolean)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "isQuickRegisterRandomAccount entry! simcard: ", Boolean.valueOf(paramBoolean) });
    String str;
    long l;
    if (paramBoolean)
      str = "quick_register_random_account_sim";
    else
      str = "quick_register_random_account_nosim";
    l = PrefUtil.getLong(paramContext, str, 1L, "qh_login_cfg");
    Logger.log("LoginLogicConfigHelper", new Object[] { "key: ", str, " val: ", Long.valueOf(l) });
    if (1L == l)
      return true;
    else
      return false;
  }

  public static void setUplineNumber(Context paramContext, String paramString)
  {
    // Without a context nothing is stored, and the getter below returns the caller's default
    // instead.
    if (paramContext == null)
      return;
    PrefUtil.putString(paramContext, "upline_number", paramString, "qh_login_cfg");
  }

  public static String getUplineNumber(Context paramContext, String paramString)
  {
    if (paramContext == null)
      return paramString;
    return PrefUtil.getString(paramContext, "upline_number", paramString, "qh_login_cfg");
  }

  /**
   * Despite the name, true stores 1 and turns one-key login on; false turns it off.
   */
  public static void setOneKeyLoginOff(Context paramContext, boolean paramBoolean)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsOneKeyLoginOff: ", Boolean.valueOf(paramBoolean) });
    PrefUtil.putLong(paramContext, "onekeylogin_open", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }

  public static void setQuickRegisterRandomAccountSim(Context paramContext, boolean paramBoolean)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountSim: ", Boolean.valueOf(paramBoolean) });
    PrefUtil.putLong(paramContext, "quick_register_random_account_sim", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }

  public static void setQuickRegisterRandomAccountNoSim(Context paramContext, boolean paramBoolean)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setIsQuickRegisterRandomAccountNoSim: ", Boolean.valueOf(paramBoolean) });
    PrefUtil.putLong(paramContext, "quick_register_random_account_nosim", paramBoolean ? 1L : 0L, "qh_login_cfg");
  }

  public static void setQiKuLoginUrl(Context paramContext, String paramString)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setPartnerLoginUrl: ", paramString });
    PrefUtil.putString(paramContext, "qiku_login_url", paramString, "qh_login_cfg");
  }

  /**
   * An empty or missing stored URL falls back to the built-in default page.
   */
  public static String getQiKuLoginUrl(Context paramContext)
  {
    String str1 = PrefUtil.getString(paramContext, "qiku_login_url", "", "qh_login_cfg");
    if (TextUtils.isEmpty(str1))
      str1 = "http://passport.example/update/game.html";
    Logger.log("LoginLogicConfigHelper", new Object[] { "getPartnerLoginUrl: " + str1 });
    return str1;
  }

  public static void setLoginSuccessTips(Context paramContext, String paramString)
  {
    Logger.log("LoginLogicConfigHelper", new Object[] { "setLoginSuccessTips: ", paramString });
    PrefUtil.putString(paramContext, "login_success_tips", paramString, "qh_login_cfg");
  }

  public static String getLoginSuccessTips(Context paramContext)
  {
    String str1 = PrefUtil.getString(paramContext, "login_success_tips", "", "qh_login_cfg");
    if (TextUtils.isEmpty(str1))
      str1 = "/*user*/，欢迎回来！";
    Logger.log("LoginLogicConfigHelper", new Object[] { "getLoginSuccessTips: " + str1 });
    return str1;
  }

  // Replaces the /*user*/ placeholder of the tips with the given user name.
  public static String formatLoginSuccessTips(Context paramContext, String paramString)
  {
    return getLoginSuccessTips(paramContext).replace("/*user*/", TextUtils.isEmpty(paramString) ? "" : paramString);
  }
}
