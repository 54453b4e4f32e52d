/*
 * Handles an incoming deep link by first starting this package's main activity. It then checks the
 * link's path against "/opengames", its scheme against SCHEME and its host against
 * DisplayUtil.getAppHost. When all three match, a non-empty "url" query parameter is opened in
 * ContainerActivity as a full-screen page. The package name and the opened URL, null if none, are
 * then reported through StatReporter and the activity finishes. An exception while parsing the
 * link finishes at once without reporting.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.List;

public class QhDeepLinkActivity extends Activity {
	 private final static String TAG="QhDeepLinkActivity";
	 private final static String JGB_DEEPURL = "deepUrl";
	 private final static String JGB_PACKAGE = "deepPkgname";
	 private final static String JGBQdasString = "";
	 private final static String SCHEME = "";
	 private final static String PATH = "/opengames";
	 /**
	  * Sends a stat event whose params are keyed deepPkgname and deepUrl; deepurl is null when no
	  * page was opened.
	  */
	 private void jgbQdas(Context context,String pkgname,String deepurl){
		 HashMap<String,String> params = new HashMap<String,String>();
		 params.put(JGB_PACKAGE, pkgname);
	     params.put(JGB_DEEPURL, deepurl);
	     StatReporter.onEventWithParams(context, JGBQdasString, params);
		 Logger.debug(TAG, "JGBQdasString==pkgname=" + pkgname +",deepurl="+deepurl);
	 }
	 
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView  textView = new TextView(this);
		textView.setText("");
		setContentView(textView);
		String packageName = getPackageName();
		String curl = null;
		// The app launch runs before the link is inspected, so it happens even when the link does
		// not match.
		doStartApp(packageName);
		Intent intent = getIntent();
		try{
		if (intent != null&& intent.getData()!= null) {
			Uri uri = intent.getData();
			String host = uri.getHost();
			String path = uri.getPath();
			String scheme = uri.getScheme();
			String mhostAppName = DisplayUtil.getAppHost(this);
			if (!TextUtils.isEmpty(path)&& path.equals(PATH) && !TextUtils.isEmpty(scheme)&& scheme.equals(SCHEME)
			 	&& !TextUtils.isEmpty(host)&& host.equals(mhostAppName)){
			// Query names come from a set, so the "url" branch runs at most once per link.
			Object nameObject[] =  uri.getQueryParameterNames().toArray();
			for(int i = 0;i < nameObject.length; i++)
			{
				String name =  nameObject[i].toString();
				if (!TextUtils.isEmpty(name)&& name.equals("url")){
				String value = uri.getQueryParameter(name);
				if (!TextUtils.isEmpty(value)){
					curl = value;
											
					openFullScreenWebview(value,this);
						}
							}
						}	
					}
				}			
			}catch(Exception e){
				// Returning here skips the stat report in jgbQdas.
				finish();
				return;										
			}	
		jgbQdas(this,packageName,curl);
		finish();
	}

	/**
	 * Finds this package's MAIN activities and launches the first match by explicit component.
	 * Only NameNotFoundException is caught here.
	 */
	private void doStartApp(String packagename) {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packagename, 0);
			Intent resolveIntent = new Intent("android.intent.action.MAIN",
					null);
			resolveIntent.setPackage(packageInfo.packageName);

		
			final PackageManager manager = this.getPackageManager();

			final List<ResolveInfo> apps = manager.queryIntentActivities(
					resolveIntent, 0);
			final ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				final String name = ri.activityInfo.packageName;
				final String classname = ri.activityInfo.name;
				Logger.debug(TAG, "classname=" + classname);
		        final Intent intent = new Intent("android.intent.action.MAIN");
		        final Intent intent2 = manager.getLaunchIntentForPackage(name);
	            // The launch intent from the package manager is retargeted to the activity picked
	            // above rather than used as-is.
	            intent2.setComponent(new ComponentName(name, classname));
		        intent2.setFlags(0x00020000);
		        startActivity(intent2);                
     
		}
		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
			
		}		
	}

    private void openFullScreenWebview(String url,Activity context) {
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The extras tell ContainerActivity which function to run, that the call comes from the
        // SDK, and whether the current orientation is landscape. page_url becomes "" for a null or
        // empty url.
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("page_url", TextUtils.isEmpty(url) ? "" : url);
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }
	
	}
