/*
 * Shows either a web page or an HTML string inside a host Activity, with a title bar, a back
 * button, an error panel and a loading overlay. run stores the Activity and the Intent, then
 * installs a WebViewControl. When the host calls onCreateControl, buildLayout builds the view tree
 * and then loadArguments reads the extras; this order is needed because loadArguments writes to
 * titleView and webView. Page loads go through loadPage, which reads the shared targetUrl and is
 * called by both the WebLoader callback and the refresh link. The back button, the script bridge's
 * finish callback and a back press with no history left all close through closeLayer.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.util.ScreenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.AppKeyUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.WebLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView浮层
 */
@SuppressLint("NewApi")
public class WebViewLayer implements ActionDispatcher.ActivityModule {
    /**
     * Request code for the Activity started from a weixin: link; onActivityResultControl reacts
     * only to results that carry this code.
     */
    private final int wechatRequestCode = 3001;
    private Activity activity; // 当前Activity
    private Intent launchIntent; // 页面参数
    private LinearLayout contentLayout;
    private String pageUrl;
    private SkinManager themeHelper; // 主题管理
    private WebViewEx webView;
    private ProgressView progressView;
    /**
     * URL that loadPage loads. It stays null when the extras ask for inline HTML, and in that case
     * loadPage returns without loading anything.
     */
    private String targetUrl = null;
    /**
     * Hidden until onReceivedError fires; showError and showWebView always set it to the opposite
     * visibility of webView.
     */
    private LinearLayout errorLayout; //页面加载失败时显示的布局
    private TextView titleView;
    private TextView refreshView; //刷新操作
    /**
     * Entry point that receives the host Activity, which must also implement ActivityCallback and
     * ActivityControl. Nothing is built here; the view tree is made only later, when the host
     * calls onCreateControl on the installed control.
     */
    @Override
    public void run(ActivityControl activityControl, Intent intent) {

        activity = (Activity) activityControl;
        launchIntent = intent;
        pageUrl = AppKeyUtil.fromIntent(launchIntent);

        themeHelper = SkinManager.getInstance(activity);

        // The screen_orientation extra defaults to true when it is absent. Separately,
        // onResumeControl forces portrait whenever the current configuration is not portrait.
        boolean needOrientation = launchIntent.getExtras().getBoolean(
                "screen_orientation", true);
        ScreenUtil.setOrientation(needOrientation, activity);

        // If the host lacks either interface, the cast throws and the error is only logged. No
        // control is then installed, so no layout is ever built.
        try {

            ((ActivityCallback) activity)
                    .setActivityControl(new WebViewControl(
                            (ActivityControl) activity));

        } catch (Exception e) {

            Logger.error("WebViewLayer", "set control in run error!", e);
        }
    }

    /**
     * Activity控制实现类
     */
    private class WebViewControl extends BaseActivityControl {

        public WebViewControl(ActivityControl activityControl) {
            super(activityControl);
        }

        /**
         * 容器Activity初始化
         * 
         * @param argumentsData
         *            启动参数
         */
        @Override
        public void onCreateControl(Bundle argumentsData) {

            // Order matters: buildLayout creates titleView and webView, and loadArguments uses
            // both.
            super.onCreateControl(argumentsData);
            buildLayout();
            loadArguments();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            // This check runs on every resume, so a switch to landscape is reverted the next time
            // the Activity resumes.
            if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onBackPressedControl() {

            // Back first walks the WebView history. Only when no history is left does it close the
            // layer through closeLayer.
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();

            } else {
                closeLayer();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // The WebView is detached from contentLayout and its children are removed before
            // destroy is called.
            if (webView != null) {
                if(contentLayout != null){
                    contentLayout.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                Intent data) {
            // Results with other request codes are ignored. For the external launch, the Activity
            // finishes with the same result code and an empty data Intent, without the
            // execCallback that closeLayer performs.
            if (requestCode == wechatRequestCode) {
                Intent resultIntent = new Intent();
                activity.setResult(resultCode, resultIntent);
                activity.finish();
            }
        }
    }

    /**
     * 读取当前页面参数
     */
    private void loadArguments() {
        // A missing extra gives a null title or url. loadUrlData defaults to true, so by default
        // the url extra is treated as HTML markup, not as an address.
        String title = launchIntent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE");
        String url = launchIntent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
        final boolean loadUrlData = launchIntent.getBooleanExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true);

        // 刷新标题
        titleView.setText(title);

        if (loadUrlData) { //展示bundle中传入的网页数据，字符串类型
            // With a null base URL the string is rendered as a page of its own. targetUrl stays
            // null, so in this mode the refresh link loads nothing.
            webView.loadDataWithBaseURL(null, url,"text/html", "utf-8", null);
        } else { //加载url网页

            targetUrl = url;
            // The listener calls loadPage whether success is true or false, so the real load
            // starts only after WebLoader reports back.
            WebLoader.load(webView, url, new WebLoader.PageLoadListener() {
                @Override
                public void onLoaded(boolean success) {
                    loadPage();
                }
            });
        }
    }

    /**
     * 构造布局
     */
    private void buildLayout() {

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Sizes are converted from dp to pixels: 39 dp for the title bar height, 4 dp of padding
        // around the back icon, and 12 dp of left margin.
        final int padding44 = ActivityLauncher.dpToPx(activity, 39);
        final int shadowHeight = ActivityLauncher.dpToPx(activity, 4);
        final int margin20 = ActivityLauncher.dpToPx(activity, 12);

        // 构造标题栏
        RelativeLayout titleBar = new RelativeLayout(activity);
        themeHelper.setBackground(titleBar, 0xc0000000 + 0x00000039);

        // -1 is MATCH_PARENT, so the title bar spans the full width at a fixed height.
        contentLayout.addView(titleBar, -1, padding44);

        final int backBtnWidth = ActivityLauncher.dpToPx(activity, 20);
        final int backBtnHeight = ActivityLauncher.dpToPx(activity, 28);
        // 构造标题栏中的返回按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                backBtnWidth, backBtnHeight);
        params.leftMargin = margin20;
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ImageView backBtn = new ImageView(activity);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLayer();
            }
        });
        themeHelper.setStateDrawable(backBtn, 0x40000000 + 0x0000003a,
                0x40000000 + 0x0000003b, 0x00000000);
        // The padding insets the drawn icon by 4 dp on every side within its 20 by 28 dp box.
        backBtn.setPadding(shadowHeight, shadowHeight, shadowHeight,
                shadowHeight);
        titleBar.addView(backBtn, params);
        // 构造标题栏中的标题
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleView=new TextView(activity);
        titleView.setTextColor(Color.rgb(102, 102, 102));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.titleSize);
        titleBar.addView(titleView, params);

        FrameLayout webViewLayout = new FrameLayout(activity);

        // 构造网页控件
        webView = new WebViewEx(activity);
        webView.getSettings().setPluginsEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript and DOM storage are enabled, and scripts may open windows. The QhSDKWebView
        // bridge added below exposes the handler to page scripts, and its finish callback closes
        // the layer.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        //注入js支持
        webView.addJavascriptInterface(new WechatWapPayJsHandler().setFinishCallback(new WechatWapPayJsHandler.FinishCallback() {
            @Override
            public void onFinish() {
                closeLayer();
            }
        }),
            "QhSDKWebView");
        // removeJavascriptInterface exists only from API 11, hence the version check; on those
        // versions the named object is removed from the page's script scope.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        //屏蔽长按webview弹出复制、粘贴菜单
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webViewLayout.addView(webView, webViewParams);
        // 构造网络异常视图
        webViewLayout.addView(createErrorView(activity));
        // 构造进度条
        initProgress(activity);
        webViewLayout.addView(progressView);

        // A height of zero with weight 1 lets the web area take all the vertical space left below
        // the title bar.
        LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webLayoutParams.weight = 1;
        contentLayout.addView(webViewLayout, webLayoutParams);

        // 设置网页监听回调
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A weixin: link is handed to another app through ACTION_VIEW for a result when
                // the checked package is installed; otherwise a toast is shown. Either way,
                // returning true keeps the WebView from navigating to the link itself. All other
                // URLs get the default behaviour.
                if(url.startsWith("weixin:")){
                    if(isAppInstalled(activity,"com.tencent.mm")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivityForResult(intent,wechatRequestCode);
                    }else{
                        ToastUtil.show(activity, "您需要先安装微信", 80);
                    }
                    return true;
                }else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // On an error the page is replaced by the error panel, which is hidden again only
                // by the refresh link.
                view.stopLoading();
                progressView.hide();
                showError();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay is shown on each page start and hidden on page finish or on an
                // error.
                progressView.showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.hide();
                super.onPageFinished(view, url);
            }
        });

        // Replaces whatever content the Activity had with the layer built above.
        activity.setContentView(contentLayout);
    }


    /**
     * 关闭浮层
     */
    private void closeLayer() {

        ((ActivityCallback) activity).execCallback(null);

        // finish follows execCallback(null), so every close through this method first notifies the
        // host with no result data.
        activity.finish();
    }

    /**
     * 初始化加载进度条
     * 
     */
    private void initProgress(Context context) {
        progressView = new ProgressView(context);
        // A semi-transparent dark backdrop, alpha 80 out of 255, drawn over the web page.
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(LoginStrings
                .getString(LoginStrings.StringKey.loading_tip));
        // The overlay starts visible and covers the page until the first onPageFinished or
        // onReceivedError hides it.
        progressView.showProgress();
    }

    /**
     * 加载失败时展示的view
     */
    private View createErrorView(Context context) {
        // Kept in a field so that showError and showWebView can toggle it; it starts as GONE.
        errorLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(params);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textLayoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.messageSize);
        textView.setText("网络异常，等会儿再试吧");
        errorLayout.addView(textView);

        refreshView = new TextView(context);
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        refreshLayoutParams.topMargin = ActivityLauncher.dpToPx(context, 10);
        refreshView.setLayoutParams(refreshLayoutParams);
        refreshView.setTextColor(Color.BLACK);
        refreshView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,TextSizes.linkSize);
        refreshView.setText(Html.fromHtml("<u>点击此处刷新</u>"));
        // Reloads targetUrl and swaps the web view back in at once, before the new load finishes.
        // A further error swaps the panel back in.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage();
                showWebView();
            }
        });
        errorLayout.addView(refreshView);

        errorLayout.setVisibility(View.GONE);
        return errorLayout;
    }

    private void showError(){
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showWebView(){
        errorLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载页面
     */
    private void loadPage(){
        // A null or empty targetUrl, as in inline HTML mode, means nothing is loaded.
        if(TextUtils.isEmpty(targetUrl)) {
            return;
        }
        // URLs containing the checked host substring get special handling. Lower-casing first
        // makes the match case-insensitive, so an upper-case host still matches.
        if (targetUrl.toLowerCase(Locale.CHINESE).contains("wx.tenpay.com")) {
            // On every release except 4.4.3 and 4.4.4, the URL is cut at the redirect_url
            // parameter and then loaded directly with a Referer header.
            if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE)) {
                Map extraHeaders = new HashMap();
                extraHeaders.put("Referer", "http://api.360pay.cn");
                webView.loadUrl(this.stripRedirectParam(this.targetUrl), extraHeaders);
            } else {
                // On 4.4.3 and 4.4.4, the full, uncut URL is reached through a script redirect
                // inside a page whose base URL is the same address used as the Referer above.
                // Schemes other than http and https are refused without loading.
                String scheme = Uri.parse(this.targetUrl).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }
                // escapeJsString keeps the URL inside the double-quoted script string, so a quote
                // or a closing script tag in the URL cannot end the string or the script element.
                String html = "<script>window.location.href=\"" + escapeJsString(this.targetUrl) + "\";</script>";
                webView.loadDataWithBaseURL("http://api.360pay.cn", html, "text/html", "utf-8", null);
            }

            // In both branches for this host, the view with this id is hidden and the window
            // background is made fully transparent, right after the load starts.
            this.activity.findViewById(16908290).setVisibility(View.GONE);
            this.activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        } else {
            // Any other URL loads unchanged, without extra headers.
            webView.loadUrl(this.targetUrl);
        }
    }

    /**
     * 检查某包名应用是否已经安装
     *
     * @param packageName
     *            包名
     * @return true 已经安装，false 未安装
     */
    private boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 转义字符串，使其可放入脚本中的双引号字符串
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 去掉url中的redirect_url参数
     */
    private String stripRedirectParam(String url) {
        // Everything from the first "&redirect_url=" onward is dropped, including any later
        // parameters: "p?a=1&redirect_url=x&b=2" becomes "p?a=1". A redirect_url placed right
        // after "?" has no leading "&", so it is kept.
        int index = url.indexOf("&redirect_url=");
        String newUrl = index >= 0 ? url.substring(0, index) : url;
        Logger.debug("WebViewLayer",newUrl);
        return newUrl;
    }
}
