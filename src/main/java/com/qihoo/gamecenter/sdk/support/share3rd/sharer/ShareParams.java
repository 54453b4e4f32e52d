package com.qihoo.gamecenter.sdk.support.share3rd.sharer;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * What a share (function code 2069) shares, read from its intent, and the sharer that carries it
 * out: share_type picks the channel, share_method a web page (share_url, share_title, share_desc,
 * share_icon) or an image (share_pic).
 */
public class ShareParams {
	/** Set once the intent is read; the share view's menu may then start a share. */
	public boolean prepared = false;

	private Activity activity;
	private Intent intent;
	private BaseSharer sharer;

	public ShareParams(Activity activity) {
		this.activity = activity;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * Never null: "" when there is no intent or no share_type.
	 */
	public String getShareWay() {
		String way = intent == null ? null : intent.getStringExtra("share_type");
		return way == null ? "" : way;
	}

	/**
	 * An unknown or missing share_type answers result 3 and shares nothing. A null intent gives ""
	 * and ends there, so intent is set past the channel choice.
	 */
	public void share(String appid, BaseSharer.ShareCallback callback) {
		String way = getShareWay();
		if ("share2_clip_board".equals(way)) {
			sharer = CopySharer.create(activity, appid, callback);
		} else if ("share2_wx_friends".equals(way) || "share2_wx_timeline".equals(way)) {
			WeixinSharer weixin = WeixinSharer.create(activity, appid, callback);
			// One WeixinSharer serves chat and timeline, so the scene is set again on every share.
			weixin.setTimeline("share2_wx_timeline".equals(way));
			sharer = weixin;
		} else if ("share2_qq_friends".equals(way) || "share2_qq_qzone".equals(way)) {
			QQSharer qq = QQSharer.create(activity, appid, callback);
			qq.setQzone("share2_qq_qzone".equals(way));
			sharer = qq;
		} else if ("share2_weibo".equals(way)) {
			sharer = WeiboSharer.create(activity, appid, callback);
		} else {
			callback.onShareResult(3, "-1", "不支持的分享方式");
			return;
		}
		// Anything other than share_type_img, including a missing share_method, shares a web page.
		if ("share_type_img".equals(intent.getStringExtra("share_method"))) {
			sharer.shareImage(intent.getStringExtra("share_pic"), true);
		} else {
			sharer.shareWebPage(intent.getStringExtra("share_url"), intent.getStringExtra("share_title"),
					intent.getStringExtra("share_desc"), intent.getStringExtra("share_icon"), true);
		}
	}

	/** The share's outcome, logged with where it came from (share_from, share_id, share_slot). */
	public void setResult(String errno, String msg) {
		// With no intent, the way is "" and the from, id and slot values are null.
		SupportLog.info("ShareParams", "share result: ", getShareWay(), " errno: ", errno, " msg: ", msg,
				" from: ", intent == null ? null : intent.getStringExtra("share_from"),
				" id: ", intent == null ? null : intent.getStringExtra("share_id"),
				" slot: ", intent == null ? null : intent.getStringExtra("share_slot"));
	}

	/**
	 * Drops the sharer after releasing it, so a second call does nothing.
	 */
	public void release() {
		if (sharer != null) {
			sharer.release();
			sharer = null;
		}
	}

	/**
	 * Only the QQ sharer takes its answer here; other channels answer elsewhere.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sharer instanceof QQSharer) {
			((QQSharer) sharer).handleResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Keeps the newest activity for the next share.
	 */
	public void onResume(Activity activity) {
		this.activity = activity;
	}
}
