/*
 * Singleton that drives the competition bulletin: it fetches the popup configuration when the
 * entry starts and decides whether and when to open the activity page. initBeforeEntry keeps the
 * Activity context and calls fetchBulletin, whose async reply goes to onBulletinInfoFetched; that
 * method records the URL, daily limit and whether login is needed, then either opens the page at
 * once or leaves it for initAfterEntry after login. A fetch sequence number and a timeout flag let
 * a timer discard replies that arrive too late. shouldShowBulletin keeps a per-activity count in
 * preferences over a rolling 24-hour window, finishTask drops the Activity reference and reset
 * clears the session state.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinTasks.BulletinInfoListener;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 竞技公告的初始化、拉取与展示逻辑。
 */
public class CompetitionBulletinInitializer {

    /**
     * Created eagerly, so every caller shares one set of bulletin state.
     */
    private static CompetitionBulletinInitializer sInstance = new CompetitionBulletinInitializer();
    private String framePic = null;
    private String clsNormal = null;
    private String clsPress = null;
    private Context ctx;
    private Context appContext;
    /**
     * Milliseconds; reloaded on each fetch from a preference that onBulletinInfoFetched writes
     * from the server's popwin timeout.
     */
    private int fetchTimeout = 30 * 1000;
    private int waitTimeout = 30 * 1000;
    /**
     * Set by the timer when no reply arrived in time, after which onBulletinInfoFetched ignores
     * replies; each new fetch clears it.
     */
    private boolean mRequestFetchTimeout = false;
    /**
     * Incremented per fetch; each timer captures its value so a timer from an older fetch does
     * nothing once a newer one has started.
     */
    private int mFetchSeq = 0;
    private long mBeginFetchTime = -1;
    /**
     * Set true as soon as any non-null reply is handled, even one with a non-zero errno; only
     * reset clears it.
     */
    private boolean mIsFetchInfoFine = false;
    private boolean mInited = false;
    private String pendingUrl = null;
    /**
     * Popup id from the server, compared with the stored id in shouldShowBulletin to restart
     * counting for a new activity.
     */
    private int activityid = 0;
    private String title;
    private String description;
    private String showMode;
    /**
     * Maximum showings within one 24-hour window, from popwin showtimes.
     */
    private int displayPerday;
    /**
     * True when popwin when_pop is 1; the page is then opened from initAfterEntry instead of
     * directly on fetch.
     */
    private boolean mBulletinShowNeedLogin;
    /**
     * Uid for which actUrlString was last kept; a different logged-in uid clears the URL so
     * initAfterEntry fetches again.
     */
    private String preUid = "";


    private boolean mIsAppLoginOk = false;
    private boolean mBulletinShown = false;
    private String from = null;
    String actUrlString;
    /**
     * Set for the "fuchuang" source or a re-fetch after login, letting a login-required bulletin
     * open straight from onBulletinInfoFetched; cleared after opening.
     */
    private boolean mbAskServerAgain = false;

    public static CompetitionBulletinInitializer getInstance() {
        return sInstance;
    }

    public String getFramePic() {
        return framePic;
    }

    public String getClsNormal() {
        return clsNormal;
    }

    public String getClsPress() {
        return clsPress;
    }

    /**
     * 重置所有状态
     */
    public void reset() {
        // Leaves mFetchSeq, preUid, showMode, activityid and mbAskServerAgain as they are, and
        // also marks the global account as logged out.
        SupportLog.info("CompetitionBulletinInitializer", "reset entry!");
        ctx = null;
        actUrlString = null;
        framePic = null;
        clsNormal = null;
        clsPress = null;
        pendingUrl = null;
        mRequestFetchTimeout = false;
        mBeginFetchTime = -1;
        mIsFetchInfoFine = false;
        mInited = false;
        mIsAppLoginOk = false;
        mBulletinShown = false;
        AccountInfo.setLoggedIn(false);
    }

    /**
     * 入口前初始化，开始拉取竞技公告
     * @param context 当前Activity
     * @param fromTag 来源
     */
    public void initBeforeEntry(Context context, String fromTag) {
        SupportLog.info("CompetitionBulletinInitializer", "init before Entry!");
        // context must be non-null since its application context is taken at once; that
        // application context outlives finishTask and is used for preferences and fetching.
        this.ctx = context;
        appContext = this.ctx.getApplicationContext();
        // 网络不通，不在详细获取相关信息，则直接返回
        if (!ConnectionTools.isNetworkConnected(ctx.getApplicationContext())) {
            SupportLog.info("CompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }
        // The "fuchuang" source wants the page immediately, so a login-required bulletin is not
        // deferred for it.
        if ("fuchuang".equals(fromTag)) {
            mbAskServerAgain = true;
        }
        this.from = fromTag;
        mBeginFetchTime = System.currentTimeMillis();
        fetchBulletin();
    }

    /**
     * 成功获取到token后，进行相关的逻辑
     * @param tokenIsOk token是否成功
     */
    public void initAfterEntry(boolean tokenIsOk, String fromTag) {
        SupportLog.info("CompetitionBulletinInitializer", "init after Entry! ok = ", tokenIsOk);
        // Recorded before any early return, so the login result and init flag are kept even when
        // nothing is shown.
        mIsAppLoginOk = tokenIsOk;
        mInited = true;

        // ctx为空时无法展示，直接返回
        if (null == ctx && "match".equalsIgnoreCase(showMode)) {
            SupportLog.info("CompetitionBulletinInitializer", "activity null, return!");
            return;
        }

        // 如果拉竞技公告时需要登录，而此时没有登录，直接返回
        if (mBulletinShowNeedLogin && (!tokenIsOk)) {
            SupportLog.info("CompetitionBulletinInitializer", " do not login success! ok = ", tokenIsOk);
            return;
        }
        // Example: preUid "" and a logged-in uid "123" clear actUrlString and set preUid to "123",
        // so the empty-URL check below fetches again for the new account.
        if (preUid == null) preUid = "";
        if (AccountInfo.isLoggedIn() && AccountInfo.getUid() != null && !AccountInfo.getUid().equals(preUid)) {
            actUrlString = "";
            preUid = AccountInfo.getUid();
        }

        // 登录过程完成后，获取竞技公告拉取信息成功，则展示竞技公告
        this.from = fromTag;
        // Only a fetched, login-required bulletin is opened here; every other case falls through
        // to a fresh fetch.
        if (mIsFetchInfoFine && mBulletinShowNeedLogin) {
            SupportLog.info("CompetitionBulletinInitializer", " mIsFetchInfoFine && mBulletinShowNeedLogin ");
            // An empty URL means no valid URL for this user yet; mbAskServerAgain makes the new
            // reply open the page directly in onBulletinInfoFetched.
            if (TextUtils.isEmpty(actUrlString)) {
                mbAskServerAgain = true;
                SupportLog.info("CompetitionBulletinInitializer", " go 2 ask server. ");
                fetchBulletin();
                return;
            }
            if ("match".equalsIgnoreCase(showMode)) {
                SupportLog.info("CompetitionBulletinInitializer", " go 2 open . actUrlString", actUrlString);
                // Opens the stored URL directly here, after login.
                openUrl(actUrlString);
            } else {
                if (!mBulletinShown)
                    showHdActivity();
                finishTask();
                mBulletinShown = true;
            }
            return;
        }

        // 没有获取到后台返回的结果，重新进入查询逻辑
        SupportLog.info("CompetitionBulletinInitializer", " do not get popwindow success,so ask again.");
        // 如果没网络，则直接返回
        if (!ConnectionTools.isNetworkConnected(this.appContext)) {
            SupportLog.info("CompetitionBulletinInitializer", "net work not ok, return!");
            return;
        }
        // 有网络，就要查询竞技公告
        mBeginFetchTime = System.currentTimeMillis();
        fetchBulletin();
    }

    /**
     * 开始查询竞技公告
     */
    private void fetchBulletin() {
        // 获取相应的超时时间
        fetchTimeout = PrefUtil.getInt(appContext,
                "new_competition_bulletin_timeout", 30 * 1000);
        // Both timeouts read the same key; e.g. a popwin timeout of 10 stored earlier gives 10000
        // ms, otherwise 30000 ms.
        waitTimeout = PrefUtil.getInt(appContext,
                "new_competition_bulletin_timeout", 30 * 1000);
        SupportLog.info("CompetitionBulletinInitializer", "begin fetch, fetch timeout = ",
                fetchTimeout, " wait timeout = ", waitTimeout);
        // Captured by the timer below so only the latest fetch's timer can act.
        final int seq = ++mFetchSeq;
        // Cleared so the reply to this fetch is accepted even if an earlier fetch timed out.
        mRequestFetchTimeout = false;
        // 开始查询竞技公告
        BulletinTasks.fetchBulletinAsync(appContext, new BulletinInfoListener() {
            @Override
            public void onBulletinLoaded(JSONObject info) {
                CompetitionBulletinInitializer.this.onBulletinInfoFetched(info);
            }
        });
        // 超时计时
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 如果没有成功，设置为超时错误数据标志
                if (seq == mFetchSeq && !mIsFetchInfoFine) {
                    mRequestFetchTimeout = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }

    private void openUrl(String url) {
        SupportLog.info("CompetitionBulletinInitializer", "url：" + url);
        // Reserved URLs bypass the web view; BulletinHelper only acts on the loan URL.
        if (BulletinHelper.isSpecialUrl(url)) {
            BulletinHelper.openSpecialUrl(ctx, url);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // 网络不通的话，就不展示
            if (!SupportUtils.checkNetwork(ctx,
                    "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01")) {
                return;
            }
            launchBulletinView(getInstance().getFramePic(),
                    getInstance().getClsNormal(),
                    getInstance().getClsPress(),
                    url);
        } else if ("fuchuang".equals(from)) {
            ToastUtil.show(ctx, "\u6682\u65e0\u6d3b\u52a8");
        }
    }

    private void launchBulletinView(String framePic, String clsNormal, String clsPress, String url) {
        // 判断是否要转为调用游戏联盟插件
        if (GameUnionPlugin.handleUrl(ctx, url)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            map.put("from", "CompetitionBulletinLayer");
            StatReporter.onEventWithParams(ctx, "360sdk_support_gameunion_plugin_call", map);
            IndividualBulletinManager.getInstance().onBulletinClosed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2073);
            // True only for landscape, so the launched page can match the caller's orientation.
            intent.putExtra("screen_orientation", ctx.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("frame_pic",   framePic);
            intent.putExtra("cls_normal",  clsNormal);
            intent.putExtra("cls_press",   clsPress);
            intent.putExtra("url",         url);
            intent.putExtra("from", this.from);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("hide_bottom_bar", true);
            ActivityLauncher.launch(ctx, intent, null);
        }
    }



    /**
     * 处理拉取到的竞技公告信息
     */
    private void onBulletinInfoFetched(JSONObject info) {
        SupportLog.info("CompetitionBulletinInitializer", "onBulletinInfoFetched entry! info = ", info);

        // 拉取数据已超时，不再处理
        if (mRequestFetchTimeout) {
            SupportLog.info("CompetitionBulletinInitializer", "onBulletinInfoFetched fetch info timeout return");
            return;
        }
        // A null reply leaves mIsFetchInfoFine unchanged, so the pending timer can still fire.
        if (null == info) return;
        Integer id = 0;
        try {
            // Set before errno is checked, so even an error reply counts as fetched and stops the
            // timeout from firing.
            mIsFetchInfoFine = true;
            int _errno = info.optInt("errno", -1);
            // A missing errno reads as -1 and is handled like a server error, dropping ctx.
            if (_errno != 0) {
                // 服务器返回错误，则直接结束
                finishTask();
                return;
            }
            // getJSONObject throws if "data" or later "popwin" is missing; the outer catch only
            // logs it and nothing is shown.
            JSONObject data = info.getJSONObject("data");
            actUrlString = data.optString("h5_url", "");
            // Published before the qids and scheme checks, so it is recorded even when the
            // bulletin is not shown.
            PageUrlProvider.setPageUrl(actUrlString);
            JSONObject popwin = data.getJSONObject("popwin");
            // 确定超时时间
            int timeout = popwin.optInt("timeout", -1);
            // Converted from seconds to milliseconds for the next fetch; zero, negative or missing
            // values keep the previous setting.
            if (timeout > 0) {
                PrefUtil.putInt(appContext, "new_competition_bulletin_timeout", timeout*1000);
            }
            // qids为true时不展示
            boolean qids = popwin.optBoolean("qids", false);
            if (qids) {
                finishTask();
                return;
            }
            // 获取活动id
            id = popwin.optInt("id", 0);
            this.activityid = id;
            if (BulletinHelper.isSpecialScheme(actUrlString) && !BulletinHelper.isSpecialUrl(actUrlString)) {
                finishTask();
                return;
            }
            this.displayPerday = popwin.optInt("showtimes", 0);
            this.mBulletinShowNeedLogin = popwin.optInt("when_pop", 0) == 1;
            this.showMode = "match";
            if ("match".equalsIgnoreCase(this.showMode)) {
                // An empty URL for the "fuchuang" source reports a message and stops, leaving ctx
                // set.
                if ("fuchuang".equals(this.from) && TextUtils.isEmpty(actUrlString)) {
                    ToastUtil.show(ctx, "\u6682\u65e0\u6d3b\u52a8");
                    return;
                }

                // Deferred to initAfterEntry, which opens it once login succeeds.
                if (mBulletinShowNeedLogin && !mbAskServerAgain) {
                    SupportLog.info("CompetitionBulletinInitializer", "activity show after logined.");
                    return;
                }

                // Also counts this showing, so the counter advances only when the page is about to
                // open.
                if (!shouldShowBulletin()) {
                    return;
                }

                openUrl(actUrlString);
                // Cleared so later replies for a login-required bulletin are deferred again.
                mbAskServerAgain = false;
                return;
            } else if (!"normal".equalsIgnoreCase(this.showMode)) {
                return;
            }

            mIsFetchInfoFine = true;
            this.title = popwin.getString("title");
            this.description = popwin.getString("description");
            // normal模式需登录后展示
            this.mBulletinShowNeedLogin = true;
            if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
                finishTask();
                return;
            }
        } catch (Throwable t) {
            SupportLog.error("CompetitionBulletinInitializer", "parse bulletin info error", t.getLocalizedMessage());
        }
    }

    private void showHdActivity() {
        try {
            // 各种json相关对象构造
            JSONObject _info = new JSONObject();
            JSONObject dataJson = new JSONObject();
            _info.put("data", dataJson);
            dataJson.put("has_hd", true);
            JSONObject hdJson = new JSONObject();
            dataJson.put("hd", hdJson);

            hdJson.put("title",         title);
            hdJson.put("description",   description);
            hdJson.put("direct_url",    actUrlString);
            hdJson.put("display_perday", displayPerday);
            hdJson.put("activityid", activityid);

            // 获取横竖屏状态
            boolean islandscape = false;
            // Any failure reading the orientation, or a null ctx, leaves it as portrait.
            try {
                islandscape = ctx != null ?
                        ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE : false;
            } catch (Exception e) {
            }
            _info.put("isLandscape", islandscape);
            SupportLog.debug("CompetitionBulletinInitializer", "isLandscape:" + islandscape);
            PlanningManager profile = PlanningManager.getInstance(appContext);
            profile.showHdInfo(AccountInfo.getUid(), _info, ctx);
        } catch (Throwable t) {
            t.printStackTrace();
            SupportLog.error("CompetitionBulletinInitializer", "show org hd error", t.getLocalizedMessage());
        }
    }

    private boolean shouldShowBulletin() {
        // 首先获取展示次数，如果没有，则保存展示次数为1，保存起始计算开始展示时间，返回true
        int times = PrefUtil.getInt(appContext, "new_competition_bulletin_show_times", 0);
        long ts = PrefUtil.getLong(appContext, "new_competition_bulletin_begin_count_ts");

        // 比较新老显示竞技公告activityId，如果老的为空或不等于新的，说明为新竞技公告，均需要重置计数和起始时间
        int lastId = PrefUtil.getInt(appContext, "new_competition_bulletin_using_id", 0);
        boolean isSameId = (lastId == activityid);
        SupportLog.info("CompetitionBulletinInitializer", "shouldShowBulletin entry! times = "
                , times, " ts = ", ts, " max = ", displayPerday,
                "  lastBulletinId:", lastId, "  currId:", activityid, " isSame:",
                isSameId);
        // A new activity id, a zero count or no start time starts a fresh window counting this
        // showing as 1.
        if ((!isSameId) || 0 == times || ts <= 0) {
            SupportLog.info("CompetitionBulletinInitializer",
                    "can show bulletin, first time");
            PrefUtil.putLong(appContext, "new_competition_bulletin_begin_count_ts",
                    System.currentTimeMillis());
            PrefUtil.putInt(appContext, "new_competition_bulletin_show_times", 1);
            PrefUtil.putInt(appContext, "new_competition_bulletin_using_id", activityid);
            return true;
        }

        // 计算算几天到了，如果不到一天，并且次数小于限制次数，直接返回true
        // 如果到了，要重置起始天数和计数值，并返回true
        long delta = System.currentTimeMillis() - ts;
        SupportLog.info("CompetitionBulletinInitializer", "delta = ", delta);
        if (delta > 86400000L ) {
            SupportLog.info("CompetitionBulletinInitializer",
                    "can show, out of timeline, recount!");
            PrefUtil.putLong(appContext, "new_competition_bulletin_begin_count_ts",
                    System.currentTimeMillis());
            PrefUtil.putInt(appContext, "new_competition_bulletin_show_times", 1);
            PrefUtil.putInt(appContext, "new_competition_bulletin_using_id", activityid);
            return true;
        }
        // 如果没到一天，要通过计数值来决定展示，如果没用完，则可展示
        if (times < this.displayPerday) {
            SupportLog.info("CompetitionBulletinInitializer",
                    "can show, not yet touch the max num.");
            // 展示后，计数器加1
            PrefUtil.putInt(appContext, "new_competition_bulletin_show_times", times+1);
            return true;
        }
        // 次数用完了，就不展示了
        SupportLog.info("CompetitionBulletinInitializer",
                "can not show!");
        return false;
    }


    /**
     * 竞技公告任务工作结束，释放Activity引用
     */
    private void finishTask() {
        SupportLog.info("CompetitionBulletinInitializer", "finishTask Entry!");
        // 置空无效对象
        ctx = null;
    }
}
