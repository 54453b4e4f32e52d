package com.fentenix.alpha.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fentenix.alpha.log.LogUtils;
import com.fentenix.alpha.view.dialog.LoadingDialog;
import com.fentenix.alpha.interfaces.bean.OrderBean;
import com.fentenix.alpha.utils.PayTypeChecker;
import com.fentenix.alpha.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class WebActivity extends Activity{
	private static final String TAG = WebActivity.class.getSimpleName();
	/**
	 * Intent extra keys: a URL string and a Serializable OrderBean.
	 */
	public static final String PARAM_URL = "PARAM_URL";
	public static final String PARAM_ORDER_BEAN = "PARAM_ORDER_BEAN";
	

	/**
	 * Status codes passed to onWebPayCallback.
	 */
	public static final int WEB_PAY_SUCCESS = 0;
	public static final int WEB_PAY_FAIL = 1;
	public static final int WEB_PAY_CANCEL = 2;
	public static final int WEB_PAY_ERROR = 3;
	public static final int WEB_PAY_APP_ERROR = 4;//没有可处理该地址的客户端
	public static final int WEB_PAY_WEIXIN_ERROR = 5;

	/**
	 * Replaced by the JSON "url" value when the order carries a pay parameter.
	 */
	private String url = "";
	private String method = "";   // 为"POST"时用postUrl，否则直接加载
	private byte[] postData; //如果是post，则postData里面有东西
	private WebView webView;

	/**
	 * Set when an external launch throws, so that onPostResume does not report success.
	 */
	private boolean launchFailed = false;//launch app pay failed

	private OrderBean orderBean;
	/**
	 * Never changed in this class, so a result from an external app is always reported once
	 * onPostResume runs.
	 */
	private boolean queryOnResume = true;
	/**
	 * Set by onActivityResult and read by onPostResume.
	 */
	private boolean activityResulted = false;
	/**
	 * pageFinished and redirected together detect redirect chains, so the loading dialog is
	 * dismissed only after the final page loads.
	 */
	private boolean pageFinished = true; //是否结束页面
    private boolean redirected = false; //是否重定向


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the state so that a recreated instance can be told apart from a fresh launch in
        // onCreate.
        outState.putBoolean("isCreated", true);
    } 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isCreated = savedInstanceState.getBoolean("isCreated");
            // Restored state means the system rebuilt the activity, so it finishes instead of
            // starting the payment again.
            if(isCreated) {
                LogUtils.debug(TAG,TAG+"=======内存回收==========");
                finish();
                return;
            }
        }
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// The WebView is built on the application context, not on the activity.
		Context context = getApplicationContext();
		FrameLayout mainLayout = new FrameLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//设置全屏 布局
		webView = new WebView(context);
		mainLayout.addView(webView);
		setContentView(mainLayout);
		
		url = intent.getStringExtra(PARAM_URL);
		orderBean = (OrderBean) intent.getSerializableExtra(PARAM_ORDER_BEAN);
		// Without an order or pay parameter, the intent URL is shown as an ordinary page.
		if(orderBean == null || TextUtils.isEmpty(orderBean.getPayParam())){
			loadPlainUrl(url);
			return;
		}
		//如果参数不为空，则解析参数
		parsePayParam(orderBean.getPayParam());
		// A pay parameter without a "url" key gives an empty string from optString, which is
		// reported as a failure.
		if(TextUtils.isEmpty(url)){
			callback(WEB_PAY_FAIL);
			return;
		}
		// Hidden mode keeps the page invisible while it still loads and runs.
		if(orderBean.isHidden()){//判断是否是隐藏模式
			mainLayout.setVisibility(View.INVISIBLE);
		}
			
		// A non-web scheme skips the WebView and goes straight to an external app.
		if(isAppScheme(url)){
			launchExternalApp(url);
			return;
		}
		openWebPage(url);

	}
	/**
	 * 解析支付参数：url、type（POST时按charset编码params作为postData）
	 */
	private void parsePayParam(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			url = json.optString("url");
			method = json.optString("type");//POST  
			String charset = json.optString("charset","");
			// Only the exact string "POST" builds a body; otherwise postData stays null and
			// openWebPage does a GET load.
			if ("POST".equals(method)) {
				JSONObject params = json.optJSONObject("params");
				postData = buildPostData(params, charset);
			}
		} catch (Exception e) {
			LogUtils.debug(TAG, e.toString());
		}
	}
	/**
	 * 将json ---> byte[]
	 */
	private byte[] buildPostData(JSONObject jsonParam, String charset) {
		// Builds key=value pairs joined by '&'; only the values are URL-encoded. For example,
		// {"a":"x y","b":1} gives "a=x+y&b=1".
		StringBuffer buffer = new StringBuffer();
		if (TextUtils.isEmpty(charset)) {
			charset = "UTF-8";
		}
		try {
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonParam.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = jsonParam.get(key);
				buffer.append(key);
				buffer.append("=");
				buffer.append(URLEncoder.encode(value.toString(), charset));
				buffer.append("&");
			}
			String postDataStr = buffer.toString();
            LogUtils.debug(TAG,"postDataStr :"+postDataStr);
            // Drops the trailing '&'. An empty object makes substring throw, which is caught, so
            // null is returned.
            return  EncodingUtils.getBytes(postDataStr.substring(0, postDataStr.length() - 1), charset);
		} catch (Exception e) {
			LogUtils.error(TAG, "将json ---> byte[] :"	+ e.toString());
			e.printStackTrace();
		}
		return null;
	}

	private void openWebPage(String url) {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		
		String userAgent = settings.getUserAgentString();
		// Appends an SDK identifier to the default user agent.
		String addUserAgent = " FenteNixSDK/" + "2.0.1-360_1.1";
		settings.setUserAgentString(userAgent + addUserAgent);
		
		settings.setRenderPriority(RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);//是否允许执行js
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true); //是否允许js自动打开窗口
		// Raises the minimum font size by 8 over its current value.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		//设置在webview内部是否允许访问文件
		settings.setAllowFileAccess(false);
		//设置Html的显示字体大小，一共分为5种，SMALLEST, SMALLER, NORMAL, LARGER, LARGEST
		settings.setTextSize(TextSize.NORMAL);

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient(){
			 @Override
			    public void onPageFinished(WebView view, String url) {
			         super.onPageFinished(view, url);
			        // A finish that arrives during a redirect only clears the redirected flag, and
			        // the dialog stays up.
			        if(!redirected)
			        {
			            pageFinished = true;
			        }
			        if (pageFinished && !redirected)
			        { 
			        	// 页面加载完成且不是重定向时，在布局完成后关闭进度框
			        	 ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();  
			        	 if (viewTreeObserver == null) {  
			                 LoadingDialog.dismiss();
			                 return;
			             }
			             // The dismiss waits for the first layout pass after load, and the
			             // listener then removes itself; removeGlobalOnLayoutListener is used
			             // below API 16.
			             viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {  
			                 @Override  
			                 public void onGlobalLayout() {  
			                     LoadingDialog.dismiss();
			                     if (Build.VERSION.SDK_INT < 16) {  
			                         viewTreeObserver.removeGlobalOnLayoutListener(this);  
			                     } else {  
			                         viewTreeObserver.removeOnGlobalLayoutListener(this);  
			                     }  
			                 }  
			             });  
			        }else
			        {        
			            // Resets the flag so that the next page finish can dismiss the dialog.
			            redirected = false;
			        }
			  
			    }
			 
			 @Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        super.onPageStarted(view, url, favicon);
			        pageFinished = false;
			    }
			 
			 
			 /*
			  * 以 http://127.0.0.1/ 开头的地址为结果回调：
			  * 以 SUCCESS 或 UNKNOWN 结尾视为成功，以 CANCEL 结尾为取消，其余为失败
			  */
		     @Override  
		     public boolean shouldOverrideUrlLoading (WebView view, String url){
				 // A new navigation that starts before the current page has finished counts as a
				 // redirect.
				 if(!pageFinished){
            		redirected = true;
            	}
            	pageFinished = false;
				LogUtils.debug(TAG, url);
				if(url == null){
					callback(WEB_PAY_FAIL);
					return false;
				}else if(isAppScheme(url)){//非http的scheme交给外部应用
					// Returns true because the URL has been handed to an external app.
					return launchAppUrl(url);
				}else if(url.startsWith("http://127.0.0.1/")){
					if(url.endsWith("SUCCESS") || url.endsWith("UNKNOWN")){
						callback(WEB_PAY_SUCCESS);
					}else if(url.endsWith("CANCEL")){
						callback(WEB_PAY_CANCEL);
					}else{
						callback(WEB_PAY_FAIL);
					}
				}else{//其他http地址带上Referer继续加载
					// Other http URLs are loaded manually with the current page as Referer;
					// returning true stops the WebView from loading them a second time.
					Map<String,String> headers = new HashMap<String,String>();
					headers.put("Referer", view.getUrl());
					view.loadUrl(url, headers);
				}
				return true;
			}
		});
		if("POST".equals(method)){
			webView.postUrl(url, postData);	
		}else{
			webView.loadUrl(url);
		}
		
	}
	
	/**
	 * 通过intent交给外部应用处理
	 */
	private boolean launchAppUrl(String url) {
		launchExternalApp(url);
		return true;
	}

	
	 /* 启动外部APP
     */
	private void launchExternalApp(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// The request code is not checked in onActivityResult, so any returned result sets
			// activityResulted.
			startActivityForResult(intent, 987123);
		} catch (ActivityNotFoundException anfe) {//没有可处理该地址的应用
			//非正常退出，需要通知
			launchFailed = true;
			callback(WEB_PAY_APP_ERROR);
			return;
		} catch (Exception e) {
			LogUtils.debug(TAG, "loadAppPay: " + e.toString());
			launchFailed = true;
			// Other launch errors are mapped to a code by the order's pay type, with WEB_PAY_ERROR
			// as the default.
			if(orderBean != null){
				String payType = orderBean.getPayType();
				if(PayTypeChecker.isAppPayType(payType)){
					callback(WEB_PAY_APP_ERROR);
				}else if(PayTypeChecker.isWechatPay(payType)){
					callback(WEB_PAY_WEIXIN_ERROR);
				}else{
					callback(WEB_PAY_ERROR);
				}
			}else{
				callback(WEB_PAY_ERROR);
			}
			
			return;
		}
	}
	 /**
     * 在 onPostResume 之前执行
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activityResulted = true;
	}
	/**
	 * 从外部应用返回且启动未失败时，回调成功并结束
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after onActivityResult, so a return from the launched app is seen here.
		if(activityResulted){
			if(!launchFailed){
				activityResulted = false;
				launchFailed = false;
				if(queryOnResume){
					LogUtils.debug(TAG, "===开始WEB查询结果===");
					callback(WEB_PAY_SUCCESS);
					finish();
				}
			}
		}
	}
	
	
	/**
	 * Notifies the hub singleton and then finishes the activity.
	 */
	public void callback(int paystatus){
		SdkMainPayHub.getInstance().onWebPayCallback(paystatus);
		finish();
	}


	private void loadPlainUrl(String url) {
		if(!TextUtils.isEmpty(url)){//没有支付参数时直接加载url
			WebSettings websettings = webView.getSettings();
			websettings.setJavaScriptEnabled(true);
			websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			websettings.setSupportZoom(true);
			websettings.setBuiltInZoomControls(true);
			// Plain mode keeps every link inside the WebView and never reads result URLs.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(url);
		}else{
			// An empty URL shows a toast and closes the activity.
			ToastUtil.show(this, "网络错误！");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearWebViewResource();
			
	}
	
	/**
	 * 销毁时释放WebView资源
	 */
	public void clearWebViewResource() {
		if (webView != null) {
			// The view is detached from its parent before it is destroyed.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(false);
			webView.setTag(null);
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.removeAllViews();
			webView.destroy();
			// Clearing the field makes repeat calls do nothing.
			webView = null;
		}
	}
	private boolean isAppScheme(String url) {
		if(!url.startsWith("http") && !url.startsWith("https")
			&& !url.startsWith("jsbridge:")){
			return true;
		}else{
			return false;
		}
	}
}
