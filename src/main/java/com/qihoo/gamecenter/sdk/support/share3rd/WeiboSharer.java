/*
 * Weibo share channel kept as one static instance: init builds and registers a WbShareHandler,
 * shareWebPage sends a text message with title and link, and shareImage downloads the image first
 * and shares it as a bitmap. The Weibo result comes back as an Intent, which must be passed to
 * handleResult so the handler calls the onWbShare methods inherited from BaseSharer.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboSharer extends BaseSharer {

	private static WeiboSharer instance = null;
	
	private WbShareHandler shareHandler;
	
	/**
	 * Later calls return the first instance and ignore their arguments until release clears it.
	 */
	public static WeiboSharer create(Context context, String tag, ShareCallback callback) {
		if (instance == null) {
			instance = new WeiboSharer(context, tag, callback);
		}
		return instance;
	}

	private WeiboSharer(Context context, String tag, ShareCallback callback) {
		super(context, tag, callback);
	}
	
	public static WeiboSharer getInstance() {
		return instance;
	}
	
	/**
	 * Requires an instance whose release has not run, as shareHandler is null afterwards.
	 */
	public void handleResult(Intent data) {
		shareHandler.doResultIntent(data, this);
	}

	@Override
	public void shareWebPage(final String actionUrl, final String title, final String msg, final String iconUrl, boolean isProcessImage) {
		try {
			DebugLog.logMessage("start weibo url share");
			WeiboMultiMessage message = new WeiboMultiMessage();
	        TextObject textObject = new TextObject();
	        textObject.text = msg;
			textObject.title = title;
	        textObject.actionUrl = actionUrl;
	        message.textObject = textObject;
	        shareHandler.shareMessage(message, false);
		} catch (Throwable e) {
			DebugLog.log("jw", "share err:" + Log.getStackTraceString(e));
			if (callback != null) {
				callback.onShareResult(3, "-1", "未知错误");
			}
		}
	}

	@Override
	public void shareImage(String url, boolean isProcessImage) {
		// The try covers only starting the load; onImagesReady runs later on the main thread,
		// outside it.
		try {
			DebugLog.logMessage("start weibo img share");
			// The empty icon path is skipped, so only the image is downloaded and iconBmp is
			// always null.
			imageLoader.setPaths("", url).setCallback(new ShareImageLoader.ShareImageCallback() {
				@Override
				public void onImagesReady(Bitmap iconBmp, Bitmap imgBmp, String iconPath, String imgPath) {
					if (imgBmp == null && callback != null) {
						callback.onShareResult(3, "-1", "获取图片失败");
						return;
					}
					WeiboMultiMessage message = new WeiboMultiMessage();
					ImageObject imgObj = new ImageObject();
					imgObj.setImageObject(imgBmp);
					message.imageObject = imgObj;
					shareHandler.shareMessage(message, false);// 分享图片
				}
			}).loadImagesAsync();
		} catch (Throwable e) {
			if (callback != null) {
				callback.onShareResult(3, "-1", "未知错误");
			}
		}
	}

	@Override
	public void init() {
		// Called from the BaseSharer constructor, so context must already be an Activity;
		// shareHandler has no initializer, which keeps this assignment.
		this.shareHandler = new WbShareHandler((Activity) context);
        this.shareHandler.registerApp();
	}

	@Override
	public void release() {
		this.shareHandler = null;
		this.instance = null;
	}
	
}
