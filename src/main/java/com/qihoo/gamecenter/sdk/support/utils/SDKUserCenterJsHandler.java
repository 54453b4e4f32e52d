/*
 * JavaScript bridge for a WebView page that lets the page launch, install or open game tasks in
 * other apps, copy text, and ask about install status. Each bridge method parses a JSON string,
 * and the app actions are posted to the WebView's UI thread. When the game-union app is needed,
 * checkDownloadGameunion picks an installed package (the Qiku one first when logged in through
 * Qiku), or starts a download and returns null. notifyAppinfoCallback answers the page by calling
 * window.updateStatus through callJSUpdateStatus.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.qiku.QikuManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;

import org.json.JSONObject;

public class SDKUserCenterJsHandler {
	
	private static final String TAG = "SDKUserCenterJsHandler";
	
	/**
	 * Every method reads its Context from this WebView, so it must stay attached while the page
	 * can call in.
	 */
	private WebView mWebView;
	
	public SDKUserCenterJsHandler(WebView webview){
		mWebView = webview;
	}
	
	/**
	 * Expects JSON with a required "type" and optional "pname", "mgame_down_url" and
	 * "no_support_tip". A missing type throws, which the catch below swallows.
	 */
	@JavascriptInterface
	public void doTaskCallback(String message){
		SupportLog.info(TAG, "dotaskCallback: ", message);
		if(null == mWebView){
			return;
		}
		if(TextUtils.isEmpty(message)){
			return;
		}
		try{
			JSONObject jsonMessage = new JSONObject(message);
			final String type = jsonMessage.getString("type");
                          final String pname = jsonMessage.optString("pname", "");
                          final String downurl = jsonMessage.optString("mgame_down_url", "");
                          final String tip = jsonMessage.optString("no_support_tip", "");

			// Bridge calls do not arrive on the UI thread, so the launch and install work is
			// posted to the WebView's handler.
			mWebView.getHandler().post(new Runnable(){

				@Override
				public void run() {
					// These task types need a supported game-union app. An empty result means a
					// download was started or the unsupported tip was shown, so nothing else
					// happens.
					if("signin".equals(type) || "download_app".equals(type) || "update_app".equals(type) 
								|| "open_app".equals(type)) {
						String mgamepkgname = checkDownloadGameunion(mWebView.getContext(), downurl, tip);
						if(TextUtils.isEmpty(mgamepkgname)){
							return;
						}
						
						// Signin just opens the game-union app. Other types open the game's detail
						// page inside it when pname is given, and otherwise just open the app.
						if("signin".equals(type)){
							doOpenGameunion(mgamepkgname);
						}else{
							if(!TextUtils.isEmpty(pname)){
								doGameTaskInGameunion(mgamepkgname, pname);
							}else{
								doOpenGameunion(mgamepkgname);
							}
						}
					} else if("loginapp_first".equals(type) || "loginapp_accum".equals(type)
							|| "payapp_first".equals(type) || "payapp_accum".equals(type)) {
						
						// These task types act on the game itself rather than the game-union app.
						if(TextUtils.isEmpty(pname)){
							return;
						}
                                                  // A task for this same host app is ignored.
                                                  if(pname.equals(mWebView.getContext().getPackageName())){
							return;
						}
						
						// Launches the game if it is installed. Otherwise it tries the app store,
						// and with no store available it opens mgame_down_url in the browser.
						boolean isInstalledInGameunion = SupportUtils.isPackageInstalled(mWebView.getContext(), pname);
						if(isInstalledInGameunion){
							SupportUtils.launchApp(mWebView.getContext(), pname);
						}else{
							if (AppInstallHelper.tryInstallFromAppStore(mWebView.getContext(), pname, true)) {
							} else if (AppInstallHelper.isAppStoreInstalled(mWebView.getContext())) {
                                       			AppInstallHelper.tryInstallFromAppStore(mWebView.getContext(), pname, true);
						} else {
                                                                        AppInstallHelper.openInBrowser(mWebView.getContext(), downurl);
							}
						}
					}
				}
				
			});
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Handles a page request to launch or install the package in "apkid", with the same
	 * store-then-browser fallback for "mgame_down_url".
	 */
	@JavascriptInterface
      public void downloadForGameUnion(String message){
		SupportLog.info(TAG, "downloadForGameUnion: ", message);
		if(null == mWebView){
			return;
		}
		if(TextUtils.isEmpty(message)){
			return;
		}
		try{
			JSONObject jsonMessage = new JSONObject(message);
			final String apkid = jsonMessage.optString("apkid", "");
                          final String downurl = jsonMessage.optString("mgame_down_url", "");
			mWebView.getHandler().post(new Runnable(){

				@Override
				public void run() {
						boolean isInstalledInGameunion = SupportUtils.isPackageInstalled(mWebView.getContext(), apkid);
						if(isInstalledInGameunion){
                                                                        SupportUtils.launchApp(mWebView.getContext(), apkid);
						}else{
							if (AppInstallHelper.tryInstallFromAppStore(mWebView.getContext(), apkid, true)) {
							} else if (AppInstallHelper.isAppStoreInstalled(mWebView.getContext())) {
							     AppInstallHelper.tryInstallFromAppStore(mWebView.getContext(), apkid, true);
                                                                       } else {
						          AppInstallHelper.openInBrowser(mWebView.getContext(), downurl);
							}
						}
				}
				
			});
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

       /**
        * Copies the page's text and shows a toast telling the user whether the copy worked.
        */
       @JavascriptInterface
       public void setClipBoard(String s){
               boolean res = ClipboardHelper.copy(mWebView.getContext(), s);
               if(res){
                       ToastUtil.show(mWebView.getContext(), "复制成功！");
               }else{
                       ToastUtil.show(mWebView.getContext(), "复制失败！");
               }
       }

       /**
        * Reports back to the page only for a non-empty apkid: "current" for this host app,
        * "installed" for another installed package. An uninstalled package gets no reply.
        */
       @JavascriptInterface
       public void notifyAppinfoCallback(String message){
		SupportLog.info(TAG, "notifyAppinfoCallback: ", message);
		if(null == mWebView){
			return;
		}
		if(TextUtils.isEmpty(message)){
			return;
		}
		try{
			JSONObject jsonMessage = new JSONObject(message);
			final String apkid = jsonMessage.optString("apkid", "");
                          if(TextUtils.isEmpty(apkid)){
                               return ;
                          }
                          if(apkid.equals(mWebView.getContext().getPackageName())){
                                 callJSUpdateStatus("current");
                          }else {
                                 final boolean installed = SupportUtils.isPackageInstalled(mWebView.getContext(), apkid);
                                 if(!installed){
                                        return;
                                    }
                                 callJSUpdateStatus("installed");
                         }
		}catch(Throwable t){
			t.printStackTrace();
		}
    }

       /**
        * Posted to the WebView because loadUrl must run on its UI thread, and bridge calls come in
        * on another thread.
        */
       private void callJSUpdateStatus(final String status){
	       SupportLog.info(TAG, "callJSUpdateStatus: ", status);
		if(null == mWebView){
			return;
		}
	           mWebView.post(new Runnable(){
			@Override
			public void run() {
			         // Example: "installed" becomes
			         // javascript:try{window.updateStatus("installed")}catch(e){}, so a page
			         // without updateStatus does not raise an error.
			         String jsContext = "window.updateStatus(\"" + status + "\")";
			         String notifyUrl = "javascript:try{" + jsContext + "}catch(e){}";
			         SupportLog.info(TAG, "notify url: ", notifyUrl);
			         try{
				       mWebView.loadUrl(notifyUrl);
			         }catch(Throwable t){
					t.printStackTrace();
					SupportLog.error(TAG, "notify load url error: ", t);
			         }
			}
		});
	}

	
	
	private void doOpenGameunion(String pkgname){
		try{
                      SupportUtils.launchApp(mWebView.getContext(), pkgname);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void doGameTaskInGameunion(String pkgname, String apkid){
		try{
			// Starts the game detail screen by explicit component inside the given package. The
			// extras carry apkid, and addLoginState adds the login details to the intent.
			Intent i = new Intent(pkgname + ".gamedetailactivity.open");
			i.setComponent(new ComponentName(pkgname, pkgname + ".activity.detailtab.detailmainactivity.GameDetailMianActivity"));
			// NEW_TASK lets startActivity work when the WebView's context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("soft_id", "");
			i.putExtra("apkid", apkid);
			i.putExtra("run_down", 1);
                          SupportUtils.addLoginState(mWebView.getContext(), i, pkgname);
			mWebView.getContext().startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean downloadGameUnionInAppStore(Context ctx){
		if (AppInstallHelper.isAppStoreInstalled(ctx)) {
				AppInstallHelper.tryInstallFromAppStore(ctx, (QikuManager.getInstance().isQikuLogin() ? SupportUtils.getQikuPackage() : SupportUtils.getGameUnionPackage()), true);
			return true;
		}
		return false;
	}
	private boolean downloadGameUnionInBrowser(Context ctx, String downloadUrl){
		if (AppInstallHelper.isBrowserAvailable(ctx, downloadUrl)) {
			return AppInstallHelper.openInBrowser(ctx, downloadUrl);
		}
		
		return false;
	}
	
	/**
	 * Returns the package name to use, or null. A null result means either no game-union app is
	 * installed (a download is started instead) or the installed one is too old (the tip is
	 * shown).
	 */
	private String checkDownloadGameunion(Context ctx, String downloadUrl, String tip){
		String pkgname = null;
		String pkgname_qiku = null;
		String pkgname_gameunion = null;
		
		// The Qiku package is considered only during a Qiku login, and the game-union package is
		// the fallback.
		if(QikuManager.getInstance().isQikuLogin()){
                    pkgname_qiku = SupportUtils.getQikuPackage();
                    if (SupportUtils.isPackageInstalled(ctx, pkgname_qiku)) {
                        pkgname = pkgname_qiku;
                    }
                }
                if(TextUtils.isEmpty(pkgname)){
                      pkgname_gameunion = SupportUtils.getGameUnionPackage();
                      if(SupportUtils.isPackageInstalled(ctx, pkgname_gameunion)){
                             pkgname = pkgname_gameunion;
                           }                         
                     }
		
		// When nothing is installed it asks the app store first and falls back to the browser with
		// downloadUrl.
		if(TextUtils.isEmpty(pkgname)){
				if (!downloadGameUnionInAppStore(mWebView.getContext())) {
					downloadGameUnionInBrowser(mWebView.getContext(), downloadUrl);
				}
		}else{
			// An installed app that fails the version check counts as missing, but no download is
			// offered.
			boolean support = isGameUnionSupportTask(ctx, pkgname);
			if(!support){
				pkgname = null;
				ToastUtil.show(mWebView.getContext(), tip);
			}
		}
		
		SupportLog.info(TAG, "checkDownloadGameunion: ", pkgname);
		return pkgname;
	}
	
	/**
	 * Passes for version codes of 30501 and above, except exactly 40001. For example, 30500 and
	 * 40001 fail, while 30501 and 40002 pass.
	 */
	private boolean isGameUnionSupportTask(Context ctx, String pkgname){
		boolean ret = false;
		int pv = SupportUtils.getPkgVersionCode(ctx, pkgname);
		ret = pv >= 30501 && pv != 40001;
		
		return ret;
	}
}
