/*
 * Hosts a forum web page inside an activity: a 48dp title bar with a menu button and a close
 * button sits above a frame that stacks a WebViewer, a progress overlay and an error page. The
 * constructor works out the start URL from the launching intent or a provider default, wraps it or
 * fills its placeholders, and pulls a title out of its query. start() must then be called once to
 * build the views and load the page, because webViewer, progressView and errorPageView are only
 * created there and later methods use them. Navigation callbacks send some custom schemes to
 * installed apps, and handleBack chooses between web history and letting the host exit. The host
 * activity forwards pause, resume, destroy and back to this view, and hands file chooser results
 * to the upload callbacks.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.view.WebviewErrPageView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.matrix.MatrixSdk;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.bbs.BbsMenu;
import com.qihoo.gamecenter.sdk.support.bbs.task.ForumInfoRequest;
import com.qihoo.gamecenter.sdk.support.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A RelativeLayout bound to one Activity, which serves as its Context and is also used to launch
 * other screens and to finish; the view therefore lives no longer than that activity.
 */
public class BBSView extends RelativeLayout {

    private Activity activity;
    private Intent launchIntent;

    /**
     * Passed on as the screen_orientation extra when jsProxyListener opens the settings or cards
     * screens.
     */
    private boolean landscape = false;

    private WebViewer webViewer;
    private TextView titleView;
    private ImageView closeButton;

    private ProgressView progressView;
    /**
     * Parsed from the start URL in the constructor; once it is non-empty, setTitle ignores page
     * titles, so a URL title always wins.
     */
    private String title;
    private String pageUrl;
    /**
     * Taken from the page_from extra; the value raffleChance makes both the close button and
     * handleBack show an exit dialog instead of leaving at once.
     */
    private String pageFrom;
    /**
     * Set only in loadForumUrl when a target is given, which is the server response path;
     * handleBack compares the current page with it.
     */
    private String targetUrl;
    private boolean hasLoaded = false;
    /**
     * Non-null only for push launches; it then holds three entries, which is the minimum
     * prepareDownload requires before it reports.
     */
    HashMap pushParams = null;
    /**
     * Maps a URL scheme to the package that handles it; loaded in initWebViewer and read when a
     * link is neither a web URL nor one of the hard-coded schemes.
     */
    private HashMap schemeToPackage = null;
    private boolean fileChooserOpened = false;
    /**
     * Request code for the chooser activity result; the host sets it through
     * setFileChooserActivityCode and must use the same code when it routes the result back. It
     * stays 0 if never set.
     */
    private int fileChooserRequestCode;

    /**
     * Callback stored by the openFileChooser2 path; the host gets it through getUploadMsg to
     * deliver the picked file.
     */
    private ValueCallback uploadMsg;
    /**
     * Callback stored by the onShowFileChooser2 path; the host gets it through getUploadMsg2.
     */
    private ValueCallback uploadMsg2;
    private WebviewErrPageView errorPageView;
    /**
     * Cleared when the start URL carries a #token# placeholder; initWebViewer passes it to the
     * WebViewer, so it must be settled before start() runs.
     */
    private boolean cookieAllowed = true;
    /**
     * Becomes false once loadUrlOrQuery finds pageUrl is not a web URL, and stays false; every
     * showErrorPage call receives it.
     */
    private boolean urlValid = true;

    /**
     * Stores only the orientation; the public constructor chains here first.
     */
    private BBSView(Context context, boolean landsdspcape) {
        super(context);
        this.landscape = landsdspcape;

        fileChooserOpened = false;
    }

    /**
     * Reads the start parameters from the intent. If no URL can be found the activity is finished
     * and the constructor returns early, which leaves title unset and pageUrl empty.
     */
    public BBSView(Activity activity, Intent intent, boolean landscape) {
        this(activity, landscape);
        this.activity = activity;
        this.launchIntent = intent;
        pageUrl = launchIntent.getStringExtra("page_url");
        pageFrom = launchIntent.getStringExtra("page_from");

        // Only the exact string "1" turns on push stat reporting.
        String fromPush = launchIntent.getStringExtra("fromPush");
        if(!TextUtils.isEmpty(fromPush) && "1".equals(fromPush)){
            //notifi push.
            pushParams = new HashMap();
            // The three keys are distinct and HashMap accepts null values, so the map holds three
            // entries even when the extras are missing.
            pushParams.put("", launchIntent.getStringExtra(""));
            pushParams.put("pushid", launchIntent.getStringExtra("pushid"));
            pushParams.put("pushType", launchIntent.getStringExtra("pushType"));
        }

        // Falls back to the provider's default URL. If that is empty too, a toast is shown and the
        // activity finishes, so start() should not be reached.
        if(TextUtils.isEmpty(pageUrl)){
            pageUrl = PageUrlProvider.getDefaultUrl(activity);
            if(TextUtils.isEmpty(pageUrl)){
                ToastUtil.show(this.activity, "\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~");
                activity.finish();
                return;
            }
        }

        SupportLog.info("", "mReqUrl 1 >> ", pageUrl);

        // A result greater than 0 means the marker appears past the first character. The whole URL
        // is then URL-encoded into a dest parameter on a jump URL. After this wrapping, the '#' of
        // any placeholder becomes %23, so the contains checks below no longer match it.
        if(pageUrl.indexOf("gamesite.example") > 0){
            StringBuilder sb = new StringBuilder();
            sb.append("dest=" + URLEncoder.encode(pageUrl));
            String url = "http://community.example/index/jump/?" + sb.toString();
            pageUrl = url;
        }

        if(pageUrl.indexOf("") > 0 && AccountInfo.isLoggedIn()){
            if(pageUrl.indexOf("?") == -1){
                pageUrl += "";
            }else if(pageUrl.indexOf("?") == pageUrl.length() - 1 ){
                pageUrl += "";
            }else{
                pageUrl += "";
            }
        }

        // Puts the account token into the URL and turns off cookie setting for this view.
        if(pageUrl.contains("#token#")) {
            pageUrl = pageUrl.replace("#token#", AccountInfo.getToken());
            cookieAllowed = false;
        }
        if(pageUrl.contains("#appkey#")) {
            pageUrl = pageUrl.replace("#appkey#", DisplayUtil.getAppKey(activity));
        }
        if(pageUrl.contains("#packagename#")) {
            pageUrl = pageUrl.replace("#packagename#", activity.getPackageName());
        }
        if(pageUrl.contains("#sign#")) {
            pageUrl = pageUrl.replace("#sign#", DisplayUtil.getSignature(activity));
        }

        SupportLog.info("", "mReqUrl>> ", pageUrl);
        int start, end;
        String encodedurl = "";
        // The decoded copy is used only to find the title; pageUrl itself keeps its encoded form.
        // If decoding throws, the raw URL is searched instead.
        try{
            encodedurl = URLDecoder.decode(pageUrl);
        }catch (Exception e){
            e.printStackTrace();
            encodedurl = pageUrl;//decode failed, so give back src url.
        }

        if(-1 != (start = encodedurl.indexOf("&title=")) ||
                -1 != (start = encodedurl.indexOf("?title="))){
            end = encodedurl.indexOf("&",start);
            if(end > start) {
                title = encodedurl.substring(start + "&title=".length(), end);
            }else{
                title = encodedurl.substring(start + "&title=".length());
            }
        }
    }

    /**
     * Builds the views first and then loads, because loading touches webViewer, progressView and
     * errorPageView. The title width and the web container height are computed from getWidth() and
     * getHeight() at the moment this runs.
     */
    public void start() {
        initTitleBar();
        reloadPage();
    }

    /**
     * 获取兼容低版本的选择文件上传回调
     */
    public ValueCallback getUploadMsg(){
        return this.uploadMsg;
    }
    /**
     * 获取选择文件上传回调
     */
    public ValueCallback getUploadMsg2(){
        return this.uploadMsg2;
    }

    /**
     * 选择文件上传回调
     */
    public void setUploadMsg(ValueCallback vc){
        this.uploadMsg = vc;
    }
    /**
     * 选择文件上传回调
     */
    public void setUploadMsg2(ValueCallback vc2){
        this.uploadMsg2 = vc2;
    }

    /**
     * The code is read each time a chooser opens, so it can be set any time before that.
     */
    public void setFileChooserActivityCode(int code){
        this.fileChooserRequestCode = code;
    }

    /**
     * The web container is added before the title bar so the bar is drawn above it. The
     * container's 48dp top margin matches the bar height so the two do not overlap.
     */
    private void initTitleBar() {
        setBackgroundColor(1 << 30);

        LinearLayout title_layout = new LinearLayout(activity);
        LayoutParams params1 = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 48));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 9);
        title_layout.setOrientation(LinearLayout.HORIZONTAL);
        title_layout.setLayoutParams(params1);
        title_layout.setBackgroundColor(0xff363839);
        addView(createWebContainer(activity));
        addView(title_layout);
        title_layout.addView(createTitleView(activity));
        title_layout.addView(createNavButtons(activity));
    }

    /**
     * Used both as the title's left margin and as the width of the button group. The title width
     * is the bar width minus two sides, which keeps the title centred. Example: a 1080px bar at
     * density 3 gives 210px per side, so the title is 660px wide.
     */
    private static int sideWidthDp = 70;

    private View createTitleView(Context context) {
        titleView = new TextView(context);
        int barWidth = getWidth();
        int titleWidth = barWidth - DisplayUtil.dip2px(context, sideWidthDp) * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
        params.leftMargin = DisplayUtil.dip2px(context, sideWidthDp);
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getTextSize(activity, 18));
        titleView.setTextColor(0xffffffff);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(safeText(title));
        }
        return titleView;
    }

    /**
     * Turns null or empty into "" and returns any other text unchanged.
     */
    private String safeText(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title;
    }

    /**
     * Changes the bar only while no URL title exists, and only with non-empty text.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            titleView.setText(safeText(title));
        }
    }

    /**
     * Builds a group exactly one side-width wide that holds a menu button and a close button. The
     * weights and margins split that width between the two buttons.
     */
    private View createNavButtons(Context context) {
        int sideWidth = DisplayUtil.dip2px(context, sideWidthDp);
        LinearLayout btnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                sideWidth, FrameLayout.LayoutParams.MATCH_PARENT, 15);
        params.setMargins(0, 0, 0, 0);
        btnLayout.setPadding(0, 0, 0, 0);
        btnLayout.setLayoutParams(params);

        int closeBtnWidth = DisplayUtil.dip2px(context, 16);

        ImageView backButton = new ImageView(context);
        backButton.setLayoutParams(new LinearLayout.LayoutParams(
                closeBtnWidth, FrameLayout.LayoutParams.MATCH_PARENT, 3));
        int BtnDef = 0x004000b2;
        int BtnDown = 0x004000b3;
        int backBtnBg = BtnDef;
        DrawableLoader.getInstance(context).setStateBackgroundResources(
                (View) backButton, backBtnBg, BtnDown, backBtnBg);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu always receives pageUrl, the start URL, and not the page currently
                // shown.
                BbsMenu.show(pageUrl, context);
            }
        });

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                closeBtnWidth, FrameLayout.LayoutParams.MATCH_PARENT, 5);
        params2.rightMargin = DisplayUtil.dip2px(context, 14);
        params2.leftMargin = DisplayUtil.dip2px(context, 24);
        closeButton = new ImageView(context);
        closeButton.setLayoutParams(params2);
        int closebtnid = 0x004000b4;
        int closedown = 0x004000b5;
        DrawableLoader.getInstance(context).setStateBackgroundResources(
                (View) closeButton, closebtnid, closedown, closebtnid);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A raffleChance launch asks for confirmation through the dialog; any other launch
                // finishes the activity straight away.
                if(!TextUtils.isEmpty(pageFrom)
                        && pageFrom.equals("raffleChance")){
                    showExitDialog();
                }else {
                    activity.finish();
                }

            }
        });

        SupportLog.info("","allW:", sideWidth,"", closeBtnWidth,"", params2.width,"", params2.rightMargin,"", params2.leftMargin);
        btnLayout.addView(backButton);
        btnLayout.addView(closeButton);
        return btnLayout;
    }

    /**
     * Inside layer1 the children are stacked in adding order, so the error page covers the
     * progress overlay, which in turn covers the web view. layer2 is an empty full-size frame
     * placed on top of all of them.
     */
    private View createWebContainer(Context context) {
        LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getHeight() - DisplayUtil.dip2px(activity, 48));
        params.topMargin = DisplayUtil.dip2px(activity, 48);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(params);

        FrameLayout layer1 = new FrameLayout(context);
        layer1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layer1.setBackgroundColor(Color.WHITE);

        initWebViewer();
        layer1.addView(webViewer);

        createProgressView();
        layer1.addView(progressView);

        createErrorView();
        layer1.addView(errorPageView);

        layout.addView(layer1);

        FrameLayout layer2 = new FrameLayout(context);
        layer2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        layout.addView(layer2);

        return layout;
    }

    /**
     * Builds the WebViewer with JavaScript on, a combined user agent and JS bridges. It also wires
     * the page, chrome and download callbacks, which reach back into this view's fields when they
     * fire.
     */
    private void initWebViewer() {
        webViewer = new WebViewer(activity);
        webViewer.setCookieIsAllowSet(cookieAllowed);
        schemeToPackage = PageUrlProvider.getSchemePackageMap(activity);
        WebSettings webSettings = webViewer.getWeibView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The custom prefix is placed before the system user agent with no separator. Example:
        // "<sdk>-0;<client>" followed directly by the system string.
        String currUA = webSettings.getUserAgentString();
        Logger.debug("", "curUA: ", currUA);

        String newUA = buildUserAgent(webViewer.getContext());
        newUA = newUA + currUA;
        Logger.debug("", "newUA: ", newUA);
        webSettings.setUserAgentString(newUA);

        // Both SDKJsHandler registrations share jsProxyListener, so page calls made through either
        // one land in the same proxy methods below.
        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), jsProxyListener), "");
        webViewer.addJavascriptInterface(new SDKJsHandler(webViewer.getWeibView(), jsProxyListener), "pageView");
        webViewer.addJavascriptInterface(new SDKUserCenterJsHandler(webViewer.getWeibView()), "");

        webViewer.setBackgroundColor(Color.WHITE);
        webViewer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        webViewer.setOnWebViewClient(new WebViewer.PageCallback() {

            // Each override handles its own case first and then forwards to this base client, so
            // the default behaviour still runs.
            WebViewEx.BaseWebViewClient delegate = new WebViewEx.BaseWebViewClient();

            @Override
            public void onPageStarted2(final WebView view, final String url, Bitmap favicon) {

                // Each navigation shows the overlay again; onProgressChanged2 hides it.
                progressView.showProgress();
                delegate.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished2(final WebView view, final String url) {
                delegate.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError2(final WebView view, int errorCode, String description, String failingUrl) {
                SupportLog.info("","onReceivedError ----------------errorCode> ", errorCode, "， description:", description);
                // Any reported load error shows the error page. urlValid is still true here unless
                // an earlier check cleared it.
                errorPageView.showErrorPage(urlValid);
                delegate.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning true stops the WebView from loading the URL itself. Hard-coded app schemes
            // and known custom schemes are always consumed here, whether or not their app is
            // installed.
            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                SupportLog.info("","shouldOverrideUrlLoading ----------------> ", url);
                DebugLog.log("", "jw url:" + url);
                // For this scheme, the page shows a toast when the package is missing and opens
                // the link externally otherwise.
                if(url.startsWith("weixin://")) {
                    boolean isInstalled = isAppInstalled(activity, "com.tencent.mm");
                    if(!isInstalled) {
                        ToastUtil.showAtGravity(activity, "\u60a8\u9700\u8981\u5148\u5b89\u88c5\u5fae\u4fe1", Gravity.BOTTOM);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    return true;
                }else if(url.startsWith("alipays")) {
                    if(!isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
                        ToastUtil.showAtGravity(activity, "", Gravity.BOTTOM);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        handleBack();//back to last web
                    }
                    return true;
                }else if((Patterns.WEB_URL.matcher(url).matches())) {
                    return delegate.shouldOverrideUrlLoading(view, url);
                }else {
                    // A scheme that is not in the map, or a map that failed to load, also goes to
                    // the base client. A mapped scheme is launched only if its package is
                    // installed.
                    String scheme = DisplayUtil.getScheme(url);
                    SupportLog.info("", "sheme:", scheme);
                    if(null == schemeToPackage
                            || TextUtils.isEmpty(scheme)
                            || !schemeToPackage.containsKey(scheme)){
                        return delegate.shouldOverrideUrlLoading(view, url);
                    }else{
                        if(isAppInstalled(activity, (String)schemeToPackage.get(scheme))){
                            SupportLog.info("", "installed:  go 2 open.URL:", url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                            // The return value of handleBack is ignored, so on the start page this
                            // only clears history and does not finish.
                            handleBack();//back to last web
                        }else{
                            ToastUtil.showAtGravity(activity,
                                    "\u65e0\u6cd5\u542f\u52a8\u6b64\u5e94\u7528\uff0c\u8bf7\u5b89\u88c5\u540e\u518d\u8bd5",
                                    Gravity.BOTTOM);
                        }
                        return true;
                    }
                }

            }
        });
        webViewer.setOnWebChromeClient(new WebViewer.ChromeCallback() {

            WebViewEx.BaseChromeClient delegate = new WebViewEx.BaseChromeClient();

            // Opens a system chooser for images. The result reaches the host activity under
            // fileChooserRequestCode, and the host must pass the picked file to getUploadMsg's
            // callback. The cast works because the Context is the Activity given to the
            // constructor.
            @Override
            public void openFileChooser2(ValueCallback uploadFile, String acceptType, String capture) {
                setUploadMsg(uploadFile);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u9700\u8981\u7684\u64cd\u4f5c"), fileChooserRequestCode);
                fileChooserOpened = true;
            }

            // Same chooser as above, but the callback is stored in uploadMsg2, so the host must
            // answer whichever of the two callbacks is set.
            @Override
            public void onShowFileChooser2(ValueCallback uploadFiles){
                setUploadMsg2(uploadFiles);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u9700\u8981\u7684\u64cd\u4f5c"), fileChooserRequestCode);
                fileChooserOpened = true;
            }

            @Override
            public void onReceivedTitle2(WebView view, String title) {
                SupportLog.info("", "onReceiveHtmlTitle --- title:" + title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
                delegate.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged2(WebView view, int newProgress) {
                // The overlay is hidden at 50 percent rather than at 100, so a half-loaded page is
                // already usable. Focus moves to the web view so it receives input.
                if (progressView.isShown()) {
                    if (newProgress >= 50) {
                        progressView.hide();
                        webViewer.requestFocus();
                    }
                }
                delegate.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt2(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return delegate.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm2(WebView view, String url, String message, JsResult result) {
                return delegate.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert2(WebView view, String url, String message, JsResult result) {
                return delegate.onJsAlert(view, url, message, result);
            }

        });

        // Downloads are not handled in the WebView; the URL is handed to an outside browsable
        // activity with ACTION_VIEW.
        webViewer.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if(null == activity){
                    Logger.info("", "mContainer  is emty , so  return . ");
                    return;
                }
                Logger.info("", "url=" + url);
                Logger.info("", "userAgent=" + userAgent);
                Logger.info("", "contentDisposition=" + contentDisposition);
                Logger.info("", "mimetype=" + mimetype);
                Logger.info("", "contentLength=" + contentLength);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);

                ToastUtil.showAtGravity(activity, "", Gravity.BOTTOM);
            }
        });
    }

    /**
     * Builds the prefix as "<sdk version>-0;<client info>"; initWebViewer then appends the system
     * user agent.
     */
    private String buildUserAgent(Context context){
        return (DisplayUtil.getSdkVersion() + "-0").concat(";" + DisplayUtil.getClientInfo(context));
    }

    /**
     * The first button clears the web view and finishes the activity, and the second only
     * dismisses the dialog. Back and outside touches cannot cancel it. If show() fails while the
     * activity is alive, the activity finishes so the user is not left without a way out.
     */
    private void showExitDialog(){
        String message = "";
        final PayDialog dialog = new PayDialog(activity);

        dialog.initialize(0);
        dialog.setFirstButton(""  , new OnClickListener(){
            @Override
            public void onClick(View view) {
                webViewer.clear();
                activity.finish();
            }
        }, -1073741805, -1073741804);
        dialog.setSecondButton(""  , new OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, -1073741803, -1073741802);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentViewSized(dialog.createMessageView(message, Gravity.CENTER), DisplayUtil.dip2px(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        int _style = -1073741783;
        dialog.setBackgroundRes(_style);
        dialog.setDefaultSize(false);

        dialog.show();
        if(dialog.isShowFailed() && activity != null && !activity.isFinishing())
        {
            activity.finish();
        }
    }

    /**
     * A single entry point used by start(), the JS refresh call and the failed view's refresh
     * listener.
     */
    private void reloadPage() {
        loadUrlOrQuery();
    }

    /**
     * An empty URL triggers a server query whose result reaches loadForumUrl through
     * QueryForumTask. A URL that is not a web URL shows the error page with urlValid false. With
     * no network the error page is shown with the current urlValid. Otherwise the URL loads
     * directly.
     */
    private void loadUrlOrQuery() {
        if (TextUtils.isEmpty(pageUrl)) {
            new ForumInfoRequest(activity, launchIntent).execute(new QueryForumTask(this).withQuery(null));
        } else {
            SupportLog.debug("", pageUrl);
            if(!Patterns.WEB_URL.matcher(pageUrl).matches()){
                urlValid = false;
                Logger.debug("", "URL 格式不正确。");
                errorPageView.showErrorPage(urlValid);
            } else if(!DisplayUtil.isNetworkAvailable(activity)) {
                Logger.debug("", "");
                errorPageView.showErrorPage(urlValid);
            } else {
                loadForumUrl(pageUrl, null, null);
            }
        }
    }


    /**
     * If webViewer is null, as it is after destroy(), the activity finishes. An empty URL shows
     * the failed view, whose refresh goes back through reloadPage and so repeats the checks in
     * loadUrlOrQuery.
     */
    private void loadForumUrl(String forumUrl, String query, String target) {
        if(null == webViewer){
            activity.finish();
            return;
        }
        if (TextUtils.isEmpty(forumUrl)) {
            progressView.hide();
            webViewer.loadFailedView(new NotOpenView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadPage();
                }
            });
        } else {

            if(!TextUtils.isEmpty(target)){
                targetUrl = new String(target);
                if(targetUrl.indexOf("?") == -1){
                    targetUrl += "?tj=zhushou";
                }else if(targetUrl.indexOf("?") == targetUrl.length() - 1){
                    targetUrl += "tj=zhushou";
                }else{
                    targetUrl += "&tj=zhushou";
                }
                targetUrl += "&bbsfrom=" + pageFrom;
            }
            SupportLog.info("", "target = ", targetUrl);

            // The query is added only when non-empty; both callers shown here pass null.
            if (!TextUtils.isEmpty(query)) {
                forumUrl = BbsLauncher.buildForumUrl(activity, forumUrl, query);
            }
            SupportLog.info("", "forumUrl = ", forumUrl);
            // 设置cookie
            if (forumUrl.indexOf("") > 0) {
                webViewer.setCookies(AccountInfo.getCookies(), null, "/", "");
            } else if (forumUrl.indexOf("") > 0) {
                webViewer.setCookies(AccountInfo.getCookies(), null, "/", "");
            } else if (forumUrl.indexOf("") > 0) {
                webViewer.setCookies(AccountInfo.getCookies(), null, "/", "");
            }
            // Reports a stat event that carries the URL before the load starts.
            HashMap params = new HashMap();
            params.put("url", forumUrl);
            StatReporter.reportEvent(activity, "", params);
            webViewer.loadUrl(forumUrl);
        }
    }

    /**
     * Holds the view only weakly, so a pending forum request does not keep a discarded view alive;
     * the result is simply dropped if the view is gone.
     */
    private static class QueryForumTask extends RequestCallback {

        private WeakReference viewRef;
        private String query;

        public QueryForumTask(BBSView view) {
            viewRef = new WeakReference(view);
        }

        public QueryForumTask withQuery(String query) {
            this.query = String.valueOf(query);
            return this;
        }

        @Override
        public void onResult(String rt, Context c) {
            SupportLog.info("","QueryForumTask ----------------> result = ", rt);
            JSONObject response = JsonUtil.parseJsonObject(rt);
            String forumUrl = null;
            String targetUrl = null;
            if (null != response) {
                // The content field is itself a JSON string and is parsed a second time. optString
                // returns "" for a missing key, and loadForumUrl then shows the failed view; a
                // null or unparsable response leaves forumUrl null with the same result.
                JSONObject content = JsonUtil.parseJsonObject(response.optString("content"));
                if (null != content) {
                    forumUrl = content.optString("forum_url");
                    targetUrl = content.optString("target_url");
                }
            }

            BBSView view = (BBSView) viewRef.get();
            if (null != view) { // this view may has been garbage collected.
                view.loadForumUrl(forumUrl, null, targetUrl);
            }
        }

    }

    /**
     * Returns true when the back press was consumed, and false when the host may leave. False is
     * returned when webViewer is gone or when the current page is the start page, in which case
     * history is cleared first. Otherwise the result of webViewer.goBack() is returned.
     */
    public boolean handleBack() {
        SupportLog.info("","BBsview goback()!!!!!!!");
        if(null == webViewer){
            return false;
        }

        if(!TextUtils.isEmpty(pageFrom)
                && pageFrom.equals("raffleChance")){
            showExitDialog();
            return true;
        }

        //判断当前页面的地址是否与启动此页面的地址匹配
        if (!TextUtils.isEmpty(targetUrl)) {
            String currUrl = webViewer.getOriginalUrl();
            if (!TextUtils.isEmpty(currUrl)) {
                currUrl = currUrl.replace("&pos=api","");
                if(targetUrl.equals(currUrl)) {
                    webViewer.clear();//退出前清除回退栈
                    return false;
                }
            }
        }else if(!TextUtils.isEmpty(pageUrl)){
            // With no target, any URL that starts with the start URL, including one with extra
            // parameters, counts as the start page.
            String curr = webViewer.getUrl();
            if(!TextUtils.isEmpty(curr) && curr.startsWith(pageUrl)){
                webViewer.clear();//退出前清除回退栈
                return false;
            }
        }
        return webViewer.goBack();
    }

    /**
     * Setting webViewer to null turns pause, resume, handleBack and onDownloadCallback into
     * no-ops, and makes loadForumUrl finish the activity.
     */
    public void destroy() {
        if (null != webViewer) {
            webViewer.destory();
            webViewer = null;
        }
        fileChooserOpened = false;
    }

    public void pause() {
        if (null != webViewer) {
            webViewer.pause();
        }
    }

    public void resume() {
        if (null != webViewer) {
            webViewer.resume();
            SupportLog.info("", "onResume ----------------> " + webViewer.getWeibView().getUrl());
        }
    }

    /**
     * Shared by both SDKJsHandler registrations. It reaches back into this view for reloads,
     * navigation and the JS download status callback.
     */
    protected SDKJsHandler.JsProxy jsProxyListener = new SDKJsHandler.JsProxy() {

        @Override
        public void refresh() {
            reloadPage();
        }

        @Override
        public void openUrl(String tokenString) {
        }

        // Opens another SDK screen through MatrixSdk with the function code and orientation, then
        // finishes this activity. openCardsPackage follows the same path with its own code.
        @Override
        public void openSettings() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2087);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            MatrixSdk.invokeActivity(activity, intent, null);
            if (null != activity) {
                activity.finish();
            }
        }

        @Override
        public void openCardsPackage() {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2086);
            intent.putExtra("screen_orientation", landscape);
            intent.putExtra("is_in_sdk_call", true);
            MatrixSdk.invokeActivity(activity, intent, null);
            if (null != activity) {
                activity.finish();
            }
        }

        // Uses the back logic; its result is ignored, so on the start page only history is
        // cleared.
        @Override
        public void close2() {
            handleBack();
        }

        @Override
        public void finishAct2() {
            SupportLog.info("", "at BBSView mJSProxy finishAct().");
            if (null != activity) {
                activity.finish();
            }
        }

        // Reports only for push launches. The event id is read, its entry removed and downloadUrl
        // added, so the map keeps three entries; a repeated call therefore reads a null event id.
        @Override
        public void prepareDownload(String downloadUrl) {
            if(null != pushParams && pushParams.size() >= 3){
                String eventid = (String)pushParams.get("");
                pushParams.remove("");
                pushParams.put("downloadUrl", downloadUrl);
                StatReporter.reportTypedEvent(activity, eventid, 4, pushParams);
            }
        }

        @Override
        public void onDownloadCallback(final int result, final String additionInfo) {
            if(null != webViewer) {
                // quote the text so it can't break out of the script
                final String quotedInfo = null == additionInfo ? "'null'" : JSONObject.quote(additionInfo);
                // Posting runs loadUrl on the view's thread, whatever thread the call came in on.
                webViewer.post(new Runnable() {
                    @Override
                    public void run() {
                        webViewer.loadUrl("javascript:downloadStatus('" + result + "'," + quotedInfo + ");");
                    }
                });
            }
        }
    };

    /**
     * 创建进度组件
     */
    private void createProgressView() {
        // The overlay starts visible, so the first load shows it even before onPageStarted2 fires.
        progressView = new ProgressView(activity);
        progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        progressView.setViewTips(StringResources
                .getString(StringResources.StringKey.loading_tip));
        progressView.showProgress();
    }

    /**
     * The error page's reload button goes through retryLoad.
     */
    private void createErrorView() {
        errorPageView = new WebviewErrPageView(activity, new OnClickListener(){
            @Override
            public void onClick(View v) {
                Logger.debug("", " on reload click.");
                retryLoad();
            }
        });
        errorPageView.setBackgroundColor(Color.WHITE);
        errorPageView.setViewTips(StringResources.getString(StringResources.StringKey.err_tip));
    }

    /**
     * Hides the error page and loads pageUrl directly, without the URL-format and network checks
     * in loadUrlOrQuery; an empty pageUrl ends up in the failed view.
     */
    private void retryLoad() {

        errorPageView.hide();
        loadForumUrl(pageUrl, null, null);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
