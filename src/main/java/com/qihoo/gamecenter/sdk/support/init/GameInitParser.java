/*
 * Stores the server's game-init JSON and spreads its fields into preferences and login settings.
 * The raw string is saved first and then parsed. After that, the login switches, URLs and white
 * lists are written one by one, an update check may start, and any listed packages are reported.
 * An exception stops parsing where it occurs: earlier writes stay in place and later ones are
 * skipped. Missing keys fall back to the default given in each opt call.
 */
package com.qihoo.gamecenter.sdk.support.init;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LoginSwitchPrefs;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.support.update.UpdateManager;
import com.qihoo.gamecenter.sdk.support.utils.PackageDetector;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameInitParser {

	public static void parseInitResponse(Activity act, String ret) {
		if (null == act) {
			SupportLog.info("GameInit", "【parseResJson】  context  is null,so return. ");
			return;
		}

		// A null or empty response stores nothing.
		if (!TextUtils.isEmpty(ret)) {
			try {
				SupportLog.info("GameInit", "httpResult.content: ", ret);

				// 获取json对象
				PrefUtil.putString(act, "game_base_init_data_json", ret);
				// The raw string has already been saved at this point, even if it is not valid
				// JSON. In that case this constructor throws and the catch below logs the error.
				JSONObject content = new JSONObject(ret);

				// 获取cookie 跨域名控制白名单 qtWhiteList
				String json_qtWhiteList = content.optJSONArray("qtWhiteList") + "";
				SupportLog.info("GameInit", "cookie域名云控白名单 :", json_qtWhiteList);
				
				// When qtWhiteList is missing or is not an array, optJSONArray returns null, and
				// the string concatenation stores the text "null".
				PrefUtil.putString(act, "qtWhiteList", json_qtWhiteList);
				
				// These three switches default to true when absent, and each is stored as 1 or 0.
				boolean register_sim_up = content.optBoolean("register_sim_up", true);
				boolean register_sim_down = content.optBoolean("register_sim_down", true);
				boolean register_random = content.optBoolean("register_random", true);
				// The defaults are 1 with a SIM and 0 without one. Since random-account
				// registration is enabled only for a value of 0, the defaults give false with a
				// SIM and true without one.
				int register_button_function = content.optInt("register_sim_type", 1);
				int register_button_nosim = content.optInt("register_no_sim_type", 0);
				
				LoginSwitchPrefs.setOnekeyLogin(act, register_sim_up ? 1 : 0);
				SupportLog.info("GameInit", "pluginOnekeyLogin=", LoginSwitchPrefs.getOnekeyLogin(act, 0));
				
				LoginSwitchPrefs.setDownLogin(act, register_sim_down ? 1 : 0);
				SupportLog.info("GameInit", "pluginDownLogin=", LoginSwitchPrefs.getDownLogin(act, 0));
				
				LoginSwitchPrefs.setRegWithRandom(act, register_random ? 1 : 0);
				SupportLog.info("GameInit", "pluginRegWithRandom=", LoginSwitchPrefs.getRegWithRandom(act, 0));
				
				LoginSwitchPrefs.setWechatLogin(act, content.optBoolean("register_wechat", false) ? 1 : 0);
				SupportLog.info("GameInit", "wechalogin=", LoginSwitchPrefs.getWechatLogin(act, 0));
				
				String shareWeixinAppid = content.optString("wechat_appid");
				PrefUtil.putString(act, "share_weixin_appid", TextUtils.isEmpty(shareWeixinAppid) ? "" : shareWeixinAppid);
				
				// optBoolean without a default gives false for a missing key, so QQ, Weibo and
				// agreement are off unless sent.
				LoginSwitchPrefs.setQqLogin(act, content.optBoolean("register_qq") ? 1 : 0);
				SupportLog.info("GameInit", "register_qq =", LoginSwitchPrefs.getQqLogin(act, 0));
				
				LoginSwitchPrefs.setWeiboLogin(act, content.optBoolean("register_weibo") ? 1 : 0);
				SupportLog.info("GameInit", "register_qq =", LoginSwitchPrefs.getWeiboLogin(act, 0));
				
				boolean register_agreement = content.optBoolean("register_agreement");
				LoginSwitchPrefs.setRegisterAgreement(act, register_agreement ? 1 : 0);
				SupportLog.info("GameInit", "register_agreement =", LoginSwitchPrefs.getRegisterAgreement(act, 0));
				Logger.debug("654okhttp", "register_agreement:" + register_agreement);
				
				String qiku = content.optString("qiku", "http://passport.phone-vendor.example/update/game.html");
				
				content.optBoolean("monitor_activity", true);
				content.optBoolean("monitor_webview", false);
				
				// 读取欢迎语配置
				String greeting = content.optString("welcome_copy", "");
				SupportLog.info("GameInit", "greeting=", greeting);
				
				
				// 保存数据到SharedPreference
				LoginConfigHelper.setLoginSuccessTips(act, greeting);
				LoginConfigHelper.setQiKuLoginUrl(act, qiku);
				LoginConfigHelper.setOneKeyLoginOff(act, register_sim_up);
				LoginConfigHelper.setQuickRegisterRandomAccountSim(act, 0 == register_button_function);
				LoginConfigHelper.setQuickRegisterRandomAccountNoSim(act, 0 == register_button_nosim);
				// has() tells a missing key from an empty one. An explicit empty sms_number is
				// stored as empty, and only a missing key uses the default.
				String sms_number = content.has("sms_number") ? content.optString("sms_number") : "106900000000000"; //默认取值

				LoginConfigHelper.setUplineNumber(act, sms_number);
				
				SupportLog.info("PHONE_NUMBER", "number=", LoginConfigHelper.getUplineNumber(act, "0"));
				
				// 更新相关
				int game_update = content.optInt("update_type", 0);
				SupportLog.info("GameInit", "----------------------game_update=" + game_update);
				if (game_update != 0) // 標識 0 代表不做升級檢查，非0的情況都做升級
				{
					// An update_type of 2 passes true to checkUpdate; any other nonzero value
					// passes false.
					SupportLog.info("GameInit", "before update:game_update=" + game_update);
					//进行升级更新
					UpdateManager.getInstance().checkUpdate(act, 2 == game_update);
				}

				// These defaults apply only when a key is absent. An explicit empty value skips
				// the save below, so the previously stored URL remains.
				String kefu = content.optString("kefu", "http://service.gamecenter.example/index.html?gkey=#appKey#");
				String bbs = content.optString("bbs", "http://bbs.gamecenter.example/forum-1163-1.html");
				// *********** 客服、论坛配置***********
				if (!TextUtils.isEmpty(bbs)) {
					PrefUtil.putString(act, "bbs_url", bbs);
					SupportLog.info("GameInit", "saved bbsUrl [" + bbs + "] into preference.");
				}

				if (!TextUtils.isEmpty(kefu)) {
					PrefUtil.putString(act, "kefu_url", kefu);
					SupportLog.info("GameInit", "saved kefuUrl [" + kefu + "] into preference.");
				}
				
				
				// Deeplink的白名单支持
				if (content.has("deep_link")) {
					// getJSONArray throws when deep_link is not an array, which jumps to the catch
					// and also skips the package report.
					JSONArray deeplinkArray = content.getJSONArray("deep_link");
					PrefUtil.putString(act, "deeplink_white_list", null == deeplinkArray ? "" : deeplinkArray.toString());
					SupportLog.info("GameInit", "saved deeplinkArray [" + (null == deeplinkArray ? "" : deeplinkArray.toString()) + "] into preference.");
				}
				
				//添加游戏包名报的功能
				if (content.has("packages")) {
					JSONArray packages = content.getJSONArray("packages");
					if (null != packages && packages.length() > 0) {
						int length = packages.length();
						String[] packageNames = new String[length];
						for (int i = 0; i < length; i++) {
							// optString turns each entry into its string form, and a null entry
							// becomes an empty string.
							packageNames[i] = packages.optString(i);
						}
						
						PackageDetector pd = new PackageDetector();
						pd.reportInstalledPackages(packageNames, act);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// The catch takes Throwable, so errors thrown from the update check or the package
				// report are also logged here and not passed to the caller.
				SupportLog.error("GameInit", "parse server ret error: ", e);
			}
		}
	}
}
