/*
 * Runs a personal-center screen inside a host Activity. It builds the layout and looks up its
 * views, loads the user's profile and grid data over the network through AdLoader, and then shows
 * either a logged-in header or a login prompt. Grid and header taps go to gridClickListener, which
 * branches on the view id and opens a container activity or hands the URL to GameUnionPlugin. The
 * server-supplied skin image is cached on disk per orientation. The fields userInfo, isLoggedIn,
 * userInfoLoaded, receiversRegistered and destroyed are shared between the UI-thread callbacks,
 * the AdLoader callback and the broadcast receivers. onCreateControl must run first, because until
 * initViews has run every view field is null.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.suspend.avatar.cache.HeadImageInitializer;
import com.qihoo.gamecenter.sdk.suspend.avatar.cache.HeadImageLoader;
import com.qihoo.gamecenter.sdk.suspend.data.AdCallback;
import com.qihoo.gamecenter.sdk.suspend.data.AdLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.AdListResponse;
import com.qihoo.gamecenter.sdk.suspend.data.model.GridItem;
import com.qihoo.gamecenter.sdk.suspend.data.model.UserProfile;
import com.qihoo.gamecenter.sdk.suspend.message.MessageStateManager;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.suspend.common.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.skin.SkinManager;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivityControl hosts this controller, and the lifecycle callbacks onCreateControl,
 * onWindowFocusChangedControl and onDestroyControl are its entry points. The constructor casts the
 * given control to Activity, so a control that is not also an Activity fails right there with a
 * ClassCastException.
 */
public class PersonalCenterControl extends BaseActivityControl
{

    // =======================================================================================
    // 变量 定义
    // =======================================================================================

    // Activity实例对象

    private final Activity activity;
    // 用户中心页面框架
    ActivityPersonalLayout layout;
    // 内容区域
    private View contentView;
    // 背景区域
    private View backgroundView;
    // 背景图片
    private ImageView backgroundImage;
    // 加载中视图
    private View loadingView;
    // 加载失败视图
    private View errorView;
    // 重试按钮
    private View retryButton;
    // 进度条
    private ProgressBar progressBar;
    // 列表
    private ListView listView;
    // 空数据视图
    private View emptyView;
    // 页面头
    private View headerView;
    // 页面头内布局
    private View headerContentView;
    // 头像
    private ImageView avatarImage;
    // 头像在头部控件中的容器
    private FrameLayout avatarContainer;
    // 会员标识
    private ImageView vipBadgeView;

    // 用户名
    private TextView nicknameText;
    // 会员标题文本
    private TextView memberText;
    // 会员图标
    private ImageView memberIcon;
    // 付费会员图标
    private ImageView paidMemberIcon;
    // 切换账号按钮
    private ImageView switchAccountButton;

    // 未登录/点击登录提示
    private View loginButton;
    // 福利号登录提示
    private View fuliLoginView;
    // 关闭按钮
    private View closeButton;
    // 未登录提示
    private View unloggedHintView;


    // 论坛
    private View bbsView;
    // 论坛图标
    private ImageView bbsIcon;
    // 论坛文本
    private TextView bbsText;

    // 礼包
    private View giftView;
    /**
     * Shows grid slot 2's icon in bindGridItems. It is looked up by SHOP_ICON even though it sits
     * under the gift heading.
     */
    private ImageView shopIcon;
    /**
     * Gets a fixed caption in applyLoggedInView. Grid slot 2's title goes to friendCountText
     * instead.
     */
    private TextView shopText;

    // 好友
    private View friendView;
    // 好友图标
    private ImageView friendIcon;
    // 好友文本
    private TextView friendText;

    // 浮窗消息
    private View floatMessageView;
    // 系统消息
    private View systemMessageView;
    // 会员中心
    private View vipTabView;
    // 会员文本
    private TextView vipCenterText;
    // 消息容器
    private View messageContainerView;


    // 系统消息小红点
    private View systemMessageDot;

    // 钱包
    private View walletView;
    // 钱包icon
    private ImageView walletIcon;
    // 钱包文本
    private TextView walletText;

    // 商城
    private View shopView;
    /**
     * Shows grid slot 4's icon. getGridItem maps the SHOP view id to that same index 4.
     */
    private ImageView giftIcon;
    /**
     * Shows grid slot 4's title, or AdListResponse's default title when the item has none.
     */
    private TextView giftText;

    // 客服
    private View serviceView;
    /**
     * Looked up by MY_GIFT_ICON and bound to grid slot 1 together with welfareText.
     */
    private ImageView serviceIcon;

    /**
     * Shows grid slot 2's title, which sits next to shopIcon.
     */
    private TextView friendCountText;
    /**
     * Shows grid slot 1's title, which sits next to serviceIcon.
     */
    private TextView welfareText;

    // 红点
    private View serviceDot;
    /**
     * When applyLoggedInView shows this dot, it does not check the other three dots at all. A
     * wallet tap hides it again and sends position "1" instead of "0".
     */
    private View paysaleDot;
    /**
     * Shown when MessageStateManager reports a new gift message. A gift tap hides it and sends the
     * matching "no new" broadcast.
     */
    private View giftDot;

    // 适配器
    private PersonalListAdapter gridAdapter;

    // 网络请求,用于获取数据
    private AdLoader userInfoRequest;
    /**
     * 用户数据
     */
    AdListResponse userInfo;

    /**
     * Set from the host Activity's package in onCreateControl, before initViews, because the
     * adapter is built with it. It is the AdLoader key, goes with every EventReporter call, and is
     * the default target package for container launches.
     */
    String packageName;
    /**
     * Re-read from AccountInfo in onCreateControl and on every login broadcast. loadUserData
     * passes the current value to AdLoader, so a reload after a login asks for the new account.
     */
    String userName = "";

    /**
     * Set only when the profile has a member icon URL. The MEMBER_ICON branch of gridClickListener
     * returns early while this is empty.
     */
    String memberUrl;
    /**
     * Set only when the profile has a paid-member icon URL. The PAID_MEMBER_ICON branch returns
     * early while this is empty.
     */
    String paidMemberUrl;
    /**
     * True when the last successful load carried a profile with a non-empty user id. A failed load
     * sets it back to false. loginClickListener and loginReceiver both branch on it.
     */
    boolean isLoggedIn = false;
    // 数据加载完成
    boolean userInfoLoaded = false;
    // 广播接收器是否已注册
    private boolean receiversRegistered = false;
    // 页面是否已销毁
    private boolean destroyed = false;


    // =======================================================================================
    // 方法 定义
    // =======================================================================================

    // =======================================================================================
    // 初始化
    // =======================================================================================

    public PersonalCenterControl(ActivityControl control, boolean isLandscape)
    {
        // Field initializers run right after this super call. The `isLandscape = false`
        // initializer below has therefore already run, and the next lines overwrite it with the
        // caller's value.
        super(control);
        this.activity = (android.app.Activity) control;
        this.isLandscape = isLandscape;
    }

    // =======================================================================================
    // 动作 监听
    // =======================================================================================

    // 登录
    public void startLogin()
    {

        // Builds the login request. The orientation flag comes from the constructor value, not
        // from the current configuration as openContainerPage does.
        Intent intent = new Intent();
        intent.putExtra("function_code", 0x101);
        intent.putExtra("screen_orientation", isLandscape); // 标明横竖屏
        intent.putExtra("is_in_sdk_call", true); // 标明是SDK内部发起的调用
        // The callback receives a JSON string, and only its errno field decides which event pair
        // is reported. Login state is not changed here; a reload comes from loginReceiver.
        MatrixSdk.invokeActivity(this.activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String s)
            {
                try
                {
                    // A null or malformed string throws, and the catch below swallows it, so
                    // neither event is reported.
                    JSONObject jso = new JSONObject(s);
                    // A missing errno counts as -1. For example, "{}" reports failure and
                    // {"errno":0} reports success.
                    int errno = jso.optInt("errno", -1);
                    if (0 == errno)
                    {
                        EventReporter.report("360FloatSdk_personal_login_succeed", packageName, activity.getApplicationContext());
                        StatReporter.onEvent(activity, "360sdk_support_personal_login_succeed");
                    }
                    else
                    {
                        EventReporter.report("360FloatSdk_personal_login_failed", packageName, activity.getApplicationContext());
                        StatReporter.onEvent(activity, "360sdk_support_personal_login_failed");
                    }
                }
                catch (Throwable e)
                {
                }
            }

        });
    }

    /**
     * 切换账号方法
     */
    public void switchAccount(){
        // Only acts when the host has registered a MatrixCallBack. applyLoggedInView uses the same
        // null test to decide whether the switch-account button is shown. The constant 258 and the
        // null payload are passed through unchanged.
        CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
        if(callback != null){
            callback.execute(activity, 258, null);
        }
    }
    
    public void closeActivity(){
        activity.finish();
    }

    // 获取选择的Griditem
    private GridItem getGridItem(int id)
    {
        // Precondition: userInfo is non-null. gridClickListener, the only caller, is attached only
        // in applyLoggedInView, which runs after userInfo is set. Fewer than six grid items gives
        // null for every id.
        ArrayList<GridItem> items = userInfo.getGridItems();
        if (null == items || items.size() < 6)
        {
            return null;
        }
        // FRIEND, SHOP and BBS are resolved by position (3, 4 and 5), regardless of each item's
        // name.
        if (id == ViewIds.FRIEND)
        {
            return items.get(3);
        }
        if (id == ViewIds.SHOP)
        {
            return items.get(4);
        }
        if (id == ViewIds.BBS)
        {
            return items.get(5);
        }
        // The remaining ids are mapped to a name and matched case-insensitively against each item,
        // and the first match wins. For example, SERVICE becomes "service" and matches an item
        // named "Service". GIFT, WALLET or VIP_TAB map to no name and return null.
        String floatItem = "";
        if (id == ViewIds.BBS)
        {
            floatItem = "bbs";
        }
        else if (id == ViewIds.FLOAT_MESSAGE)
        {
            floatItem = "float_msg";
        }
        else if (id == ViewIds.SERVICE)
        {
            floatItem = "service";
        }
        else if (id == ViewIds.FRIEND)
        {
            floatItem = "friend";
        }
        else if (id == ViewIds.SHOP)
        {
            floatItem = "float_shop";
        }

        // 选择Item
        if (!TextUtils.isEmpty(floatItem))
        {
            ArrayList<GridItem> grids = userInfo.getGridItems();
            if (null == grids)
            {
                return null;
            }
            GridItem item = null;
            for (int i = 0; i < grids.size(); i++)
            {
                item = grids.get(i);
                if (floatItem.equalsIgnoreCase(item.getName()))
                {
                    return item;
                }
            }
        }
        return null;
    }

    // 打开容器的方法
    public void openContainerPage(String params, String pkgName, String activityName)
    {
        // Wraps the caller's parameter string in an outer JSON object. Example in landscape with
        // params {"url":"u"}: the result is {"screen_orientation":true,"params":{"url":"u"}},
        // passed on as a string.
        JSONObject jso = null;
        try
        {
            jso = new JSONObject();
            // Reads the orientation from the live configuration at tap time, not from the
            // isLandscape field fixed at construction.
            jso.put("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            // Non-JSON params make the JSONObject constructor throw, and the catch leaves jso
            // holding only screen_orientation. An empty params string is stored as "" instead of
            // an object.
            jso.put("params", TextUtils.isEmpty(params) ? "" : new JSONObject(params));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // jso is never null here, because the bare JSONObject constructor does not throw. Only the
        // params parsing can fail.
        FloatLogger.debug("PersonalActivity", "JSON:[" + jso.toString() + "]");
        try
        {
            // pkgName is used both as the pkg_name extra and as the component's package. Any
            // launch failure, such as a missing activity, ends in the catches below, and the tap
            // then does nothing visible.
            launchActivity(pkgName, pkgName, activityName, jso.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏状态视图
     */
    public void hideStateViews()
    {
        // Requires initViews to have run. The AdLoader callback calls it first, so each result
        // starts from no loading or error view.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 加载背景图片
    private void loadBackgroundImage()
    {
        // Shows whatever file SkinManager currently reports for this orientation, or clears the
        // image when there is none. It is called once, from initViews. A skin applied later goes
        // through SkinManager.applySkin.
        if (null == activity || null == backgroundImage)
        {
            return;
        }
        String path = SkinManager.getSkinPath(activity, isLandscape);
        File file = new File(path);
        // The path is checked for emptiness only after the File is built. new File("") does not
        // throw, so the order is harmless.
        if (TextUtils.isEmpty(path) || !file.exists())
        {
            backgroundImage.setImageDrawable(null);
        }
        else
        {
            // createFromPath returns null for a file it cannot decode, and the image is then
            // cleared just as if no file existed.
            Drawable drawable = BitmapDrawable.createFromPath(path);
            backgroundImage.setImageDrawable(drawable);
        }
    }

    // 头像地址
    private String headUrl = "";

    /**
     * 请求皮肤
     */
    private void loadSkinImage(final Context context, final String url)
    {
        // Handles a skin URL in three ways. An empty URL deletes the installed skin. A URL whose
        // hashed cache file exists is applied at once. Any other URL is downloaded on a new thread
        // and then renamed and applied back on the calling thread.
        if (null == context)
        {
            return;
        }
        // Having no skin URL in the response means any previously installed skin file is removed.
        if (TextUtils.isEmpty(url))
        {
            // 没皮肤
            SupportLog.info("PersonalActivity", "url null clear");
            this.deleteCachedImage(context);
            return;
        }
        // The cache name comes from the URL's hash, so the same URL always maps to the same file,
        // and a second open skips the download.
        final String cachedPath = this.getCachedImagePath(context, url);
        File file = new File(cachedPath);
        if (file.exists())
        {
            // 已经缓存了,直接显示
            SupportLog.info("PersonalActivity", "exists[" + cachedPath + "]");
            SkinManager.applySkin(context, cachedPath, isLandscape);
        }
        else
        {
            // Reported only when a download is needed, not when the cached file is reused.
            EventReporter.report("360FloatSdk_skin_checked", packageName, context.getApplicationContext());
            // 需要下载
            final Handler handler = new Handler();
            // The Handler created just above takes the calling thread's Looper. The thread must
            // have one, and the file rename and applySkin run back on it.
            Thread thread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    final String downloadPath = downloadImage(context, url);
                    // renameCachedImage is called only when downloadImage returned a non-empty
                    // path.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!TextUtils.isEmpty(downloadPath))
                            {
                                PersonalCenterControl.this.renameCachedImage(downloadPath, cachedPath, context);
                                EventReporter.report("360FloatSdk_skin_configed", packageName, context.getApplicationContext());
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Moves a finished download into the hashed cache name and applies it. The rename happens on
     * the thread that called loadSkinImage, not on the download thread.
     */
    private void renameCachedImage(String fromPath, String toPath, Context context)
    {
        if (null == context || TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath))
        {
            return;
        }
        // Deletes the file at SkinManager's current skin path before the new file is moved in.
        // That path can differ from toPath.
        this.deleteCachedImage(context);
        // The rename result is only logged. applySkin is called with toPath either way.
        boolean result = new File(fromPath).renameTo(new File(toPath));
        SupportLog.info("PersonalActivity", "rename return " + result + "[" + toPath + "]");
        SkinManager.applySkin(context, toPath, isLandscape);
    }

    /**
     * Removes the file SkinManager reports as the installed skin for the current orientation. It
     * does not touch the hashed cache files.
     */
    private void deleteCachedImage(Context context)
    {
        if (null == context)
        {
            return;
        }
        // A missing file is skipped. A failed delete is only logged.
        String defaultPath = SkinManager.getSkinPath(context, isLandscape);
        File file = new File(defaultPath);
        if (file.exists())
        {
            boolean result = file.delete();
            SupportLog.info("PersonalActivity", "delete return " + result + "[" + defaultPath + "]");
        }
    }

    /**
     * Runs on the download thread. It writes to a fresh random file name in the orientation's
     * cache directory, so an unfinished download never sits at the hashed path that loadSkinImage
     * checks.
     */
    private String downloadImage(Context context, String url)
    {
        if (null == context || TextUtils.isEmpty(url))
        {
            return null;
        }
        // A random UUID keeps two downloads, even of the same URL, from writing to the same file.
        String filename = UUID.randomUUID().toString() + ".dat";

        String cacheDir = getImageCacheDir(context);
        // The mkdirs result is ignored. It returns false both when the directory already exists
        // and when it cannot be made.
        new File(cacheDir).mkdirs();
        String savePath = cacheDir + filename;
        File file = new File(savePath);
        if (file.exists())
        {
            file.delete();
        }
        SupportLog.info("PersonalActivity", "begin download image[url=" + url + "]");
        // The downloadFile result is only logged. The method returns savePath whatever the result.
        String result = HttpExecutor.create(context).downloadFile(url, savePath);
        SupportLog.info("PersonalActivity", "download image return " + result + "[savePath=" + savePath + "]");
        return savePath;
    }

    /**
     * Returns "" for a null context or an empty URL. Otherwise it returns the cache directory plus
     * the URL's hash plus ".dat", and the same URL always gives the same path.
     */
    private String getCachedImagePath(Context context, String url)
    {
        if (null == context || TextUtils.isEmpty(url))
        {
            return "";
        }
        String filename = HashUtils.hash(url);
        String cacheDir = getImageCacheDir(context);
        return cacheDir + filename + ".dat";
    }

    /**
     * Keeps a separate cache directory for each orientation, ending in "_v" for portrait and "_h"
     * for landscape. The trailing separator lets callers append a file name directly, for example
     * "<cacheDir>/imgcache_personal_center_h/" + name.
     */
    private String getImageCacheDir(Context context)
    {
        if (null == context)
        {
            return "";
        }
        String dirName = "imgcache_personal_center_v";
        if (isLandscape)
        {
            dirName = "imgcache_personal_center_h";
        }
        // Returns "" for a null context. Callers that append to it would then build a path
        // relative to the working directory.
        return context.getCacheDir() + File.separator + dirName + File.separator;
    }

    /**
     * Precondition: layout and packageName are already set, as onCreateControl does before calling
     * this. The header is a separate view that is placed in the list, so header ids must be looked
     * up in headerView, not in layout.
     */
    private void initViews()
    {
        contentView = layout.findViewById(ViewIds.CONTENT);
        // Created here rather than found in layout. Every lookup below that uses headerView
        // depends on this line running first.
        headerView = new PersonalHeadLayout(activity, isLandscape);

        headerContentView = headerView.findViewById(ViewIds.HEADER_CONTENT);
        loginButton = headerContentView.findViewById(ViewIds.LOGIN);

        // The loading, error, retry, progress and close views come from contentView. The empty
        // view comes from the header, which is why showLoading and showLoadFailed null-check it.
        loadingView = contentView.findViewById(ViewIds.LOADING);
        errorView = contentView.findViewById(ViewIds.ERROR);
        retryButton = contentView.findViewById(ViewIds.RETRY);
        progressBar = (ProgressBar)contentView.findViewById(ViewIds.PROGRESS);
        closeButton = contentView.findViewById(ViewIds.CLOSE);
        emptyView = headerView.findViewById(ViewIds.EMPTY);

        // 加载背景
        backgroundView = layout.findViewById(ViewIds.BACKGROUND);
        backgroundImage = (ImageView)backgroundView.findViewById(ViewIds.BACKGROUND_IMAGE);
        // Must follow the backgroundImage lookup. Otherwise loadBackgroundImage sees a null view
        // and returns without showing the skin.
        loadBackgroundImage();

        listView = (ListView)contentView.findViewById(ViewIds.LIST);
        if (null != listView)
        {
            // The header is added before setAdapter below. Older Android versions throw
            // IllegalStateException when addHeaderView is called after the adapter is set.
            listView.addHeaderView(headerView);
        }

        avatarImage = (ImageView)headerView.findViewById(ViewIds.AVATAR);
        avatarContainer = (FrameLayout)headerView.findViewById(ViewIds.AVATAR_CONTAINER);
        vipBadgeView = (ImageView)headerView.findViewById(ViewIds.VIP_BADGE);

        nicknameText = (TextView)headerView.findViewById(ViewIds.NICKNAME);
        memberText = (TextView)headerView.findViewById(ViewIds.MEMBER_TEXT);
        memberIcon = (ImageView)headerView.findViewById(ViewIds.MEMBER_ICON);
        paidMemberIcon = (ImageView)headerView.findViewById(ViewIds.PAID_MEMBER_ICON);
        switchAccountButton = (ImageView)headerView.findViewById(ViewIds.SWITCH_ACCOUNT);
        unloggedHintView = headerView.findViewById(ViewIds.UNLOGGED_HINT);
        fuliLoginView = headerView.findViewById(ViewIds.FULI_LOGIN);


        bbsIcon = (ImageView)headerView.findViewById(ViewIds.BBS_ICON);
        bbsText = (TextView)headerView.findViewById(ViewIds.BBS_TEXT);

        // slot 1 of the layout's grid (its SERVICE_ICON is slot 2, which shopIcon shows)
        serviceIcon = (ImageView)headerView.findViewById(ViewIds.MY_GIFT_ICON);
        welfareText = (TextView)headerView.findViewById(ViewIds.WELFARE_TEXT);

        friendIcon = (ImageView)headerView.findViewById(ViewIds.FRIEND_ICON);
        friendText = (TextView)headerView.findViewById(ViewIds.FRIEND_TEXT);

        walletIcon = (ImageView)headerView.findViewById(ViewIds.WALLET_ICON);
        walletText = (TextView)headerView.findViewById(ViewIds.WALLET_TEXT);

        giftIcon = (ImageView)headerView.findViewById(ViewIds.GIFT_ICON);
        giftText = (TextView)headerView.findViewById(ViewIds.GIFT_TEXT);


        shopIcon = (ImageView)headerView.findViewById(ViewIds.SHOP_ICON);
        friendCountText = (TextView)headerView.findViewById(ViewIds.FRIEND_COUNT_TEXT);


        bbsView = headerView.findViewById(ViewIds.BBS);
        giftView = headerView.findViewById(ViewIds.GIFT);
        friendView = headerView.findViewById(ViewIds.FRIEND);
        walletView = headerView.findViewById(ViewIds.WALLET);
        shopView = headerView.findViewById(ViewIds.SHOP);
        serviceView = headerView.findViewById(ViewIds.SERVICE);
        shopText = (TextView)headerView.findViewById(ViewIds.SHOP_TEXT);

        // 红点
        serviceDot = headerView.findViewById(ViewIds.SERVICE_DOT);
        paysaleDot = headerView.findViewById(ViewIds.PAYSALE_DOT);
        giftDot = headerView.findViewById(ViewIds.GIFT_DOT);


        // 消息容器
        floatMessageView = headerView.findViewById(ViewIds.FLOAT_MESSAGE);
        systemMessageView = headerView.findViewById(ViewIds.SYSTEM_MESSAGE);
        systemMessageDot = headerView.findViewById(ViewIds.SYSTEM_MESSAGE_DOT);
        messageContainerView = headerView.findViewById(ViewIds.MESSAGE_CONTAINER);

        vipTabView = headerView.findViewById(ViewIds.VIP_TAB);
        vipCenterText = (TextView)headerView.findViewById(ViewIds.VIP_CENTER_TEXT);

        // Only the login, retry, close and switch-account listeners are attached here. The grid,
        // message and member listeners are attached only once a logged-in response reaches
        // applyLoggedInView.
        fuliLoginView.setOnClickListener(loginClickListener);
        loginButton.setOnClickListener(loginClickListener);
        retryButton.setOnClickListener(refreshClickListener);
        closeButton.setOnClickListener(closeClickListener);
        // Uses packageName, which onCreateControl sets before calling initViews. The listener
        // fields are field initializers, so they are already non-null here.
        gridAdapter = new PersonalListAdapter(activity, packageName, "", isLandscape);
        if (null != gridAdapter && null != listView)
        {
            listView.setAdapter(gridAdapter);
        }
        switchAccountButton.setOnClickListener(switchAccountClickListener);
    }

    // 切换账户
    View.OnClickListener switchAccountClickListener = new View.OnClickListener() {
        
        // Reports the tap, and then switchAccount does nothing unless the host registered a
        // MatrixCallBack.
        @Override
        public void onClick(View v)
        {
            if (null != activity) {
                StatReporter.onEvent(activity,
                        "360sdk_login_switch_account_personal_click");
            }
            switchAccount();
        }
    };
    
    /**
     * Retry path. When the network is down, loadUserData only shows a toast and returns, so after
     * hideStateViews neither the loading view nor the error view is visible.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            hideStateViews();
            loadUserData();
        }
    };

    /**
     * Reports the tap and then finishes the host Activity.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            StatReporter.onEvent(activity, "360sdk_support_personal_center_close_click");
            closeActivity();
        }
    };

    /**
     * Entry point for the initial load and every reload, called from onCreateControl, retry,
     * loginReceiver and the bind-state 1700 case. There is no request while offline; the current
     * views stay as they are and only a toast appears.
     */
    public void loadUserData()
    {
        if (!ActivityLauncher.isNetworkAvailable(activity))
        {
            ToastUtil.showToast(activity.getApplicationContext(),
                    "网络状态不佳，请稍后再试...", Gravity.BOTTOM);
            return;
        }
        // Shows the loading view and hides the error and empty views before the request starts.
        showLoading();
        // The AdLoader and its callback are created once and reused by later calls. Each call
        // still sends the current userName.
        if (null == userInfoRequest)
        {
            userInfoRequest = new AdLoader(activity, new AdCallback() {

                @Override
                public void onLoaded(AdListResponse response)
                {
                    hideStateViews();
                    // A null response or a non-zero code both count as failure. userInfo then
                    // keeps whatever an earlier successful load stored.
                    if (null != response && 0 == response.getCode())
                    {
                        userInfo = response;
                        applyUserInfo(response);
                        // Picks the skin URL using the orientation fixed at construction, so the
                        // cache directory, the skin path and the URL all agree.
                        String skinUrl = isLandscape ? userInfo.getLandscapeSkinUrl() : userInfo
                                .getPortraitSkinUrl();
                        loadSkinImage(activity, skinUrl);
                    }
                    else
                    {
                        // 请求失败
                        isLoggedIn = false;
                        showLoadFailed();
                    }
                }
            });
        }
        // The result arrives in onLoaded above, which replaces userInfo and rebuilds the header.
        userInfoRequest.load(packageName, userName);

    }
    
    /**
     * Registered in onCreateControl for the action "<packageName>mg_is_caller". That suffix is the
     * same one bindPhoneClickListener passes to QcoinUtil.bindPhoneNunmber.
     */
    protected BroadcastReceiver bindStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // A broadcast without extras makes bundle null. The next line then throws, and the
                // catch below swallows it.
                final Bundle bundle = intent.getExtras();
                bundle.getString("pc_error_code");
                bundle.getString("uc_error_code");
                bundle.getString("error_msg");
                // Only 1700 triggers a reload. The values 0, 1500 and 1600 are accepted without
                // any action, and a missing key reads as 0.
                int resultCode = bundle.getInt("bind_state");
                if (resultCode == 0)
                {
                }
                else if (resultCode == 1500)
                {
                }
                else if (resultCode == 1600)
                {
                }
                else if (resultCode == 1700)
                {
                    // 重新加载用户数据
                    loadUserData();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreateControl(Bundle savedInstanceState)
    {
        // Order matters: the content view is set first, then packageName and userName, then
        // initViews, because the adapter and the lookups need all three.
        super.onCreateControl(savedInstanceState);
        StatReporter.onEvent(activity, "360sdk_support_personal_center_show");
        // Removes the window's own background drawable, leaving the layout as the only thing drawn
        // behind the content.
        activity.getWindow().setBackgroundDrawable(null);
        // The null test below never succeeds after `new`, so setup always continues past it.
        layout = new ActivityPersonalLayout(activity,
                isLandscape);
        if (null == layout)
        {
            return;
        }
        // Must precede initViews, which looks up views inside this layout.
        activity.setContentView(layout);
        this.packageName = activity.getPackageName();
        userName = AccountInfo.getUserName();
        initViews();
        // HeadImageInitializer.init runs on a background thread. The data load and the receiver
        // registration wait for it and then hop back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                HeadImageInitializer.init(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        // If onDestroyControl already ran, receiversRegistered was false at that
                        // time. Registering now would leave receivers that nothing unregisters, so
                        // the block stops here.
                        if (destroyed)
                        {
                            return;
                        }
                        // The first data load starts only after the head-image initializer has
                        // finished, because applyLoggedInView uses HeadImageLoader.
                        loadUserData();
                        // 登录广播
                        PersonalManager.register(activity, loginReceiver);
                        IntentFilter bindStatefilter = new IntentFilter(
                                activity.getPackageName()
                                        + "mg_is_caller");
                        // Both receivers are registered only after the background init finishes.
                        // onDestroyControl unregisters them only when they were registered here.
                        // the bind result is the app's own broadcast: not exported (Android 14 refuses it unflagged)
                        if (Build.VERSION.SDK_INT >= 33)
                        {
                            activity.registerReceiver(bindStateReceiver, bindStatefilter, Context.RECEIVER_NOT_EXPORTED);
                        }
                        else
                        {
                            activity.registerReceiver(bindStateReceiver, bindStatefilter);
                        }
                        // Tells onDestroyControl that both receivers exist and must be
                        // unregistered.
                        receiversRegistered = true;
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onDestroyControl()
    {
        // Stops and clears the shared HeadImageLoader instance for the application context.
        if (null != HeadImageLoader.getInstance(activity.getApplicationContext()))
        {
            HeadImageLoader.getInstance(activity.getApplicationContext()).stop();
            HeadImageLoader.getInstance(activity.getApplicationContext()).clear();
        }
        // Set before the receiver check so that a runOnUiThread block still pending from
        // onCreateControl sees it and skips registration.
        destroyed = true;
        // The receivers are unregistered only if they were registered. Calling unregisterReceiver
        // on a receiver that was never registered throws IllegalArgumentException.
        if (receiversRegistered)
        {
            PersonalManager.unregister(activity, loginReceiver);
            activity.unregisterReceiver(bindStateReceiver);
            receiversRegistered = false;
        }
        super.onDestroyControl();
    }

    /**
     * False until the first window focus change. It ensures layout.showPanels runs only once.
     */
    private boolean hasFocused = false;

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus)
    {
        super.onWindowFocusChangedControl(hasFocus);
        // Runs on the first focus change whether focus was gained or lost. Later changes never
        // call showPanels again.
        if (!hasFocused)
        {
            layout.showPanels();
        }
        hasFocused = true;
    }

    // =======================================================================================
    // 内部方法
    // =======================================================================================

    private void applyUserInfo(AdListResponse data)
    {
        // The logged-in test is a non-null profile with a non-empty user id. A profile without an
        // id is treated as logged out.
        if (null == data.getUserProfile() || TextUtils.isEmpty(data.getUserProfile().getUserId()))
        {
            // 未登录
            isLoggedIn = false;
            showLoginPrompt();
            EventReporter.report("360FloatSdk_unlogined_personal", packageName, activity.getApplicationContext());
            StatReporter.onEvent(activity, "360sdk_support_unlogined_personal");
        }
        else
        {
            // 已登录
            isLoggedIn = true;
            applyLoggedInView(data);
            EventReporter.report("360FloatSdk_logined_personal", packageName, activity.getApplicationContext());
            StatReporter.onEvent(activity, "360sdk_support_logined_personal");
        }
        // Set in both branches. From this point loginClickListener reacts to taps on the login
        // views.
        userInfoLoaded = true;
        // Items go to the list adapter only when there is at least one. With none, the header's
        // empty view is shown instead.
        if (null != data.getItems() && data.getItems().size() > 0)
        {
            if (gridAdapter != null)
            {
                gridAdapter.setItems(data.getItems());
            }
        }
        else
        {
            if (null != emptyView)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 发送带包名的广播
     */
    private void isValidPicName(String action)
    {
        // Broadcasts the given action with this package's name as the "packagename" extra.
        // gridClickListener calls it each time it hides a red dot, for example with
        // "action_no_new_system_message".
        Intent intent = new Intent(action);
        intent.putExtra("packagename", packageName);
        activity.sendBroadcast(intent);
    }

    /**
     * Hides the error and empty views and shows the loading view. loadUserData calls it only after
     * the network check passes.
     */
    public void showLoading()
    {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (null != emptyView)
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one of the six grid slots to an icon and a text view. It requires an index from 0 to
     * 5, a list of at least six items, and a non-null item with a non-empty name; otherwise it
     * returns without changing the views.
     */
    private void bindGridItem(ArrayList<GridItem> gridItems, int index,
            ImageView icon, TextView text)
    {
        // A null icon or text view, which happens when the layout lacks that id, leaves the slot
        // unbound.
        if (index < 0 || null == icon || null == text || null == activity)
        {
            return;
        }
        // This repeats bindGridItems' six-item check so that the method is safe when called alone.
        if (null == gridItems || gridItems.size() < 6 || index > 5)
        {
            return;
        }
        GridItem gridItem = gridItems.get(index);
        if (null == gridItem)
        {
            return;
        }
        String name = gridItem.getName();
        if (TextUtils.isEmpty(name))
        {
            return;
        }
        // 标题
        String title = gridItem.getTitle();
        // An empty server title falls back to AdListResponse.getDefaultTitle(name). For example,
        // an item named "bbs" with no title shows the default title for "bbs".
        if (TextUtils.isEmpty(title))
        {
            // The fallback title is chosen by the item's name, not by its slot index.
            title = AdListResponse.getDefaultTitle(name);
        }
        text.setText(title);
        // The name's default icon is passed as all three DrawableLoader arguments, and the served
        // icon URL is loaded over it.
        int defaultIcon = AdListResponse.getDefaultIcon(name);
        String url = gridItem.getIconUrl();
        // 图标
        DrawableLoader.getInstance(activity).loadImage(icon, url, defaultIcon,
                defaultIcon, defaultIcon);
        // 上报
        HashMap<String, String> params = new HashMap<String, String>();
        // Each bound slot reports a show event named after the item's name, carrying the item URL,
        // plus one total-show event.
        params.put("url", gridItem.getUrl());

        // The event name is a fixed prefix plus the raw item name, so a renamed server item
        // reports under a new event name.
        String event = "360sdk_support_grid_show_" + gridItem.getName();
        StatReporter.onEventWithParams(activity, event, params);
        StatReporter.onEvent(activity, "360sdk_support_grid_total_show");
    }

    /**
     * Binds the first six grid items to fixed views. A null response or fewer than six items
     * leaves all six untouched.
     */
    private void bindGridItems(AdListResponse data)
    {
        if (null == data)
        {
            return;
        }
        ArrayList<GridItem> gridItems = data
                .getGridItems();
        // Same six-item threshold as getGridItem, so a list that is too short is neither shown
        // here nor clickable there.
        if (null == gridItems || gridItems.size() < 6)
        {
            return;
        }


        // Slot-to-view mapping: 0 goes to the wallet views, 1 to serviceIcon and welfareText, 2 to
        // shopIcon and friendCountText, 3 to the friend views, 4 to the gift views, and 5 to the
        // bbs views.
        bindGridItem(gridItems, 0, walletIcon, walletText);
        bindGridItem(gridItems, 1, serviceIcon, welfareText);
        bindGridItem(gridItems, 2, shopIcon, friendCountText);
        bindGridItem(gridItems, 3, friendIcon, friendText);
        bindGridItem(gridItems, 4, giftIcon, giftText);
        bindGridItem(gridItems, 5, bbsIcon, bbsText);
    }

    /**
     * Starts phone binding through QcoinUtil with the account's qid and two numbers from
     * AccountInfo. The "mg_is_caller" tag matches the suffix of bindStateReceiver's action.
     */
    protected View.OnClickListener bindPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (!ActivityLauncher.isNetworkAvailable(activity))
                {
                    ToastUtil.showToast(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                    return;
                }

                String whyTitle = "绑定手机号可以找到更多好友，还能用于找回密码哦~";
                String whyRight = "绑定手机号需要短信确认，验证码已下发至";
                // At least two numbers are required; otherwise the tap does nothing.
                String[] serviceNumbers = AccountInfo.getPhoneNumbers();
                if (null == serviceNumbers || serviceNumbers.length < 2)
                {
                    return;
                }
                String serviceNumber01 = null;
                String serviceNumber02 = null;
                // A number longer than two characters loses its first two characters. For example,
                // "ab1234" becomes "1234". A shorter or empty number stays null and is passed as
                // null.
                if (!TextUtils.isEmpty(serviceNumbers[0])
                        && serviceNumbers[0].length() > 2)
                {
                    serviceNumber01 = serviceNumbers[0].substring(2);
                }
                if (!TextUtils.isEmpty(serviceNumbers[1])
                        && serviceNumbers[1].length() > 2)
                {
                    serviceNumber02 = serviceNumbers[1].substring(2);
                }
                // Any exception from the lookups or the call is caught by the Throwable handler
                // and only printed.
                QcoinUtil.bindPhoneNunmber(activity, AccountInfo.getQid(),
                        serviceNumber01, serviceNumber02, "mg_is_caller",
                        whyTitle, whyRight, null);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    };

    // ---------------------------------------------------------------
    // 记录信息
    // ---------------------------------------------------------------
    private boolean isLandscape = false;
    /**
     * Fetched lazily in applyLoggedInView and then reused for the member icon on later loads.
     */
    DrawableLoader imageLoader = null; // 图片下载
    /**
     * Kept with memberUrl so that the member-icon click report can include the icon that was
     * shown.
     */
    private String memberIconUrl = null;
    private String paidMemberIconUrl = null;

    /**
     * Builds the logged-in header from a successful response. Precondition: initViews has run and
     * userInfo holds the same response.
     */
    private void applyLoggedInView(AdListResponse data)
    {
        // 隐藏未登录提示
        unloggedHintView.setVisibility(View.GONE);
        // 加载默认图标
        DrawableLoader.getInstance(activity).setStateImageResources(bbsIcon, 67108937,
                67108937, 67108937);
        // Each grid icon gets a fixed resource for all three states before bindGridItems loads the
        // served icons over them.
        DrawableLoader.getInstance(activity).setStateImageResources(serviceIcon, 67108955,
                67108955, 67108955);
        DrawableLoader.getInstance(activity).setStateImageResources(friendIcon, 67108935,
                67108935, 67108935);
        DrawableLoader.getInstance(activity).setStateImageResources(walletIcon, 67108979,
                67108979, 67108979);
        DrawableLoader.getInstance(activity).setStateImageResources(giftIcon, 67108958,
                67108958, 67108958);
        DrawableLoader.getInstance(activity).setStateImageResources(shopIcon, 67108989,
                67108989, 67108989);
        
        
        // The message row is shown only for logged-in users. showLoginPrompt hides it again.
        messageContainerView.setVisibility(View.VISIBLE);

        EventReporter.report("360FloatSdk_show_msg", packageName, activity.getApplicationContext());
        EventReporter.report("360FloatSdk_show_paysale", packageName, activity.getApplicationContext());
        EventReporter.report("360FloatSdk_show_gift", packageName, activity.getApplicationContext());
        EventReporter.report("360FloatSdk_show_service", packageName, activity.getApplicationContext());
        // Must run before the wallet text override below, or bindGridItem would replace "钱包" with
        // slot 0's title.
        bindGridItems(data);
        // Every header control here shares gridClickListener, which tells them apart by view id.
        bbsView.setOnClickListener(gridClickListener);
        giftView.setOnClickListener(gridClickListener);
        friendView.setOnClickListener(gridClickListener);
        floatMessageView.setOnClickListener(gridClickListener);
        systemMessageView.setOnClickListener(gridClickListener);
        vipTabView.setOnClickListener(gridClickListener);
        vipCenterText.setOnClickListener(gridClickListener);
        serviceView.setOnClickListener(gridClickListener);
        walletView.setOnClickListener(gridClickListener);
        giftView.setOnClickListener(gridClickListener);

        shopView.setOnClickListener(gridClickListener);
        walletView.setOnClickListener(gridClickListener);

        // 设置描述
        shopText.setText("福利大放送");

        // When the flag is off, the wallet keeps slot 0's title from bindGridItems.
        if (AccountInfo.useWalletTitle())
        {
            walletText.setText("钱包");
        }
        
        // 用户中心数据
        UserProfile personalCenter = data.getUserProfile();
        // A null profile skips the avatar, nickname, member icons and switch button. The red dots
        // and list items below are still set.
        if (null != personalCenter)
        {
            // The avatar becomes clickable only in this logged-in path. showLoginPrompt removes
            // the listener again.
            HeadImageLoader.getInstance(activity.getApplicationContext()).loadImage(personalCenter.getHeadUrl(),
                    avatarImage, true);
            // avatarClickListener opens a fixed profile page in the host's ContainerActivity.
            avatarContainer.setOnClickListener(avatarClickListener);
            this.headUrl = personalCenter.getHeadUrl();
            SupportLog.info("PersonalActivity", "mHeadUrl = " + headUrl);
            // showLoginPrompt hides the badge again on logout.
            vipBadgeView.setVisibility(View.VISIBLE);
            // An empty server nickname falls back to AccountInfo.getNickname().
            nicknameText
                    .setText(TextUtils.isEmpty(personalCenter.getNickname()) ? AccountInfo
                            .getNickname() : personalCenter.getNickname());
            // 会员中心按钮
            vipCenterText.setText("会员中心");
            StatReporter.onEvent(activity,
                    "360sdk_vip_report_mem_center_show");
            memberText.setVisibility(View.GONE);
            // The loader is fetched once and reused across reloads.
            if (null == this.imageLoader)
            {
                imageLoader = DrawableLoader.getInstance(activity);
            }
            // The icon is shown only when the profile has a member icon URL. Its link and icon URL
            // are stored for the MEMBER_ICON click branch.
            if (!TextUtils.isEmpty(personalCenter.getMemberIconUrl()))
            {
                memberIcon.setVisibility(View.VISIBLE);
                imageLoader.loadImage(memberIcon, personalCenter.getMemberIconUrl(), 0,
                        0, 0);
                // 点击监听
                memberIcon.setOnClickListener(gridClickListener);
                // If the profile has no member URL, memberUrl stays empty and a tap on the icon
                // only logs.
                memberUrl = personalCenter.getMemberUrl();
                memberIconUrl = personalCenter.getMemberIconUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("icou_url", personalCenter.getMemberIconUrl());
                params.put("url", personalCenter.getMemberUrl());
                StatReporter.onEventWithParams(activity,
                        "360sdk_vip_report_mem_show", params);
            }
            // The paid icon loads through HeadImageLoader, unlike the member icon, and its URLs
            // are stored for the PAID_MEMBER_ICON click branch.
            if (!TextUtils.isEmpty(personalCenter.getPaidMemberIconUrl()))
            {
                paidMemberIcon
                        .setVisibility(View.VISIBLE);
                HeadImageLoader.getInstance(activity.getApplicationContext()).loadImage(
                        personalCenter.getPaidMemberIconUrl(), paidMemberIcon, true);
                paidMemberIcon.setOnClickListener(gridClickListener);
                paidMemberUrl = personalCenter.getPaidMemberUrl();
                paidMemberIconUrl = personalCenter.getPaidMemberIconUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("icou_url", personalCenter.getPaidMemberIconUrl());
                params.put("url", personalCenter.getPaidMemberUrl());
                StatReporter.onEventWithParams(activity,
                        "360sdk_vip_report_paid_mem_show", params);
            }
            
            // 有切换账号回调时显示切换按钮
            if (CPCallBackMgr.getMatrixCallBack() != null)
            {
                // Reported together with showing the switch button, so show counts match the
                // button's visibility.
                if (null != activity)
                {
                    StatReporter.onEvent(activity,
                            "360sdk_login_switch_account_personal_show");
                }
                switchAccountButton.setVisibility(View.VISIBLE);
            }
        }
        // A new paysale message takes priority. When it is shown, the system, service and gift
        // dots are not checked. For example, new paysale and new gift messages show only
        // paysaleDot.
        if (MessageStateManager.getInstance(activity).hasNewPaysaleMessage())
        {
            paysaleDot.setVisibility(View.VISIBLE);
        }
        else
        {
            if (MessageStateManager.getInstance(activity).hasNewSystemMessage())
            {
                systemMessageDot.setVisibility(View.VISIBLE);
            }

            if (MessageStateManager.getInstance(activity).hasNewServiceMessage())
            {
                serviceDot.setVisibility(View.VISIBLE);
            }

            if (MessageStateManager.getInstance(activity).hasNewGiftMessage())
            {
                giftDot.setVisibility(View.VISIBLE);
            }
        }
        // Hands the list items to the adapter again, this time without the emptiness check that
        // applyUserInfo makes.
        gridAdapter.setItems(data.getItems());
    }

    // 点击登录或未登陆提示视图布局
    private void showLoginPrompt()
    {
        // Resets the header to the logged-out look: login hint, prompt text, no avatar click, and
        // no badge, member icons, switch button or message row.
        unloggedHintView.setVisibility(View.VISIBLE);
        nicknameText.setText("点击登录");
        memberText.setClickable(false);
        memberText.setText("登录后享受更多私人定制的服务");
        memberText.setVisibility(View.VISIBLE);
        // Clearing the listener keeps logged-out users from opening the profile page.
        avatarContainer.setOnClickListener(null);
        vipBadgeView.setVisibility(View.GONE);
        memberIcon.setVisibility(View.GONE);
        paidMemberIcon.setVisibility(View.GONE);
        switchAccountButton.setVisibility(View.GONE);
        messageContainerView.setVisibility(View.GONE);
    }

    public void showLoadFailed()
    {
        // Hides the loading and empty views, shows the error view with the retry button, and shows
        // a toast.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (null != emptyView)
        {
            emptyView.setVisibility(View.GONE);
        }
        ToastUtil.showToast(activity.getApplicationContext(),
                "数据获取失败，请稍后再试...", Gravity.BOTTOM);
    }

    /**
     * 启动并进入应用
     *
     * @param orientationPackageName
     * @param pkgName
     * @param activityName
     * @param paramJson
     */
    public void launchActivity(String orientationPackageName, String pkgName,
            String activityName, String paramJson)
    {
        // All three names must be non-empty. The service branch passes names from the grid item,
        // which may be empty, and then nothing is launched.
        if (TextUtils.isEmpty(orientationPackageName)
                || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(activityName))
        {
            return;
        }
        FloatLogger.debug("PersonalActivity", "packgename:[" + orientationPackageName
                + "] .activityName:[" + activityName + "] . paramJson:["
                + paramJson + "]");
        // Uses an explicit component, so the target activity must exist in the given package.
        // Otherwise startActivity throws into openContainerPage's catches.
        Intent intent = new Intent();
        intent.putExtra("params", paramJson);
        intent.putExtra("pkg_name", orientationPackageName);
        // The orientation package is sent as the "pkg_name" extra and can differ from the
        // component's package. openContainerPage passes the same value for both.
        intent.setComponent(new ComponentName(pkgName, activityName));
        activity.startActivity(intent);
    }
    
    /**
     * Login taps are ignored until the first successful load has set userInfoLoaded. They are also
     * ignored for users who are already logged in.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Taps before the first result are dropped, not queued.
            if (!userInfoLoaded)
            {
                // 数据还没加载完
            }
            else if (!isLoggedIn)
            {
                // 未登录
                if (v.getId() == ViewIds.LOGIN)
                {
                    EventReporter.report("360FloatSdk_profile_login_click", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity, "360sdk_support_profile_login_click");
                }
                else if (v.getId() == ViewIds.FULI_LOGIN)
                {
                    EventReporter.report("360FloatSdk_fuli_login_click", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity, "360sdk_support_fuli_login_click");
                }

                // The entrance event is reported for either login view, after the view-specific
                // event.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("ent_source", "浮窗福利中个人中心调起登录");
                StatReporter.onEventWithParams(activity, "360sdk_login_entrance", param);
                startLogin();
            }
        }
    };
    
    /**
     * Opens the user's own profile page in the host's ContainerActivity. JSON errors are printed
     * and the tap does nothing.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            try
            {
                // 头像点击事件统计
                StatReporter.onEvent(activity,
                        "360sdk_support_avator_click");
                // The JSON built here becomes the inner "params" object that openContainerPage
                // nests inside its own wrapper.
                JSONObject jso = new JSONObject();
                jso.put("function_code", 0x801);
                jso.put("url", "http://relation.games.example/9/user/me");
                openContainerPage(jso.toString(), packageName,
                        "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Handles every grid and header control attached in applyLoggedInView. It checks the network,
     * looks up the grid item for the view id, and then branches on the id. Only JSONException is
     * caught here; launch errors are caught inside openContainerPage.
     */
    View.OnClickListener gridClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // While offline, the tap only shows a toast, and red dots stay as they are.
            if (!ActivityLauncher.isNetworkAvailable(activity))
            {
                ToastUtil.showToast(activity, "网络环境不通，请检查后重试",
                        Gravity.BOTTOM);
                return;
            }
            // The result is null for ids that getGridItem does not map, such as GIFT, WALLET or
            // VIP_TAB. Those branches do not use it.
            GridItem item = getGridItem(v.getId());
            try
            {
                StatReporter.onEvent(activity,
                        "360sdk_support_grid_total_click");
                // The gift page URL gets the host package appended as its pname parameter.
                if (v.getId() == ViewIds.GIFT)
                {
                    // 大礼包
                    EventReporter.report("360FloatSdk_click_gift", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity,
                            "360sdk_support_grid_click_gift");
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x801);
                    String url = "http://next.games.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname="
                            + packageName;
                    jso.put("url", url);
                    // handleUrl returning true means the plugin took the URL, and only the plugin
                    // call is reported. False falls back to the container page.
                    if (!GameUnionPlugin.handleUrl(activity, url))
                    {
                        // 在容器页中打开礼包
                        SupportLog.info("PersonalActivity", "start go2SdkWebView");
                        openContainerPage(jso.toString(), packageName,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                    else
                    {
                        // 由游戏联盟插件打开礼包
                        SupportLog.info("PersonalActivity", "start GameUnionPlugin");
                        HashMap<String, String> jsonobject = new HashMap<String, String>();
                        jsonobject.put("url", url);
                        jsonobject.put("from", "personalCenter");
                        StatReporter.onEventWithParams(activity,
                                "360sdk_support_gameunion_plugin_call",
                                jsonobject);
                    }
                    // The dot is cleared and the "no new" broadcast sent on every gift tap,
                    // whichever route opened the page.
                    if (giftDot.getVisibility() == View.VISIBLE)
                    {
                        giftDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_mygift_message");
                    }
                }
                else if (v.getId() == ViewIds.VIP_TAB
                        || v.getId() == ViewIds.VIP_CENTER_TEXT)
                {
                    // 会员中心
                    EventReporter.report("360FloatSdk_click_tab_vip", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity,
                            "360sdk_support_tab_click_vip");
                    // With no profile or no VIP URL, the empty string is still offered to the
                    // plugin and then to the container.
                    String url = "";
                    if (userInfo != null)
                    {
                        UserProfile mem = userInfo.getUserProfile();
                        if (mem != null)
                        {
                            url = mem.getVipUrl();
                        }
                    }
                    // Same plugin-first routing as the gift branch.
                    if (!GameUnionPlugin.handleUrl(activity, url))
                    {
                        JSONObject jso = new JSONObject();
                        jso.put("function_code", 0x801);
                        jso.put("url", url);
                        openContainerPage(jso.toString(), packageName,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                    else
                    {
                        HashMap<String, String> jsonobject = new HashMap<String, String>();
                        jsonobject.put("url", url);
                        jsonobject.put("from", "personalCenter");
                        StatReporter.onEventWithParams(activity,
                                "360sdk_support_gameunion_plugin_call",
                                jsonobject);
                    }
                }
                else if (v.getId() == ViewIds.FLOAT_MESSAGE
                        || v.getId() == ViewIds.SYSTEM_MESSAGE)
                {
                    // 浮窗消息
                    EventReporter.report("360FloatSdk_click_msg", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity,
                            "360sdk_support_tab_click_msg");
                    // Both message views clear the system-message dot and send its broadcast
                    // before the page opens.
                    if (systemMessageDot.getVisibility() == View.VISIBLE)
                    {
                        systemMessageDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_system_message");
                    }
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x80b);
                    // A null item gives JSON without url, app_name or sms, and the container is
                    // still opened.
                    if (null != item)
                    {
                        // Appending "" turns a null field into the text "null" instead of leaving
                        // the key out.
                        jso.put("url", item.getUrl() + "");
                        jso.put("app_name", item.getAppName() + "");
                        jso.put("sms", item.getSms() + "");
                    }
                    openContainerPage(jso.toString(), packageName,
                            "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                }
                else if (v.getId() == ViewIds.SERVICE)
                { // 客服中心
                    EventReporter.report("360FloatSdk_click_service", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity,
                            "360sdk_support_grid_click_service");
                    // The service page launches the item's own package and activity, so without an
                    // item the tap stops here, after reporting and with the dot still shown.
                    if (null == item)
                    {
                        return;
                    }
                    if (serviceDot.getVisibility() == View.VISIBLE)
                    {
                        serviceDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_service_message");
                    }
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x809);
                    jso.put("url", item.getUrl() + "");
                    jso.put("app_name", item.getAppName() + "");
                    jso.put("sms", item.getSms() + "");
                    // Unlike the other branches, this launches the grid item's package and
                    // activity rather than the host's ContainerActivity.
                    openContainerPage(jso.toString(), item.getPackageName(), item.getActivityName());
                }
                else if (v.getId() == ViewIds.WALLET)
                {
                    EventReporter.report("360FloatSdk_click_paysale", packageName, activity.getApplicationContext());
                    StatReporter.onEvent(activity,
                            "360sdk_support_grid_click_wallet");
                    // 钱包
                    String position = "0";
                    // The position sent is "1" only when the paysale dot was showing, and "0"
                    // otherwise. The dot is cleared in the same step.
                    if (paysaleDot.getVisibility() == View.VISIBLE)
                    {
                        paysaleDot.setVisibility(View.GONE);
                        isValidPicName("action_no_new_paysale_message");
                        position = "1";
                    }
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x406);
                    jso.put("url", "");
                    jso.put("app_name", "");
                    jso.put("sms", "");
                    jso.put("position", position);
                    jso.put("headurl", headUrl);
                    openContainerPage(jso.toString(), packageName,
                            "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                }
                else if (v.getId() == ViewIds.PAID_MEMBER_ICON)
                {
                    // 付费图标被点击
                    if (TextUtils.isEmpty(paidMemberUrl))
                    {
                        SupportLog.info("PersonalActivity", "url is empty.in[vipImgOnclick]");
                        return;
                    }
                    // url非空
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", paidMemberUrl);
                    params.put("iconUrl", paidMemberIconUrl);
                    StatReporter.onEventWithParams(activity,
                            "360sdk_vip_report_paid_mem_click", params);
                    // Opens the paid-member URL after reporting the tap with both the link and the
                    // icon URL.
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x801);
                    jso.put("url", paidMemberUrl);
                    openContainerPage(jso.toString(), packageName,
                            "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                }
                else if (v.getId() == ViewIds.MEMBER_ICON)
                {
                    // 普通会员图标
                    if (TextUtils.isEmpty(memberUrl))
                    {
                        SupportLog.info("PersonalActivity",
                                "url is empty.in[memberImgOnclick]");
                        return;
                    }
                    // url非空
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Opens the member URL the same way, after reporting the tap with both the
                    // link and the icon URL.
                    params.put("url", memberUrl);
                    params.put("iconUrl", memberIconUrl);
                    StatReporter.onEventWithParams(activity,
                            "360sdk_vip_report_mem_click", params);
                    JSONObject jso = new JSONObject();
                    jso.put("function_code", 0x801);
                    jso.put("url", memberUrl);
                    openContainerPage(jso.toString(), packageName,
                            "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                }
                else
                {
                    // 选择item
                    if (null == item)
                    {
                        return;
                    }
                    // item的name
                    String name = item.getName();
                    // The item must have a name, because both the event name and the friend test
                    // below depend on it.
                    if (TextUtils.isEmpty(name))
                    {
                        return;
                    }
                    String event;

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", item.getUrl());
                    event = "360sdk_support_grid_click_" + item.getName();
                    StatReporter.onEventWithParams(activity, event, params);
                    // compareToIgnoreCase returns 0 only for a case-insensitive match, so "Friend"
                    // also takes the friend route.
                    if (0 == "friend".compareToIgnoreCase(name))
                    {
                        // The friend page runs in the package named by the response, not in the
                        // host package. An empty value makes launchActivity return without opening
                        // anything.
                        String appName = userInfo.getFriendPackageName();
                        JSONObject jso = new JSONObject();
                        jso.put("function_code", 0x20f);
                        jso.put("url", "");
                        jso.put("app_name", "");
                        jso.put("sms", "");
                        if (null != item)
                        {
                            jso.put("topnid", item.getUrl());
                        }
                        openContainerPage(jso.toString(), appName,
                                "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                    else
                    {
                        // Any other item, for example the ones reached by SHOP or BBS, uses
                        // plugin-first routing with its own URL.
                        String url = item.getUrl();
                        // Same fallback as the gift branch: the container page opens only when the
                        // plugin does not take the URL.
                        if (!GameUnionPlugin.handleUrl(activity, url))
                        {
                            JSONObject jso = new JSONObject();
                            jso.put("function_code", 0x801);
                            jso.put("url", url);
                            openContainerPage(jso.toString(), packageName,
                                    "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        }
                        else
                        {
                            HashMap<String, String> jsonobject = new HashMap<String, String>();
                            jsonobject.put("url", url);
                            jsonobject.put("from", "personalCenter");
                            StatReporter.onEventWithParams(activity,
                                    "360sdk_support_gameunion_plugin_call",
                                    jsonobject);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
    };

    // ---------------------------------------------------------------
    // 广播接收器
    // ---------------------------------------------------------------
    // 用户登录完成广播
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        // Registered through PersonalManager after the background init in onCreateControl, and
        // unregistered in onDestroyControl.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (null == intent)
            {
                return;
            }
            // A missing extra counts as a failed login.
            boolean isSucc = intent.getBooleanExtra("login_success", false);
            FloatLogger.debug("PersonalActivity", "mLoginReceiver  has received  broadcast.isSucc="
                    + isSucc + ", isLogined=" + isLoggedIn);
            // Refreshed before any reload so that loadUserData asks for the account that is
            // current now.
            userName = AccountInfo.getUserName();
            // A successful login always reloads, which switches the header to the logged-in view.
            if (isSucc)
            {
                loadUserData();
            }
            else if (isLoggedIn && !isSucc
                    && TextUtils.isEmpty(userName))

            {
                // Also reloads when a failure arrives while this screen believes the user is
                // logged in and the account has no user name any more. For example, isLoggedIn
                // true and userName "" reloads and shows the login prompt, while isLoggedIn false
                // does nothing.
                loadUserData();
            }
        }
    };

}
