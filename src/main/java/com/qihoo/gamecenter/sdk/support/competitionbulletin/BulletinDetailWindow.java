/*
 * Draws a centred popup frame with a fixed aspect ratio, holding a title bar, a close button and a
 * web view that shows a bulletin page. The constructor pulls a title out of the decoded url and
 * then appends orientation and appkey query parameters, but builds no views. show() must run after
 * measurement, because buildLayout sizes the frame from the current width and height and creates
 * the web view, which starts loading at once. Load failures swap in an error panel with a refresh
 * link, and two JavaScript bridges let the page call back into the window. Show, reload and close
 * events are reported with one shared parameter map.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebHelper;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.WebLoader;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BulletinDetailWindow extends RelativeLayout {

    private Context context;

    private String framePic;
    private String normalPic;
    private String pressPic;

    /**
     * Frame size in pixels, set by buildLayout before createContentView reads it to size the web
     * area; both stay zero until show().
     */
    private int frameWidth;
    private int frameHeight;

    /**
     * Created in initWebView during show(), so it is null before then; handleBack checks for that.
     */
    private BulletinWebView webView;
    /**
     * True only while the latest touch event was a move, so scrolling caused by a fling after
     * release, or by a page load, does not toggle the bottom bar.
     */
    private boolean touching = false;

    /**
     * hideBottomBar, showBottomBar and release each check this for null before using it.
     */
    private BulletinDetailBottomBar bottomBar;

    /* 详情页网址 */
    private String url = null;
    /* 是否隐藏底部操作栏 */
    private boolean hideBottomBar = false;
    /* 是否横屏弹窗 */
    private boolean landscape = false;
    /* 标题 */
    String title = null;

    /**
     * During a drag, hides the bottom bar when the page moves down by more than one pixel or
     * reaches the end, and shows it when the page moves up by more than one pixel or is back at
     * the top.
     */
    private BulletinWebView.ScrollListener scrollListener = new BulletinWebView.ScrollListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (!touching) {
                return;
            }
            float webContentHeight = webView.getContentHeight();
            float scale = webView.getScale();
            float webViewHeight = webView.getHeight();
            // Maximum scroll offset: content height is in unscaled units, so it is multiplied by
            // the zoom scale, e.g. content 1000, scale 2 and view height 800 give 1200.
            float scrollHeight = webContentHeight * scale - webViewHeight;

            // && binds tighter than ||, so this is (moved down by more than 1 and t > 0) or at the
            // end; e.g. oldt 100 and t 102 hides, while t 101 does neither.
            if (t > oldt + 1 && t > 0 || t >= scrollHeight) { // 向下滚动，隐藏底部 bar
                hideBottomBar();
            } else if (t < oldt - 1 || t <= 0) { // 向上滚动，显示底部 bar
                showBottomBar();
            }
        }
    };

    private ImageView closeButton;
    /**
     * Reports a close with source 0, then finishes the host; the context must be an Activity or
     * the cast throws.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                /* 第 0 种关闭来源：按下关闭按键关闭 */
                close(0);
                ((Activity) context).finish();
            }
        }
    };

    /**
     * One raw map shared by every stat event of this window; close() adds closeFrom to it, so any
     * event sent later carries that key too.
     */
    HashMap reportParams = new HashMap();

    /**
     * Stores the arguments and prepares the url; no child views are built until show().
     */
    public BulletinDetailWindow(Context context, String framePic, String normalPic, String pressPic, String url,
        boolean hideBottomBar, boolean landscape, String from) {
        super(context);
        this.context = context;
        this.framePic = framePic;
        this.normalPic = normalPic;
        this.pressPic = pressPic;
        this.url = url;
        this.hideBottomBar = hideBottomBar;
        this.landscape = landscape;

        int left = 0;
        int right = 0;
        // A null url is treated as an empty string, so decoding and the title search still run and
        // simply find no title.
        String encodedUrl = url == null ? "" : url;

        /* 查找 title */
        String _url = URLDecoder.decode(encodedUrl);
        // The url is decoded before searching, so an encoded title comes out readable and encoded
        // separators are found too.
        int titleIndex = _url.indexOf("&title=");
        // "&title=" is tried first; the assignment inside the condition retries with "?title="
        // only when that search misses.
        if (titleIndex != -1 || -1 != (titleIndex = _url.indexOf("?title="))) {    // 包含 title 参数
            // Starting at titleIndex + 1 skips the marker's own character, so only the next
            // separator after the title is found.
            int titleEnd = _url.indexOf("&", titleIndex + 1);   // 查找 title 后面是否还有其他参数
            if (titleEnd > titleIndex) {    // title 后面有其他参数，截取 title=("&title=").length ~ titleEnd
                // Both markers are seven characters long, so this offset works for either; e.g. in
                // a?x=1&title=Cup&y=2, titleIndex is 5, the title starts at 12, titleEnd is 15 and
                // title is Cup.
                title = _url.substring(titleIndex + ("&title=").length(), titleEnd);
            } else {    // title 是最后一个参数，截取 title=("&title=").length ~ 末尾
                title = _url.substring(titleIndex + ("&title=").length());
            }
        }

        // Runs after the title search, so the title comes from the caller's url and not from the
        // appended parameters.
        appendQueryParams(context);

        reportParams.put("from", from);
        // this.url already holds the appended islandscape and appkey parameters at this point.
        reportParams.put("url", this.url);
    }

    /**
     * 添加后续查询的参数
     * 添加 横/竖 屏方式 islandscape={true/false} 及 appkey
     */
    private void appendQueryParams(Context context) {
        // A null or empty url is left unchanged, so no query string is built on its own.
        if(TextUtils.isEmpty(url)) return;
        if (url.indexOf("?") != -1) {   // 已经带参数，直接拼接
            // e.g. page?id=3 becomes page?id=3&islandscape=false&appkey= followed by the app key,
            // while page alone gets ? as its separator.
            url += "&islandscape=" + landscape + "&appkey=" + DisplayUtil.getAppKey(context);
        } else {
            url += "?islandscape=" + landscape + "&appkey=" + DisplayUtil.getAppKey(context);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Called from the layer's destroy callback; the bottom bar's bitmap is recycled before the
        // web view is destroyed and cookies are cleared.
        if (null != bottomBar) {
            bottomBar.recycleHeaderBitmap();
            bottomBar = null;
        }
        WebHelper.destroyWebView(webView);
        WebHelper.clearCookies(this.getContext());
    }

    /**
     * 处理返回事件
     * @return 若有页面返回则返回true. 否则返回false
     */
    public boolean handleBack() {
        // The null check covers a back press that arrives before show() has created the web view.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The layer calls this once, from the first window focus change, when the window already has
     * its measured size.
     */
    public void show() {
        /* 根据当前视图尺寸构建布局 */
        buildLayout(this.getContext());

        StatReporter.onEventWithParams(context, "360sdk_activity_report_activity_show", reportParams);
    }

    private LinearLayout errorLayout;
    private TextView refreshText;
    private ProgressView progressView;

    private DrawableLoader styler = null;

    private void buildLayout(Context context) {
        int w = this.getWidth();
        int h = this.getHeight();
        SupportLog.info("BulletinDetailWindow", "new w = ", w, " h = ", h);

        // A translucent black backdrop (alpha 0x40) covers the whole window around the frame.
        this.setBackgroundDrawable(new ColorDrawable(0x40000000));

        RelativeLayout container = new RelativeLayout(context);

        int edgePadding = DisplayUtil.dip2px(context, 10);
        // The frame width leaves 10dp on each side of the window.
        frameWidth = w - edgePadding - edgePadding;
        int fw = 990;
        int fh = 640;
        if (landscape) {
            fw = 610;
            fh = 1000;
        }
        // The height follows a fixed ratio, fw:fh, taken as 990:640 in portrait and 610:1000 in
        // landscape; e.g. width 1060 in portrait gives 1060 * 990 / 640 = 1639.
        frameHeight = (frameWidth * fw / fh);
        int tmp = h - DisplayUtil.dip2px(context, 40);
        // If that is taller than the window minus 40dp, the height is clamped and the width is
        // recomputed with the inverse ratio; e.g. a limit of 1500 in portrait gives 1500 * 640 /
        // 990 = 969.
        if (frameHeight > tmp) {
            frameHeight = tmp;
            frameWidth = (int) (frameHeight * ((float) fh / fw));
        }

        SupportLog.info("BulletinDetailWindow", "frame width = ", frameWidth,
                " frame height = ", frameHeight);

        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
        // Vertical centring comes from a top margin of half the leftover height; horizontal
        // centring comes from the rule below.
        int topMargin = (h - frameHeight) / 2;
        containerLp.topMargin = topMargin;
        containerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        container.setLayoutParams(containerLp);

        container.addView(createContentView(context));
        this.addView(container);
    }

    /**
     * Portrait stacks the title bar above the web area; landscape turns the title bar into a
     * vertical strip on the left, so each orientation branch swaps width and height.
     */
    private View createContentView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        if (landscape) {
            layout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(0x00000000);

        // Must be set before createErrorView runs, which uses it for the error icon.
        styler = DrawableLoader.getInstance(getContext());

        int titleBarHeight = DisplayUtil.dip2px(context, 41);
        //标题栏
        RelativeLayout titleBar = new RelativeLayout(context);
        if (landscape) {
            LinearLayout.LayoutParams titleBarLp = new LinearLayout.LayoutParams(
                    titleBarHeight, RelativeLayout.LayoutParams.MATCH_PARENT);
            titleBar.setLayoutParams(titleBarLp);
            styler.setBackgroundResource(titleBar, 12583067);
        } else {
            LinearLayout.LayoutParams titleBarLp = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
            titleBar.setLayoutParams(titleBarLp);
            styler.setBackgroundResource(titleBar, 12583068);
        }

        //标题
        TextView titleTV = new TextView(context);
        titleTV.setTextColor(0xffffffff);
        titleTV.setPadding(DisplayUtil.dip2px(context, 10),0,DisplayUtil.dip2px(context,10),0);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        RelativeLayout.LayoutParams titleTVLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        titleTVLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTV.setLayoutParams(titleTVLp);
        titleTV.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }

        //关闭按钮
        closeButton = new ImageView(context);
        RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(
                context, 40), DisplayUtil.dip2px(context, 40));
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        styler.setStateBackgroundResources(closeButton, 4194457,
                4194458, 4194457);
        closeButton.setLayoutParams(closeButtonLp);
        closeButton.setOnClickListener(closeClickListener);

        //标题栏下方的分割线
        LinearLayout titleSp = new LinearLayout(context);
        // The 2-pixel separator is aligned to the bottom edge in both orientations; in landscape
        // it is 2 pixels wide and full height.
        LayoutParams titleSpLp;
        if (landscape) {
            titleSpLp = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            titleSpLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        }
        titleSpLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleSp.setLayoutParams(titleSpLp);
        titleSp.setBackgroundColor(0x10ffffff);

        // Added in this order, so the close button sits above the full-size title text and gets
        // taps in its area first.
        titleBar.addView(titleTV);
        titleBar.addView(closeButton);
        titleBar.addView(titleSp);

        //WebView容器
        RelativeLayout webViewContainer = new RelativeLayout(context);
        // The web area takes the frame size minus the title bar along the layout's axis, e.g.
        // frame height minus 41dp in portrait.
        FrameLayout.LayoutParams webViewContainerLp;
        if (landscape) {
            webViewContainerLp = new FrameLayout.LayoutParams(
                    frameWidth - titleBarHeight, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            webViewContainerLp = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, frameHeight - titleBarHeight);
        }
        webViewContainer.setLayoutParams(webViewContainerLp);
        webViewContainer.setBackgroundColor(0xff2d2d39);

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // initWebView also starts the page load, so loading begins while the views are still being
        // attached.
        initWebView(context);
        container.addView(webView);

        // The children stack in order: web view, then the hidden error panel, then the progress
        // overlay on top.
        container.addView(createErrorView(context));

        createProgressView(context);
        container.addView(progressView);

        webViewContainer.addView(container);

        layout.addView(titleBar);
        layout.addView(webViewContainer);
        return layout;
    }

    private void createProgressView(Context context) {
        progressView = new ProgressView(context);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(LoginStrings.get(LoginStrings.StringKey.loading_tip));
        // Visible from creation, so the overlay covers the page until progress reaches 30, the
        // page finishes or an error arrives.
        progressView.showProgress();
    }

    private View createErrorView(Context context) {
        errorLayout = new LinearLayout(context);
        errorLayout.setLayoutParams(new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(context, 50), DisplayUtil.dip2px(context, 50)));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        styler.setImageResource(icon, 67109015);

        TextView tipLabel = new TextView(context);
        tipLabel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tipLabel.setTextColor(Color.BLACK);
        tipLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP_TEXT_SIZE);

        tipLabel.setText("网络异常，等会儿再试吧");

        errorLayout.addView(icon);
        errorLayout.addView(tipLabel);

        refreshText = new TextView(context);
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        refreshParams.topMargin = ActivityLauncher.dip2px(context, 10);
        refreshText.setLayoutParams(refreshParams);
        refreshText.setTextColor(Color.BLACK);
        refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK_TEXT_SIZE);
        refreshText.setText(Html.fromHtml("<u>点击此处刷新</u>"));

        // Reloads the url and makes the web view visible again; a new load error swaps the error
        // panel back in.
        refreshText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadPage();
                showWebView();
            }
        });
        errorLayout.addView(refreshText);
        // Stays hidden until onReceivedError calls showErrorView.
        errorLayout.setVisibility(View.GONE);

        return errorLayout;
    }

    /**
     * Receives calls from the SDKJsHandler bridge registered in initWebView; the methods with
     * empty bodies leave those page requests with no effect.
     */
    protected SDKJsHandler.JsProxy jsCallback = new SDKJsHandler.JsProxy() {

        @Override
        public void openCardsPackage() {
        }

        // Only steps back in the web history; the window stays open.
        @Override
        public void close2() {
            webView.goBack();
        }

        @Override
        public void refresh() {
        }

        @Override
        public void openSettings() {
        }

        @Override
        public void openUrl(String url) {
            SupportLog.info("BulletinDetailWindow", "openUrlInNewWebview url:" + url);
            // Opens the url as a separate SDK web page through ActivityLauncher, keeping this
            // window's orientation; an empty url does nothing.
            if (null != context && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 2049);
                intent.putExtra("screen_orientation", landscape);
                intent.putExtra("page_url", url);
                intent.putExtra("page_from", "activity");
                intent.putExtra("is_in_sdk_call", true);
                ActivityLauncher.launch(context, intent, null);
            }
        }

        @Override
        public void finishAct2() {
            SupportLog.info("BulletinDetailWindow", "at BulletinDetailWindow mJSProxy finishAct().");
            if (context != null) {
                ((Activity) context).finish();
            }
        }

        @Override
        public void prepareDownload(String url) {
        }

        @Override
        public void onDownloadCallback(final int status, final String message) {
            //通知网页下载状态
            if (null != webView) {
                // Posted to the view because bridge callbacks run on a background thread, while
                // WebView calls must run on the UI thread; status and message are spliced into a
                // downloadStatus script call.
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:downloadStatus('" + status + "','"
                                + message + "');");
                    }
                });
            }
        }
    };

    private void initWebView(Context context) {
        webView = new BulletinWebView(context);
        FrameLayout.LayoutParams webViewLp = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLp);

        /* 设置 WebView Settings*/
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(false);
        // Caps the app cache at 8 * 1024 * 1024 bytes (8 MiB), kept in a private app directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(context.getDir("sdkWebCaches", Context.MODE_PRIVATE).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(context.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath());
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //设置JS互调对象
        webView.addJavascriptInterface(new SDKJsHandler(webView, jsCallback),
                "QhSDKWebView");
        //设置用户中心通信
        webView.addJavascriptInterface(new SDKUserCenterJsHandler(webView),
                "ucenterWebview");

        /* 自定义 WebView参数*/
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollListener(scrollListener);  // 监听滚动

        webView.setHorizontalScrollBarEnabled(false);   //水平不显示滚动条
        webView.setHorizontalFadingEdgeEnabled(false);  //水平不执行渐变

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events count as touching; down, up and cancel reset the flag.
                // Returning false leaves the event to the web view's own handling.
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    touching = true;
                } else {
                    touching = false;
                }
                return false;
            }
        });
        webView.setWebViewClient(new BulletinWebViewClient());
        webView.setWebChromeClient(new BulletinChromeClient());

        // WebLoader runs first and the page loads only inside its callback; synced is only logged,
        // and the url loads either way.
        WebLoader.load(webView, url, new WebLoader.PageLoadListener() {

            @Override
            public void onLoaded(boolean synced) {
                SupportLog.info("BulletinDetailWindow", "login state synced: ", synced);
                WebHelper.loadUrl(webView, url);
            }
        });
    }

    /**
     * animating blocks a new slide until the current one ends; panelHidden records the target
     * state and is set at once, not when the animation ends.
     */
    private boolean animating = false;
    private boolean panelHidden = false;
    private void hideBottomBar(){
        if (null == bottomBar) {
            return;
        }

        if(animating) return;
        if(panelHidden) return;
        animating = true;

        Animation animation = createSlideOutAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        bottomBar.startAnimation(animation);
        bottomBar.setVisibility(GONE);

        panelHidden = true;
    }

    private void showBottomBar(){
        if (null == bottomBar) {
            return;
        }

        if(animating) return;
        if(!panelHidden) return;
        animating = true;

        Animation animation = createSlideInAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        bottomBar.startAnimation(animation);
        bottomBar.setVisibility(VISIBLE);

        panelHidden = false;
    }

    /**
     * Slides the view down by its own height over 200 ms, slowing as it ends.
     */
    private Animation createSlideOutAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * The reverse slide: starts one own height below and ends at the view's normal position.
     */
    private Animation createSlideInAnimation() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    /**
     * 刷新WebView
     */
    private void reloadPage() {
        // With an empty url nothing reloads, so the refresh link only hides the error panel.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            StatReporter.onEventWithParams(context, "360sdk_activity_report_activity_reload", reportParams);
        }
    }

    /**
     * 关闭弹窗
     * @param source 关闭的来源（0：X按钮关闭，其他：返回键关闭）
     */
    public void close(int source) {
        // Any nonzero source counts as the back key; the layer passes 1.
        if (0 == source) {
            reportParams.put("closeFrom", "X按钮关闭");
        } else {
            reportParams.put("closeFrom", "返回键");
        }
        StatReporter.onEventWithParams(context, "360sdk_activity_report_activity_close", reportParams);
    }

    private class BulletinWebViewClient extends WebViewEx.BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this same web view; returning true stops the system from
            // handling the url.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Stops the load and hides the overlay before swapping the error panel in.
            view.stopLoading();
            progressView.hide();
            //显示错误视图
            showErrorView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page shows the overlay again and brings the bottom bar back.
            progressView.showProgress();
            showBottomBar();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SupportLog.info("BulletinDetailWindow", "onPageFinished.");
            progressView.hide();

            super.onPageFinished(view, url);
        }
    }

    private void showErrorView() {
        webView.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);

    }

    private void showWebView() {
        errorLayout.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
    }

    private class BulletinChromeClient extends WebViewEx.BaseChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the overlay once progress reaches 30, before onPageFinished; the isShown check
            // makes this happen once per page start.
            if (progressView.isShown() && newProgress >= 30) {
                progressView.hide();
                webView.requestFocus();
            }

            super.onProgressChanged(view, newProgress);
        }
    }
}
