package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.init.GameInitParser;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The SDK's web page (2049, 2057) hosted as the container runs it, and its page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class SupportWebModuleTest {
	private WebView open(Intent intent) {
		LoginHost.nextModule = new SupportWebModule();
		intent.setClass(RuntimeEnvironment.getApplication(), LoginHost.class);
		LoginHost host = Robolectric.buildActivity(LoginHost.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return find(host.getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void kefuPageOfTheInitConfigLoads() {
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "web-game");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
		GameInitParser.parseInitResponse(activity, "{}");
		// as the SDK's start reads the pages after the init config
		PageUrlProvider.init(activity);
		// 2057 as DispatcherPay starts it
		Intent intent = new Intent().putExtra("page_url", PageUrlProvider.getKefuUrl(RuntimeEnvironment.getApplication()));
		WebView page = open(intent);
		assertEquals("http://service.gamecenter.example/index.html?gkey=web-game", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void bridgeSharesAndDownloads() throws Exception {
		StandInServer.start();
		DownloadConfig.init(RuntimeEnvironment.getApplication()); // as SupportModule.init at the SDK start
		WebView page = open(new Intent().putExtra("page_url", "http://bbs.gamecenter.example/forum-1163-1.html"));
		assertEquals("http://bbs.gamecenter.example/forum-1163-1.html", shadowOf(page).getLastLoadedUrl());
		SDKJsHandler bridge = (SDKJsHandler) shadowOf(page).getJavascriptInterface("pageView");

		// as the page calls it: the SDK's share menu
		bridge.shareInSDK640("http://bbs.gamecenter.example/forum-1163-1.html", "Forum", "Forum", "share_default", "", "", "");
		ShadowLooper.idleMainLooper();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2069, share.getIntExtra("function_code", 0));
		assertEquals("http://bbs.gamecenter.example/forum-1163-1.html", share.getStringExtra("share_url"));
		assertEquals("share_default", share.getStringExtra("share_type"));

		bridge.newDownload("http://download.example/file?size=4096", "com.example.othergame", "", "othergame");
		for (int i = 0; i < 100 && !shadowOf(page).getLastLoadedUrl().contains("下载成功"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:downloadStatus("));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("下载成功"));

		// a page it opens carries the access token, so it goes over https
		bridge.openPage("/9/goods/gifts?id=1");
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://relation."));

		// the store's order in whole fen, as the pay screen reads its amount
		bridge.addCouponMallOrder("{\"name\":\"Coupon\",\"amount\":\"4.99\",\"orderNo\":\"mall-1\"}");
		ShadowLooper.idleMainLooper();
		assertEquals("499", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("amount"));

		// with no app store installed, its game section's download page opens in the browser
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		bridge.openQhAppStoreInSDK("", false, 7);
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(opened.getDataString(), opened.getDataString().endsWith("&sid=7"));
	}
}
