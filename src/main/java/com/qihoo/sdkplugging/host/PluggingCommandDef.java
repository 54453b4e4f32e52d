/*
 * Defines the numeric ids and intent extra keys that the host and its plugins use to address each
 * other. Plugin ids span 1 to 31, with the host holding the top id. Command ids fall into separate
 * numeric blocks: 1–25 for general commands, 20000 and up for host commands, 50000 and up for
 * PID1, 70000 and up for PID2, 90000–93002 for PID3 features, and 140000–140002 for extended
 * plugins. No two blocks overlap, so a value alone places a command in its group. The class holds
 * only constants and has no behaviour.
 */
package com.qihoo.sdkplugging.host;

/**
 * Only static constants; nothing here is computed at run time.
 */
public class PluggingCommandDef {

    /**
     * Plugin ids run from 1 to 31 inclusive. The main plugin shares the bottom value and the host
     * shares the top value, so a range check against these two bounds accepts both.
     */
    public final static int MINI_PLUGIN_ID = 1;
    public final static int MAX_PLUGIN_ID = 31;
    public final static int SDK_PLUGIN_ID_HOST = 31;

    public final static int SDK_PLUGIN_ID_MAIN = 1;
    public final static int SDK_PLUGIN_ID_GIFT = 3;

    /**
     * The eight extended ids are contiguous, 4 through 11. Together with main 1, gift 3 and host
     * 31, they all lie inside the 1 to 31 range; ids 2 and 12 to 30 are not named in this class.
     */
    public final static int SDK_EXTEND_PLUGIN_ID_4_1 = 4;
    public final static int SDK_EXTEND_PLUGIN_ID_5_2 = 5;
    public final static int SDK_EXTEND_PLUGIN_ID_6_3 = 6;
    public final static int SDK_EXTEND_PLUGIN_ID_7_4 = 7;
    public final static int SDK_EXTEND_PLUGIN_ID_8_5 = 8;
    public final static int SDK_EXTEND_PLUGIN_ID_9_6 = 9;
    public final static int SDK_EXTEND_PLUGIN_ID_10_7 = 10;
    public final static int SDK_EXTEND_PLUGIN_ID_11_8 = 11;

    /**
     * The four check levels are contiguous, 0 to 3, and grow stricter as the value rises. A stored
     * mode outside 0 to 3 matches none of them.
     */
    public final static int USER_SHI_MING_ZHI_CHECK_NOT = 0; // 不检查
    public final static int USER_SHI_MING_ZHI_CHECK_FIRST = 1; // 首次检查
    public final static int USER_SHI_MING_ZHI_CHECK_EVERY_TIME = 2; // 每次检查，但有一次验证机会
    public final static int USER_SHI_MING_ZHI_CHECK_MUST = 3; // 每次检查，必须验证

    /**
     * General commands are numbered 1 to 25 with no gaps. Every value stays far below 20000, so
     * none can collide with the host, PID or extended blocks further down.
     */
    public final static int COMMAND_ID_GET_PLUGGING = 1;

    /**
     * 获取插件版本号
     */
    public final static int COMMAND_ID_GET_VERSION = 2;

    /**
     * 获取插件AssetManager对象
     */
    public final static int COMMAND_ID_GET_ASSET_MANAGER = 3;

    /**
     * 获取插件资源管理，供外部使用
     */
    public final static int COMMAND_ID_GET_RESSOURCES = 4;

    /**
     * 卸载插件命令，卸载时调用
     */
    public final static int COMMAND_ID_UNINIT_PLUGGING = 5;

    /**
     * 6 sits between the version queries (2 and 16) and the lifecycle command 7, which shows the
     * numbering follows the order of addition rather than topic.
     */
    public final static int COMMAND_ID_GET_VERSION_NAME = 6;

    /**
     * 在初始化InitSubSDK最后调用
     */
    public final static int COMMAND_ID_INIT_PLUGIN_END = 7;

    /**
     * 8 through 11 form a run of login-related sync commands, each a separate id rather than one
     * command with a selector.
     */
    public final static int COMMAND_ID_NOTIFY_LOGIN_TO_WUKONG = 8;

    /**
     * 登录时获取的cookies
     */
    public final static int COMMAND_ID_SYNC_COOKIES = 9;

    /**
     * 登录时获取的qid
     */
    public final static int COMMAND_ID_SYNC_QID = 10;

    /**
     * 登录时获取的accessToken
     */
    public final static int COMMAND_ID_SYNC_ACCESS_TOKEN = 11;

    /**
     * 2.0支付网关支付的回调
     */
    public final static int COMMAND_ID_IAPPAY_CALLBACK = 12;

    /**
     * 支付宝支付的回调
     */
    public final static int COMMAND_ID_ALIPAY_RESULT_CALLBACK = 13;

    /**
     * 主APK初始化完成
     */
    public final static int COMMAND_ID_HOST_SDK_INIT_END = 14;

    /**
     * 15 is a broadcast-style command; its value is unique within the general block.
     */
    public final static int COMMAND_ID_NOTIFY_ALL_PLUGIN_LOGIN_STATUS_CHANGE = 15;

    /**
     * 主apk获取插件的版本号
     */
    public final static int COMMAND_ID_GET_PLUGIN_RELEASE_VERSION = 16;

    /**
     * 17 follows 16, so the release version and release id queries sit next to each other.
     */
    public final static int COMMAND_ID_GET_PLUGIN_RELEASE_ID = 17;

    /**
     * 18 is the only loop-task id in this class.
     */
    public final static int COMMAND_ID_LOOP_TASK = 18;

    /**
     * 去掉悬浮框
     */
    public final static int COMMAND_ID_REMOVE_FLOAT = 19;

    /**
     * 点击确认之后，把输入密码返回给主框架
     */
    public final static int COMMAND_ID_360COIN_PWDDIALOG_VALUE = 20;

    /**
     * 支付宝签名后返回的数据
     */
    public final static int COMMAND_ID_ALISIGN_VALUE = 21;

    /**
     * 插件实名制页面关闭后的返回
     */
    public final static int COMMAND_ID_PLUGIN_SMZ_CLOSE = 22;

    /**
     * 23 to 25 close the general block. 25 is its highest value, and the host block starts at
     * 20000.
     */
    public final static int COMMAND_ID_PLUGIN_PAY_RESULT = 23;

    public final static int COMMAND_ID_PLUGIN_NOWPAY_CALLBACK = 24;

    public final static int COMMAND_ID_PLUGIN_WEIXIN_AUTH_CALLBACK = 25;

    /**
     * 用来打开普通的Activity必须继承FragmentActivity
     */
    public final static int HOST_COMMAND_ID_OPEN_NORMAL_ACTIVITY = 20000;

    /**
     * 传递给FragmentActivity的参数，提供给被打开的FragmentActivity来区分Class
     */
    public final static String ACTIVITY_OPEN_PLUGGING_ID = "PROXY.ACTIVITY_OPEN_PLUGGING_ID";

    /**
     * 传递给FragmentActivity的参数，提供给被打开的FragmentActivity来区分View
     */
    public final static String ACTIVITY_OPEN_VIEW_TYPE_ID = "PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID";

    /**
     * 传递给FragmentActivity的参数，提供给被打开的FragmentActivity参数
     */
    public final static String ACTIVITY_OPEN_PARAM = "PROXY.ACTIVITY_OPEN_PARAM";

    /**
     * FragmentActivity传递View的Type最大值
     */
    public final static int OPEN_ACTIVITY_MAX_VIEW_TYPE_ID = 10000;

    /**
     * 用来打开普通的Service，Service应该继承ServiceProxy
     */
    public final static int HOST_COMMAND_ID_OPEN_NORMAL_SERVICE = 20001;


    /**
     * 获取主框架版本号
     */
    public final static int HOST_COMMAND_ID_GET_HOST_VERSION = 20002;

    /**
     * The host block begins at 20000. Its values run contiguously from 20000 to 20050, then from
     * 20061 to 20078, then 20082 alone; 20051 to 20060 and 20079 to 20081 are not assigned in this
     * class.
     */
    public final static int HOST_COMMAND_ID_GET_USER_QT = 20003;

    /**
     * 检查用户是否登录
     */
    public final static int HOST_COMMAND_ID_IS_LOGINED = 20004;

    /**
     * 启动登录界面
     */
    public final static int HOST_COMMAND_ID_START_LOGIN = 20005;

    /**
     * 2.0支付网关支付
     */
    public final static int HOST_COMMAND_ID_FENTENIX_CALL = 20006;

    /**
     * 打开WebView
     */
    public final static int HOST_COMMAND_ID_OPEN_WEBVIEW = 20007;

    /**
     * 支付宝支付
     */
    public final static int HOST_COMMAND_ID_ALIPAY_CALL = 20008;

    /**
     * 获取插件的配置文件内容
     */
    public final static int HOST_COMMAND_ID_GET_PLUGIN_CONF_STR = 20009;

    /**
     * 统计ACTION
     */
    public final static int HOST_COMMAND_ID_QHSTAT_PARAM_1 = 20010;

    /**
     * 统计PageView
     */
    public final static int HOST_COMMAND_ID_QHSTAT_PARAM_2 = 20011;

    /**
     * 统计OnPause
     */
    public final static int HOST_COMMAND_ID_QHSTAT_PARAM_3 = 20012;

    /**
     * 检查插件是否可以工作
     */
    public final static int HOST_COMMAND_ID_IS_PLUGIN_CAN_WORK = 20013;

    /**
     * 打开全屏的webview
     */
    public final static int HOST_COMMAND_ID_OPEN_FULL_SCREEN_WEBVIEW = 20014;

    /**
     * 打开action的webview
     */
    public final static int HOST_COMMAND_ID_OPEN_ACTION_WEBVIEW = 20015;


    /**
     * Debug助手中测速度
     */
    public final static int HOST_COMMAND_ID_GAME_SPEED = 20016;

    /**
     * 获取用户的新QID
     */
    public final static int HOST_COMMAND_ID_GET_USER_QID = 20017;

    /**
     * 获取用户的新accesstoken
     */
    public final static int HOST_COMMAND_ID_GET_USER_TOKEN = 20018;

    /**
     * 获取用户的帐号
     */
    public final static int HOST_COMMAND_ID_GET_USER_ACCOUNT = 20019;

    /**
     * 切换帐号
     */
    public final static int HOST_COMMAND_ID_SWITCH_ACCOUNT = 20020;

    /**
     * 获取主框架的版本名称
     */
    public final static int HOST_COMMAND_ID_GET_HOST_VERSIONAME = 20021;

    /**
     * 获取论坛的URL
     */
    public final static int HOST_COMMAND_ID_GET_BBS_URL = 20022;

    /**
     * 获取客服的URL
     */
    public final static int HOST_COMMAND_ID_GET_KEFU_URL = 20023;

    /**
     * 更新插件的AutoConfig
     */
    public final static int HOST_COMMAND_ID_UPDATE_AUTOCONFIG = 20024;

    /**
     * 获取插件的AutoConfig
     */
    public final static int HOST_COMMAND_ID_GET_AUTOCONFIG = 20025;

    /**
     * 获取用户名
     */
    public final static int HOST_COMMAND_ID_GET_USERNAME = 20026;

    /**
     * 获取用户的显示名称
     */
    public final static int HOST_COMMAND_ID_GET_USER_SHOWNAME = 20027;

    /**
     * 退出帐号
     */
    public final static int HOST_COMMAND_ID_DO_LOGOUT = 20028;

    /**
     * Unlike its neighbours, this name lacks the ID_ prefix, but 20029 still fills the slot
     * between 20028 and 20030 in the contiguous host run.
     */
    public final static int HOST_COMMAND_SHOW_BOTTOM_TOAST = 20029;

    /**
     * QueryReceiver触发启动PID3的自启动
     */
    public final static int HOST_COMMAND_ID_QUERYSYSMSG_START = 20030;

    /**
     * QueryReceiver触发关闭PID3的自启动
     */
    public final static int HOST_COMMAND_ID_QUERYSYSMSG_END = 20031;

    /**
     * 20032 to 20036 continue the host run one by one, with no gap.
     */
    public final static int HOST_COMMAND_ID_QHSTATDO_EVENT = 20032;

    public final static int HOST_COMMAND_ID_FIND_CP_FUNCTION_CODE_CALLBACK = 20033;

    public final static int HOST_COMMAND_ID_DO_CP_FUNCTION_CODE_CALLBACK = 20034;

    public final static int HOST_COMMAND_ID_DO_WALLET_PAY = 20035;

    public final static int HOST_COMMAND_ID_QHSTAT_ONPUSHEVENT = 20036;

    /**
     * 插件实名制认证
     */
    public final static int HOST_COMMAND_ID_OPEN_SHI_MING_ZHI_UI = 20037;

    /**
     * 重新获取可用的银行卡
     */
    public final static int HOST_COMMAND_ID_REFRESH_BANKCARD_INFO = 20038;

    /**
     * 插件360币修改密码
     */
    public final static int HOST_COMMAND_ID_360COIN_PWDDIALOG = 20039;

    //支付宝获取自动续费签名
    public final static int HOST_COMMAND_ID_ALISIGN = 20040;

    /**
     * 20041 has a login counterpart at 20068. The two are kept as separate ids even though they
     * share the SMZ suffix.
     */
    public final static int HOST_COMMAND_ID_PAYPLUGIN_SMZ_OPEN = 20041;

    public final static int HOST_COMMAND_ID_GAMEUNION_OPENNER = 20042;

    /**
     * 20043 to 20050 carry on the contiguous run up to its first break after 20050.
     */
    public final static int HOST_COMMAND_ID_SET_QDAS_VERSION = 20043;

    //获取调试账号的模式
    public final static int HOST_COMMAND_ID_GET_DEBUG_CHECK_MODE = 20044;

    //获取主框架版本名
    public final static int HOST_COMMAND_ID_GET_SDK_VERSION = 20045;

    public final static int HOST_COMMAND_ID_GET_SDK_VERSION_CODE = 20046;

    public final static int HOST_COMMAND_ID_OPEN_THIRD_SHARE = 20047;

    public final static int HOST_COMMAND_ID_WEIXIN_HEEPAY = 20048;

    public final static int HOST_COMMAND_ID_WEIXIN_NOWPAY = 20049;

    public final static int HOST_COMMAND_ID_GET_DANJI_SDK_MODE = 20050;

    /**
     * The HOST_COMMAND_PLUGIN_ prefix starts here, at 20061, after the ten unassigned values. It
     * runs through 20066, and 20067 keeps the same prefix.
     */
    public final static int HOST_COMMAND_PLUGIN_SAVECOOKIES = 20061;

    public final static int HOST_COMMAND_PLUGIN_SETCOOKIE = 20062;

    public final static int HOST_COMMAND_PLUGIN_SAVEQID = 20063;

    public final static int HOST_COMMAND_PLUGIN_CLEARALL_USECOOKIER = 20064;

    public final static int HOST_COMMAND_PLUGIN_LOGIN_END = 20065;

    public final static int HOST_COMMAND_PLUGIN_SAVE_ACCESSTOKEN = 20066;

    //获取微信支付宝的白名单
    public final static int HOST_COMMAND_PLUGIN_GET_DEEPLINK_WHITE_LIST = 20067;

    //登录打开Web实名制
    public final static int HOST_COMMAND_ID_LOGINPLUGIN_SMZ_OPEN = 20068;

    /**
     * 20069 to 20073 continue without gaps after the plugin-prefixed run.
     */
    public final static int HOST_COMMAND_ID_QUIT_CALLBACK = 20069;

    public final static int HOST_COMMAND_ID_WXLOGIN_SENDAUTH = 20070;

    public final static int HOST_COMMAND_ID_NETDIAGNOSERPROXY_SEND = 20071;

    //获取主框架的对应的微信接口id
    public final static int HOST_COMMAND_ID_GET_HOST_WEIXINAPPID = 20072;

    //发送游戏ID,游戏版本,Research版本,channel
    public final static int HOST_COMMAND_ID_LOGIN_SETGAMESETTINE = 20073;

    /**
     * A second conf-string command besides 20009. The two values differ, so each is matched on its
     * own.
     */
    public final static int HOST_COMMAND_ID_GET_PLUGIN_CONF_STR_FROM_620 = 20074;

    /**
     * A second share command besides 20047, again with its own value.
     */
    public final static int HOST_COMMAND_ID_OPEN_THIRD_SHARE_640 = 20075;

    //插件中使用QQ登录
    public final static int HOST_COMMAND_ID_OPEN_PLUGIN_LOGIN_BY_QQ = 20076;

    //插件中使用微博登录
    public final static int HOST_COMMAND_ID_OPEN_PLUGIN_LOGIN_BY_WB = 20077;

    /**
     * 20078 ends the second contiguous host run. The next host value defined is 20082.
     */
    public final static int HOST_COMMAND_ID_GET_FLOAT_WND_POSITION = 20078;

    //获取主框架DUDAI的Key
    public final static int HOST_COMMAND_ID_GET_SDK_DUDAI_TAG = 20082;

    /**
     * 打开悬浮入口
     */
    public final static int PID1_COMMAND_ID_OPEN_ENTER_FLOAT_WND = 50000;

    /**
     * 关闭悬浮入口
     */
    public final static int PID1_COMMAND_ID_CLOSE_ENTER_FLOAT_WND = 50001;

    /**
     * 隐藏锁屏菜单界面
     */
    public final static int PID1_COMMAND_ID_HIDE_LOCKER_MENU_WND = 50002;

    /**
     * 返回到初始界面
     */
    public final static int PID1_COMMAND_ID_BACK_TO_MORE_UI = 50003;

    /**
     * 显示标签的小红点
     */
    public final static int PID1_COMMAND_ID_SHOW_TAB_RED_POINT = 50004;

    /**
     * This value belongs to the PID1 block, which runs from 50000 to 50011 and then resumes at
     * 50030. 50005 sits between the tab commands 50004 and 50006.
     */
    public final static int PID1_COMMAND_ID_DO_WALLET_PAY_RESULT = 50005;

    /**
     * 跳转到指定Tab
     */
    public final static int PID1_COMMAND_ID_GO_TO_SHOW_TAB = 50006;

    /**
     * 插件收到Push消息
     */
    public final static int PID1_COMMAND_ID_PUSH_MESSAGE = 50007;

    /**
     * 点击消息
     */
    public final static int PID1_COMMAND_ID_CLICK_NOTIFY_MESSAGE = 50008;

    /**
     * 50009 to 50011 close the first PID1 run. 50012 to 50029 are not assigned in this class.
     */
    public final static int PID1_COMMAND_ID_CHECK_RUN_IN_HAI_MA_YUN = 50009;

    public final static int PID1_COMMAND_ID_DO_CP_FUNCTION_EXCUTE = 50010;

    public final static int PID1_COMMAND_ID_GET_PLUGIN_CONTEXT = 50011;

    //  插件Activity启动登录
    public final static int PID1_COMMAND_ID_PLUGIN_LOGIN = 50030;

    /**
     * 50031 to 50034 continue the second PID1 run, which starts at 50030.
     */
    public final static int PID1_COMMAND_ID_PLUGIN_INITTRUSTALLCER = 50031;

    public final static int PID1_COMMAND_ID_CP_QUIT_CALL = 50032;

    //  CP可以配置打开插件里的悬浮窗
    public final static int PID1_COMMAND_ID_CP_OPEN_FLOAT_WINDOW = 50033;

    /**
     * 50034 is the highest PID1 value.
     */
    public final static int PID1_COMMAND_ID_SEND_TO_WEBSOCKET = 50034;

    //**************************************************************
    //****************PID2 登录插件 命令ID begin********************
    //**************************************************************

    /**
     * 开启悟空个人中心
     */
    public final static int PID2_COMMAND_ID_SHOW_WUKONG = 70000;

    /**
     * The PID2 block is the four contiguous values 70000 to 70003.
     */
    public final static int PID2_COMMAND_ID_SHOW_WUKONG_ROOM = 70001;

    /**
     * 卸载悟空SDK
     */
    public final static int PID2_COMMAND_ID_UNINIT_WUKONG = 70002;

    /**
     * 70003 is the last PID2 value. Nothing between 70004 and 89999 is defined here.
     */
    public final static int PID2_COMMAND_ID_SERVICE_TIME = 70003;


    //**************************************************************
    //******************PID2 登录插件 命令ID end********************
    //**************************************************************

    /**
     * *********************************礼包浮标命令号***************************************
     */
    public final static int PID3_COMMAND_ID_GET_GIFT_BASE_VIEW = 90000;
    /**
     * Each PID3 feature uses a triple: the base view at its base value, select at base plus 1 and
     * show position at base plus 2. The gift triple is 90000 to 90002.
     */
    public final static int PID3_COMMAND_ID_GIFT_APK_GIFT_SELECT = 90001;
    public final static int PID3_COMMAND_ID_GIFT_APK_GIFT_SHOW_POS = 90002;

    /**
     * The next feature base is 1000 higher, at 91000, with the same +1 and +2 offsets.
     */
    public final static int PID3_COMMAND_ID_GET_GAMEBBS_BASE_VIEW = 91000;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEBBS_SELECT = 91001;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEBBS_SHOW_POS = 91002;

    /**
     * Third triple at base 92000.
     */
    public final static int PID3_COMMAND_ID_GET_GAMEGUIDES_BASE_VIEW = 92000;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEGUIDES_SELECT = 92001;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEGUIDES_SHOW_POS = 92002;

    /**
     * Fourth and last PID3 triple at base 93000. 93002 is the highest PID3 value.
     */
    public final static int PID3_COMMAND_ID_GET_GAMEINFO_BASE_VIEW = 93000;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEINFO_SELECT = 93001;
    public final static int PID3_COMMAND_ID_GIFT_APK_GAMEINFO_SHOW_POS = 93002;

    /**
     * A step of 10000 rather than a command id. Nothing in this class adds it to any other value.
     */
    public final static int PID_EXTEND_COMMAND_PLUS = 10000;

    /**
     * *********************************PID扩展命令号***************************************
     */

    public final static int PID_EXTEND_COMMAND_ID_GET_BASE_VIEW = 140000;
    /**
     * The extended-plugin commands repeat the PID3 pattern: offset 0 for the base view, 1 for
     * select and 2 for show position, starting at 140000.
     */
    public final static int PID_EXTEND_COMMAND_ID_SELECT = 140001;
    /**
     * 140002 is the largest command value in this class.
     */
    public final static int PID_EXTEND_COMMAND_ID_SHOW_POS = 140002;
}
