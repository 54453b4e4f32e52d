/*
 * Turns a JSON configuration string into an in-memory description of downloadable plugins,
 * side-bar tabs, link and phone-model lists, socket addresses and login/pay switches. parseConfig
 * is the single parser: it fills a fresh instance field by field, falls back to defaults for
 * missing keys, and returns null on empty input or on any thrown error. loadLocalConfig wraps it
 * for the copy kept by PluginConfStore, tags the result with config type 2, clears every upgrade
 * flag and reports stat events; none of its three paths returns null. TabItem and PluginInfo are
 * plain holders that the parser fills.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.store.PluginConfStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginConfig {

    /**
     * Plain holder for one tab. parseConfig fills type, the two image URLs, name, url, red point,
     * full-screen flag and roomId. It leaves the Drawable fields and the four default image ids at
     * their initial values.
     */
    public static class TabItem {

        /**
         * Comes from the JSON "type" key. parseConfig keeps only types up to 23, and it drops
         * types 8, 9 and 10 when they have no url.
         */
        public int type = 0;

        public String tabName = null;
        public String imageUrl = "";
        public String imageUrlSel = "";

        public Drawable netImage = null;
        public Drawable netSelImage = null;

        public int defaultImage = 0;
        public int defaultSelImage = 0;
        public int bigDefaultImage = 0;
        public int bigDefaultSelImage = 0;

        /**
         * Holds only 1 or 0 after parsing, because the JSON supplies just a boolean "red_point".
         */
        public int redPointCount = 0;
        public String openUrl = null;
        public boolean fullScreen = false;
        public String roomId = null;

        /**
         * The labels differ from the field names: type prints as tabId, redPointCount as
         * redPointCtns and fullScreen as urlFullScreen.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("MainPluginTabItem [");
            sb.append("tabId=").append(this.type);
            sb.append(", tabName=").append(this.tabName);
            sb.append(", imageUrl=").append(this.imageUrl);
            sb.append(", imageUrlSel=").append(this.imageUrlSel);
            sb.append(", netImage=").append(this.netImage);
            sb.append(", netSelImage=").append(this.netSelImage);
            sb.append(", defaultImage=").append(this.defaultImage);
            sb.append(", defaultSelImage=").append(this.defaultSelImage);
            sb.append(", bigDefaultImage=").append(this.bigDefaultImage);
            sb.append(", bigDefaultSelImage=").append(this.bigDefaultSelImage);
            sb.append(", redPointCtns=").append(this.redPointCount);
            sb.append(", openUrl=").append(this.openUrl);
            sb.append(", urlFullScreen=").append(this.fullScreen);
            sb.append(", roomId=").append(this.roomId);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * One downloadable plugin entry from the "plugin" array. parseConfig never sets reserved, so
     * it stays 0.
     */
    public static class PluginInfo {

        public int pluginId = 0;
        public int version = 0;
        public String pluginUrl = "";
        public String pluginMd5 = "";
        public boolean upgrade = false;
        /**
         * Set to the inverse of JSON "plugin_status". A missing status counts as false, so the
         * plugin ends up disabled.
         */
        public boolean disabled = false;
        /**
         * parseConfig defaults this to true when "is_preLoad" is absent, unlike the field's own
         * initial false.
         */
        public boolean preLoad = false;

        public int reserved = 0;

        /**
         * 签名校验方式
         */
        public int signCheck = 0;
    }

    /**
     * parseConfig also falls back to 2 when "default_sidebar" is missing, so parsed and blank
     * instances agree here.
     */
    public int defaultSidebar = 2;//设置默认选中的tab

    /**
     * Holds the raw JSON this instance was parsed from and is set only after a successful parse.
     * loadLocalConfig reports it in the loaded event. It stays null on instances built by the
     * no-argument constructor.
     */
    public String confStr = null;
    /**
     * Origin tag passed into parseConfig. loadLocalConfig passes 2, while blank instances keep 1.
     */
    public int configType = 1;

    public String haimaCloud = null;

    public int authLogin = 0;
    public int authPay = 0;

    public ArrayList<PluginInfo> plugins = new ArrayList<>();

    /**
     * Only imageUrl is filled, from "float_icon".
     */
    public TabItem floatItem = new TabItem();
    public ArrayList<TabItem> sideBarTabs = new ArrayList<>();
    public ArrayList<TabItem> moreTabs = new ArrayList<>();

    public ArrayList<String> linkWhiteList = new ArrayList<>();


    public boolean sidebarEnabled = true;
    public boolean floatSwitch = true;
    /**
     * The two built-in model names are added only inside parseConfig, and only when
     * "push_phone_model" is absent. A blank instance keeps this list empty.
     */
    public ArrayList<String> pushPhoneModels = new ArrayList<>();

    /**
     * Both flags hold 0 or 1. Only the "ab_test" bit mask in parseConfig changes them; otherwise
     * both stay 1.
     */
    public int doPayInPlugin = 1;
    public int doLoginInPlugin = 1;
    public boolean personalHideFloat = true; // 我的收到里的浮标开关
    public boolean personalSwitchAccount = true;

    /**
     * parseConfig uses 1 when "activity_occasion" is missing, so a parsed config holds 1 here
     * while a blank one holds 0.
     */
    public int activityOccasion = 0;
    /**
     * Both log times are read with a 5000 fallback. The login value comes from the key
     * "loginL_log_time", spelled exactly that way.
     */
    public int loginLogTime = 5000;
    public int payLogTime = 5000;

    public ArrayList<String> socketIps = new ArrayList<>();

    public PluginConfig() {

    }

    /**
     * Returns the live list under a raw type, not a copy, so changes made by callers show up in
     * this config.
     */
    public ArrayList getLinkWhiteList() {
        return linkWhiteList;
    }

    /**
     * Returns null for null or empty input and for any thrown error. Each optX call supplies a
     * default, so a missing key does not throw; the JSONObject constructor is what fails on
     * malformed text. configType and confStr are set last, so a returned object carries both.
     */
    public static PluginConfig parseConfig(String confStr, int configType) {

        if (confStr == null || confStr.length() <= 0) {
            return null;
        }

        PluginConfig ret = new PluginConfig();

        try {

            JSONObject result = new JSONObject(confStr);

            JSONArray pluginArray = result.optJSONArray("plugin");
            if ((pluginArray != null) && (pluginArray.length() > 0)) {
                for (int i = 0; i < pluginArray.length(); i++) {
                    JSONObject item = pluginArray.optJSONObject(i);
                    if (item != null) {

                        PluginInfo pluginItem = new PluginInfo();

                        pluginItem.pluginMd5 = item.optString("plugin_md5");
                        pluginItem.pluginId = item.optInt("module_id", 0);
                        pluginItem.pluginUrl = item.optString("plugin_url");
                        pluginItem.version = item.optInt("version", 0);

                        pluginItem.upgrade = item.optBoolean("is_upgrade", false);
                        // For example, "plugin_status": true gives disabled false, while false or
                        // a missing key gives disabled true.
                        pluginItem.disabled = (item.optBoolean("plugin_status", false) ? false : true);

                        pluginItem.signCheck = item.optInt("sign_check", 0);
                        pluginItem.preLoad = item.optBoolean("is_preLoad", true);
                        ret.plugins.add(pluginItem);
                    }
                }
            }

            JSONArray sideBarArray = result.optJSONArray("side_bar");
            if ((sideBarArray != null) && (sideBarArray.length() > 0)) {
                for (int i = 0; i < sideBarArray.length(); i++) {
                    JSONObject item = sideBarArray.optJSONObject(i);
                    if (item != null) {
                        TabItem tabItem = new TabItem();

                        tabItem.type = item.optInt("type", 0);
                        tabItem.imageUrl = item.optString("normal_image");
                        tabItem.imageUrlSel = item.optString("select_image");
                        tabItem.tabName = item.optString("name");
                        tabItem.openUrl = item.optString("url");
                        tabItem.redPointCount = item.optBoolean("red_point", false) ? 1 : 0;
                        tabItem.fullScreen = item.optBoolean("is_full_screen", false);
                        tabItem.roomId = item.optString("roomId");
                        // A tab is kept only when its type is at most 23 and it is not the case
                        // that the type is 8, 9 or 10 with an empty url. optString yields "" for a
                        // missing url, so the null test never matches here. So type 9 with no url
                        // is dropped, while type 9 with a url, or type 5 without one, is kept.
                        if ((tabItem.type <= 23) &&
                                (((tabItem.type == 8) || (tabItem.type == 9) || (tabItem.type == 10)) == true &&
                                        ((tabItem.openUrl == null) || (tabItem.openUrl.length() <= 0)) == true) == false) {
                            // The first five kept tabs, in array order, fill the side bar and the
                            // rest go to moreTabs. Seven kept tabs give 5 and 2. Dropped entries
                            // do not count toward the five.
                            if (ret.sideBarTabs.size() < 5) {
                                ret.sideBarTabs.add(tabItem);
                            } else {
                                ret.moreTabs.add(tabItem);
                            }
                        }
                    }
                }
            }

            JSONArray whiteArray = result.optJSONArray("link_white_list");
            if (whiteArray != null && (whiteArray.length() > 0)) {
                for (int i = 0; i < whiteArray.length(); i++) {
                    // Only non-empty strings are kept, in array order.
                    String item = whiteArray.optString(i);
                    if (item != null && item.length() > 0) {
                        ret.linkWhiteList.add(item);
                    }
                }
            }

            ret.authLogin = result.optInt("authentication_login", 0);
            ret.authPay = result.optInt("authentication_pay", 0);
            ret.activityOccasion = result.optInt("activity_occasion", 1);

            ret.personalHideFloat = result.optBoolean("personal_hide_float", true);
            ret.personalSwitchAccount = result.optBoolean("personal_switch_account", true);

            ret.floatItem.imageUrl = result.optString("float_icon");
            // With no fallback given, optBoolean yields false when "float_switch" is absent,
            // although the field starts as true.
            ret.floatSwitch = result.optBoolean("float_switch");


            ret.defaultSidebar = result.optInt("default_sidebar", 2);
            ret.haimaCloud = result.optString("haima_cloud");

            //日志输出时间

            ret.loginLogTime = result.optInt("loginL_log_time", 5000);
            ret.payLogTime = result.optInt("pay_log_time", 5000);

            // Without "ab_test", both flags keep their initial 1. With it, bit 0 sets login and
            // bit 1 sets pay. A non-numeric value falls back to 3, which turns both on.
            if(result.has("ab_test")) {
                int mode = result.optInt("ab_test", 3);
                if(mode == 0) {
                    ret.doLoginInPlugin = 0;
                    ret.doPayInPlugin = 0;
                }


                // For example, mode 2 (binary 10) gives login 0 and pay 1, and mode 1 gives login
                // 1 and pay 0.
                if((mode & 0x01) == 0x01) {
                    ret.doLoginInPlugin = 1;
                }else {
                    ret.doLoginInPlugin = 0;
                }


                if((mode & 0x02) == 0x02) {
                    ret.doPayInPlugin = 1;
                }else {
                    ret.doPayInPlugin = 0;
                }
            }
            Logger.debug("pluginConf.mDoPayInPlugin", ret.doPayInPlugin, "");
            Logger.debug("pluginConf.mDoLoginInPlugin", ret.doLoginInPlugin);

            // A present but empty array leaves the list empty. Only an absent key adds the two
            // built-in model names below.
            if(result.has("push_phone_model")) {
                JSONArray phoneModelArray = result.optJSONArray("push_phone_model");
                if ((phoneModelArray != null) && (phoneModelArray.length() > 0)) {
                    for (int i = 0; i < phoneModelArray.length(); i++) {
                        String phoneModel = phoneModelArray.optString(i);
                        if(phoneModel != null && phoneModel.length() > 0) {
                            ret.pushPhoneModels.add(phoneModel);
                        }
                    }
                }
            }
            else {
                ret.pushPhoneModels.add("OPPO R9");
                ret.pushPhoneModels.add("mha-al00");
            }
            Logger.debug("socket_ips", "INIT RESULT:"+result.toString());
            // Addresses keep array order. A missing key leaves the list empty, with no built-in
            // fallback.
            if(result.has("socket_ips")) {
                JSONArray socketIpsArray = result.optJSONArray("socket_ips");
                if ((socketIpsArray != null) && (socketIpsArray.length() > 0)) {
                    for (int i = 0; i < socketIpsArray.length(); i++) {
                        String socketIpStr = socketIpsArray.optString(i);
                        if(socketIpStr != null && socketIpStr.length() > 0) {
                            ret.socketIps.add(socketIpStr);
                        }
                    }
                }
            }


            ret.configType = configType;
            ret.confStr = confStr;
            return ret;
        } catch (Throwable localThrowable) {
            // On failure, the raw input and the error text go to
            // ApkPluggingManager.setInitErrorInfo, and then null is returned below.
            Logger.e("getPluginConfigFromString_End610", localThrowable.toString());
            localThrowable.printStackTrace();
            String str = "JSON解析异常-1：【" + confStr + "】【" + localThrowable.toString() + "】";
            ApkPluggingManager.setInitErrorInfo(str);
        }
        return null;
    }



    /**
     * Builds the config from the string PluginConfStore keeps. Empty storage and an unparsable
     * string both yield a blank instance holding the field defaults, plus a
     * PLUGIN_CONF_LOCAL_INVALID event, so callers never get null.
     */
    public static PluginConfig loadLocalConfig(Context context) {
        String confStr = PluginConfStore.getLocalConfStr(context);
        PluginConfig ret;
        if (TextUtils.isEmpty(confStr)) {
            Logger.debug("ApkPluggingManager", "本地没有存储上次初始化插件网络数据");
            DisplayUtil.onEvent(context, StatEventKeys.PLUGIN_CONF_LOCAL_INVALID, (HashMap) null);
            ret = new PluginConfig();
        } else {
            PluginConfig config = parseConfig(confStr, 2);
            if (config == null) {
                Logger.debug("ApkPluggingManager", "本地存储的上次初始化插件网络数据是错误的");
                DisplayUtil.onEvent(context, StatEventKeys.PLUGIN_CONF_LOCAL_INVALID, (HashMap) null);
                ret = new PluginConfig();
            } else {
                // Clears upgrade on every parsed plugin, so entries from the stored copy never
                // report an upgrade, whatever the JSON said.
                if ((config.plugins != null) && (config.plugins.size() > 0)) {
                    for (int i = 0; i < config.plugins.size(); i++) {
                        PluginInfo pluginInfo = config.plugins.get(i);
                        if (pluginInfo != null) {
                            pluginInfo.upgrade = false;
                        }
                    }
                }

                // The loaded event carries the full stored JSON under "conf_str".
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("conf_str", config.confStr);
                DisplayUtil.onEvent(context, StatEventKeys.PLUGIN_CONF_LOCAL_LOADED, hashMap);

                Logger.debug("ApkPluggingManager", "从本地存储的上次初始化插件网络数据中解析出了插件配置");
                ret = config;
            }
        }
        return ret;
    }

}
