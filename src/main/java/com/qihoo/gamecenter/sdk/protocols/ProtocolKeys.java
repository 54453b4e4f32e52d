package com.qihoo.gamecenter.sdk.protocols;

/**
 * Keys and fixed values passed between the game, the SDK and its screens, mostly as Intent extras;
 * changing a string value breaks any caller that still sends the old one.
 */
public interface ProtocolKeys {
    /** 登录前滚动公告_url key */
    String MARQUEE_URL = "marquee_url";
    /** 登录前滚动公告_text key */
    String MARQUEE_TEXT = "marquee_text";

    /** 页游充值返回值URL key, intent传入游戏的值 */
    String QIHOO_ALIPAYSIGN_RETURN = "return_url";
    /*** 支付宝协议代扣 服务器是否代扣返回 */
    String ZFBDK_IS_SIGN = "is_sign_pay";
    /*** 支付宝协议代扣 服务器是否已经签过约 */
    String ZFBDK_IS_CHOOSED = "daikou_is_choosed";
    /*** 支付宝协议代扣 服务器ACOUNT_ID返回码 */
    String ZFBDK_Sign_ACOUNT_Id = "daikou_acount_id";
    /*** 支付宝协议代扣 服务器TOKEN返回码 */
    String ZFBDK_TOKEN = "daikou_token";
    /*** 支付宝协议代扣 服务器URL返回码 */
    String ZFBDK_Sign_URL = "sign_url";

    /** 获取用户信息 key, intent传入游戏的值 */
    String FUNCTION_CODE = "function_code";

    /** 接口回调的唯一标识 key, 尤其在新的隧道服务时使用,原有的接口不需要填写这个值 */
    String CALLBACK_ID = "callback_id";
    /** SDK版本号的key */
    String INSDK_VERSION = "insdk_version";
    /** 登陆UI是否为横屏 key, intent传入游戏的值 */
    String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";
    /** 登录界面背景是否沉浸式 key */
    String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";
    /** 是否是SDK之间的相互调用 key */
    String IS_IN_SDK_CALL = "is_in_sdk_call";
    /** 登录界面的背景图 key */
    String UI_BACKGROUND_PICTRUE = "ui_background_pictrue";
    /** 登录界面的背景图  true 图片在assets目录下; false 表示 图片在drawable目录 key */
    String UI_BACKGROUND_PICTURE_IN_ASSERTS = "ui_background_picture_in_assets";
    /** 界面背景图片是否是有效的key, 默认为false*/
    String UI_BACKGROUND_PIC_INVALID = "ui_bg_invalid";


    /**
     * Annotations placed before a Javadoc still apply to the field; these keys stay compiled in so
     * older callers keep working.
     */
    @Deprecated
    /** 应用的app_version key */
    String APP_VERSION = "app_version";
    @Deprecated
    /** 应用的app_channel key */
    String APP_CHANNEL = "app_channel";
    @Deprecated
    /** 应用的app_imei key */
    String APP_IMEI = "app_imei";
    @Deprecated
    /** 应用的app_key key */
    String APP_KEY = "app_key";
    @Deprecated
    /** 应用的私钥  key */
    String PRIVATE_KEY = "private_key";

    /** TRADE_GC Q点兑换，TRADE_BALANCE 快充

     */
    String IsRechargeQcoin = "is_recharge_qcoin";

    /** 充值商品ID */
    String PRODUCT_ID = "product_id";
    /** 充值商品名称 */
    String PRODUCT_NAME = "product_name";
    /** 应用包名/app_key */
    String APP_NAME = "app_name";
    /** 充值用户ID */
    String APP_USER_ID = "app_user_id";
    /** 充值游戏用户名 */
    String APP_USER_NAME = "app_user_name";
    /** 应用生成订单ID/app_order_id */
    String APP_ORDER_ID = "app_order_id";
    /** 充值数额，单位元 */
    String AMOUNT = "amount";
    /** 比率 */
    String RATE = "rate";
    /** 充值成功异步通知URL/notice_uri */
    String NOTIFY_URI = "notify_uri";
    /** 应用自定义扩展信息 */
    String APP_EXT_1 = "app_ext_1";
    /** 应用自定义扩展信息 */
    String APP_EXT_2 = "app_ext_2";
    /** 充值Token ID */
    String TOKEN_ID = "token_id";
    /** 充值支付码 */
    String ORDER_TOKEN = "order_token";
    /** 充值银行码 */
    String BANK_CODE = "bank_code";
    /** 充值返回URL */
    String RETURN_URI = "return_uri";
    /** 充值URL */
    String REQUEST_URL = "request_url";
    /** 充值支付方式 */
    String PAY_TYPE = "pay_type_definition";
    /** 充值支付方式 */
    String DEFAULT_PAY_TYPE = "pay_type_default";

    /** 360用户ID */
    String QIHOO_USER_ID = "qihoo_user_id";
    /** ACCESS Token */
    String ACCESS_TOKEN = "access_token";
    /** 商品数量 */
    String PRODUCT_COUNT = "PRODUCT_COUNT";
    /** 区服ID */
    String SERVER_ID = "SERVER_ID";
    /** 区服名称 */
    String SERVER_NAME = "SERVER_NAME";
    /** 比率 */
    String EXCHANGE_RATE = "EXCHANGE_RATE";
    /** 游戏币名称 */
    String GAMEMONEY_NAME = "GAMEMONEY_NAME";
    /** 游戏角色ID */
    String ROLE_ID = "ROLE_ID";
    /** 游戏角色名称 */
    String ROLE_NAME = "ROLE_NAME";
    /** 游戏角色等级 */
    String ROLE_GRADE = "ROLE_GRADE";
    /** 游戏角色余额 */
    String ROLE_BALANCE = "ROLE_BALANCE";
    /** 游戏角色VIP等级 */
    String ROLE_VIP = "ROLE_VIP";
    /** 游戏角色所属帮派 */
    String ROLE_USERPARTY = "ROLE_USERPARTY";

    /** 短代,非银行支付信息 fee_type */
    String SMS_PAY_FEE_TYPE = "fee_type";
    /** 短代,非银行支付信息 cp_id */
    String SMS_PAY_CP_ID = "cp_id";
    /** 短代,非银行支付信息 cp_serviceid */
    String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
    /** 短代,非银行支付信息 consumer_code */
    String SMS_PAY_CONSUMER_CODE = "consumer_code";
    /** 短代,非银行支付信息 fid */
    String SMS_PAY_FID = "fid";
    /** 短代,非银行支付信息 package_id */
    String SMS_PAY_PACKAGE_ID = "package_id";
    /** 短代,非银行支付信息 cp_sign */
    String SMS_PAY_CP_SIGN = "cp_sign";
    /** 短代,非银行支付信息 公司名称 */
    String SMS_PAY_COMPAY_NAME = "sms_compay_name";

    /** 是否显示客服界面默认选择tab */
    String CUSTOM_SERVICE_DEFAULT_TAB = "custom_service_default_tab";

    /** 账号绑定中的缺省Menu(指定显示哪个列表项) */
    String ACCOUNT_SETTING_CHECKED_MENU = "checked_menu";

    /** 论坛发帖时, 跟随的图片的路径 */
    String BBS_POST_EXTRA_SNAP_PATH = "snap_path";
    /**是否返回过了onSaveInstanceState回调*/
    String HAS_SAVED_INSTANCE_STATE = "has_saved_instance_state";
    /**系统消息列表默认展开的msgid*/
    String SYSMSG_LIST_EXPAND_MSGID = "sysmsg_list_expand_msg";

    /** WebViewActivity使用Url */
    String URL = "url";
    /** 响应类型 OPENID/TOKEN */
    String RESPONSE_TYPE = "response_type";
    /** 登录成功时，回调的登录相关的WebViewActivity被关闭 */
    String LOGIN_RESULT_BACK = "login_result_back";
    /** 登录请求时的验证值 */
    String STATE = "state";
    /**账号登录失败时需要回传的loginName */
    String LOGIN_NAME = "login_name";
    /**账号登录失败时需要回传的loginPwd */
    String LOGIN_PWD = "login_pwd";
    /**登录失败时，需要回传的LOGIN_TYPE */
    String LOGIN_TYPE = "login_type";

    /** response_type为TOKEN时对应的SharePreferences的key名称  */
    String RESPONSE_TYPE_TOKEN = "token";

    /**是否支持离线*/
    String IS_SUPPORT_OFFLINE = "support_offline";

    /**是否显示自动登录的开关*/
    String IS_SHOW_AUTOLOGIN_SWITCH = "show_autologin_switch";

    /**是否无UI的自动登录*/
    String IS_AUTOLOGIN_NOUI = "autologin_noui";

    /**标记自动登录失败时是否显示登录界面*/
    String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN = "show_dlg_on_failed_autologin";

    /**标记有UI的登录是否需要先尝试自动登录（账号/手机快速登录都会使用此标记）*/
    String IS_TRY_AUTOLOGIN = "try_auto_login";
    /**
     * Values for the auto-login flags are the strings "1" and "0", not booleans, so readers must
     * compare them as text.
     */
    String AUTOLOGIN_TRUE = "1";
    /**
     * Any value other than AUTOLOGIN_TRUE should be read as not enabled, since only "1" marks the
     * true case.
     */
    String AUTOLOGIN_FALSE = "0";

    /** 登录界面是否显示close窗口图标*/
    String IS_LOGIN_SHOW_CLOSE_ICON = "login_show_close_icon";

    /**是否隐藏用户引导bind手机的交互框*/
    String HIDE_GUIDE = "hide_guide";

    /**从登录界面跳转到绑定手机界面的标记flg*/
    String GUIDE_FLG = "guide_flg";
    /**
     * 从登录界面跳转到绑定手机界面的标记值:
     * - 0:不显示交互框也不跳转
     * - 2:直接跳转绑定手机界面
     **/
    int GUIDE_FLG_VALUE_NONE = 0;
    /**
     * Value 1 has no constant here; only 0 and 2 are named values for GUIDE_FLG.
     */
    int GUIDE_FLG_VALUE_BIND_PHONE = 2;

    /** 切换账户界面是否隐藏 下次登录时自动登录的信息*/
    String IS_HIDE_WELLCOME = "hide_wellcom";

    /** 分享, 游戏方是否是只使用外置分享 */
    String IS_SOCIAL_SHARE_DEBUG = "social_share_debug";

    /** 注册成功后续流程需要激活码 */
    String NEED_ACTIVATION_CODE = "need_activation_code";

    /*** 接收消息时传递调用消息的参数*/
    String CALL_FROM = "call_from";
    /**
     * Named values accepted under the CALL_FROM key.
     */
    class CallFromValue {
        /** 从手机号码登录界面发送验证码接收消息 */
        public static final String LOGIN_UI = "login_ui";
    }

    /*** 接收消息时传递绑定手机验证码的参数*/
    String BING_MESSAGE = "bind_message";
    /*** 接收消息时传递绑定手机验证码倒计时器的类型*/
    String CHECK_MESSAGE = "check_message";
    /***绑定手机时需要注册的username*/
    String REG_USERNAME = "register_name";

    /*** 提示对话框的标题*/
    String PROMPT_DLG_TITLE = "dlg_title";
    /*** 提示对话框文字内容*/
    String PROMPT_DLG_TEXT = "dlg_text";
    /*** 提示对话框 OK 按钮文字内容*/
    String PROMPT_DLG_OKBTN_TXT = "dlg_okbtn_txt";
    /**提示对话框取消按钮文字内容*/
    String PROMPT_DLG_CANCELBTN_TXT = "dlg_cancelbtn_txt";
    /** 提示对话框类型，请使用DlgType.OK_CANCEL, 或DlgType.OK */
    String PROMPT_DLG_TYPE = "dlg_type";
    /**
     * Named values accepted under the PROMPT_DLG_TYPE key.
     */
    class DlgType {
        public static final String OK_CANCEL = "ok_cancel";
        public static final String OK = "ok";
    }
    /** 第三方登录string key */
    String NICK_NAME = "nick_name";
    /**
     * These keys have no comments of their own and are grouped with the third-party login key
     * above.
     */
    String HEAD_SHOT = "head_shot";
    String HEAD_TYPE = "head_type";
    String FETCH_PLATFORM_FRIENDS = "fetch_platform_friends";
    String WEIBO_BIND_URL = "weibo_bind_url";
    String START = "start";
    String COUNT = "count";
    String TOPNID = "topnid";
    String ORDERBY = "orderby";
    String SOURCE = "source";
    String TYPE = "type";
    String WEIBO_UID = "weibo_uid";
    String WEIBO_CONTENT = "weibo_content";
    String WEIBO_CONTENT_PIC = "weibo_content_pic";
    String SCORE = "score";
    String PHONE = "phone";
    String SMS = "sms";
    String WEIBO_NICK = "weibo_nick";
    String QID = "qid";
    String EXCLUD_OTHRE_GAME_FRIENDS = "exclud_other_game_friends";

    /**
     * Unlike the other keys, the string value here differs in spelling from the constant name;
     * callers must send the string exactly as written.
     */
    String FROM = "from";
    String NICK_LIKE = "nick_lick";

    /** Social share, share meta info */
    String SHARE_TYPE = "share_type";
    /** share title */
    String SHARE_TITLE = "share_title";
    /** share description */
    String SHARE_DESC = "share_desc";
    /** share picture*/
    String SHARE_PIC = "share_pic";

    /** share icon*/
    String SHARE_ICON = "share_icon";

    /** share slot*/
    String SHARE_SLOT = "share_slot";

    /** share id*/
    String SHARE_ID = "share_id";
    /** share URL */
    String SHARE_URL = "share_url";
    /** share dlg or direct*/
    String SHARE_METHOD = "share_method";

    /** share from*/
    String SHARE_FROM = "share_from";

    /** the share dialog show button*/
    String SHARE_BUTTON_FLG = "share_btn_flg";

    /**
     * Bit flags for SHARE_BUTTON_FLG, combined with bitwise OR; for example 0x1 | 0x4 = 0x5 shows
     * timeline and QQ friends. SHOW_ALL is 0xFF, so it covers every current flag and three unused
     * higher bits.
     */
    class ShareButtonFlg {
        public static final int SHOW_WX_TIMELINE = 0x1;
        public static final int SHOW_WX_FRIENDS = 0x2;
        public static final int SHOW_QQ_FRIENDS = 0x4;
        public static final int SHOW_QQ_SPACE = 0x8;
        public static final int SHOW_COPY = 0x10;
        public static final int SHOW_ALL = 0xFF;
    }

    /** Exchange gift code param, share meta info */
    String GIFT_ID = "gift_id";
    /**
     * Keys used along with GIFT_ID for the gift code exchange.
     */
    String IS_EXCHANGE_LOG = "is_exchange_log";
    String GIFT_TYPE = "gift_type";
    String GIFT_NAME = "gift_name";
    String GIFT_ICON = "gift_icon";
    String GIFT_CODE = "gift_code";

    /** ok code */
    String EXCHANGE_OK = "exchange_ok";

    /** mandatory callback key */
    String MUST_EXECUTE_CALLBACK = "must_execute_callback";

    /** 微信wap 支付 */
    String WEIXIN_WAP_PAY = "weixin_wap_pay";

    /** share default string */
    String SHARE_DEFAULT_STRING = "share_default";
    /** share to wx friends */
    String SHARE_2_WX_FRIENDS = "share2_wx_friends";
    /** share to wx time line */
    String SHARE_2_WX_TIMELINE = "share2_wx_timeline";
    /** share to qq friends */
    String SHARE_2_QQ_FRIENDS = "share2_qq_friends";
    /** share to qq space */
    String SHARE_2_QQ_SPACE = "share2_qq_qzone";
    /** share to weibo */
    String SHARE_2_WEIBO = "share2_weibo";
    /** share to clip board */
    String SHARE_2_CLIP_BOARD = "share2_clip_board";

    /**
     * Pay type strings differ in case and format, so callers must match each value exactly.
     */
    interface PayType {
        String ALIPAY_DaiKou = "ZFB_DAIKOU";//支付宝协议代扣
        String ALIPAY = "zfb";
        String WEIXIN = "MOBILE_WEIXIN";
        String QIHOO_BI = "360bi";
        String JCARD = "JCARD";
        String MOBILE_CARD = "MOBILE_CARD";
        String MOBILE_BANKCARD = "BANK_QUICKPAY";
        String CMCC_SMS_PAY = "SMS";
    }
}
