package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat or the timeline. The tag is the WeChat app id; WeChat's answer comes
 * back through the game's WXEntryActivity (WeixinResultDispatcher, SupportDispatcher) to
 * handleResult.
 */
public class WeixinSharer extends BaseSharer {

	/**
	 * One sharer per process. create hands back this instance until release clears it, so a later
	 * create's context, tag and callback are dropped while it lives.
	 */
	private static WeixinSharer instance = null;

	private IWXAPI api;
	private boolean timeline;

	/**
	 * When an instance exists its context, tag and callback stay as they are. Only setTimeline
	 * changes per share.
	 */
	public static WeixinSharer create(Context context, String tag, ShareCallback callback) {
		if (instance == null) {
			instance = new WeixinSharer(context, tag, callback);
		}
		return instance;
	}

	private WeixinSharer(Context context, String tag, ShareCallback callback) {
		super(context, tag, callback);
	}

	public static WeixinSharer getInstance() {
		return instance;
	}

	public void setTimeline(boolean timeline) {
		this.timeline = timeline;
	}

	/**
	 * Needs init to have run, since api is set there. WeChat's answer is passed on with this
	 * sharer as the handler.
	 */
	public void handleResult(Intent data) {
		api.handleIntent(data, this);
	}

	@Override
	public void init() {
		api = WXAPIFactory.createWXAPI(context, tag, true);
		api.registerApp(tag);
	}

	@Override
	public void release() {
		instance = null;
	}

	@Override
	public void shareWebPage(final String actionUrl, final String title, final String msg, String iconUrl, boolean isProcessImage) {
		// Uses api, so init must come first. When WeChat is missing, the caller hears result 3 and
		// no image is loaded.
		if (!checkInstalled()) {
			return;
		}
		// Only the icon is loaded for a web page; the image path stays empty.
		imageLoader.setPaths(iconUrl, "").setCallback(new ShareImageLoader.ShareImageCallback() {
			@Override
			public void onImagesReady(Bitmap iconBmp, Bitmap imgBmp, String iconPath, String imgPath) {
				WXWebpageObject page = new WXWebpageObject();
				page.webpageUrl = actionUrl;
				WXMediaMessage message = new WXMediaMessage(page);
				message.title = title;
				message.description = msg;
				message.setThumbImage(iconBmp);
				send(message);
			}
		}).loadImagesAsync();
	}

	@Override
	public void shareImage(String url, boolean isProcessImage) {
		if (!checkInstalled()) {
			return;
		}
		imageLoader.setPaths("", url).setCallback(new ShareImageLoader.ShareImageCallback() {
			@Override
			public void onImagesReady(Bitmap iconBmp, Bitmap imgBmp, String iconPath, String imgPath) {
				// The image is the whole message, so without it nothing is sent and the share
				// fails with result 3.
				if (imgBmp == null) {
					fail("获取图片失败");
					return;
				}
				send(new WXMediaMessage(new WXImageObject(imgBmp)));
			}
		}).loadImagesAsync();
	}

	private boolean checkInstalled() {
		if (api.isWXAppInstalled()) {
			return true;
		}
		fail("未安装微信");
		return false;
	}

	private void send(WXMediaMessage message) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A true return only means the request went out. The share's outcome comes later through
		// handleResult.
		if (!api.sendReq(req)) {
			fail("发送失败");
		}
	}

	/**
	 * Every local failure reports result 3 with code "-1". Nothing is reported without a callback.
	 */
	private void fail(String msg) {
		if (callback != null) {
			callback.onShareResult(3, "-1", msg);
		}
	}
}
