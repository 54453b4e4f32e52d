package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.sharer.ShareParams;

import org.json.JSONObject;

/**
 * The Weibo share (function code 2071): shares what the intent names (as 2069 reads it) to Weibo
 * from this activity, which gets Weibo's answer as a new intent, and answers the 2069 result JSON.
 */
public class SinaWeiboModule implements ActionDispatcher.ActivityModule {

	private Activity activity;
	private ShareParams sharer;

	@Override
	public void run(ActivityControl control, final Intent data) {
		activity = (Activity) control;
		// Overwrites whatever share_type the caller sent, so ShareParams always picks Weibo here.
		data.putExtra("share_type", "share2_weibo");
		sharer = new ShareParams(activity);
		sharer.setIntent(data);
		((ActivityCallback) control).setActivityControl(new BaseActivityControl(control) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				// Without a Weibo app id nothing is shared and the caller gets errno -1.
				String appid = DisplayUtil.getWeiboAppId(activity);
				if (TextUtils.isEmpty(appid)) {
					finish(-1, "xml中的appid不存在");
					return;
				}
				sharer.share(appid, new BaseSharer.ShareCallback() {
					@Override
					public void onShareResult(int result, String errCode, String errMsg) {
						// Maps the sharer's result to errno: 1 stays 1, 2 becomes -2 (cancel),
						// anything else becomes -1.
						finish(result == 1 ? 1 : result == 2 ? -2 : -1, errMsg);
					}
				});
			}

			@Override
			public void onNewIntentControl(Intent intent) {
				super.onNewIntentControl(intent);
				// Weibo answers this activity with a new intent. It is passed on only while a
				// WeiboSharer exists.
				if (null != WeiboSharer.getInstance()) {
					WeiboSharer.getInstance().handleResult(intent);
				}
			}

			@Override
			public void onBackPressedControl() {
				// Back counts as a cancel, errno -2.
				finish(-2, "cancel");
			}
		});
	}

	/**
	 * Logs and releases before answering. getShareWay still works after release, since it reads
	 * the intent. Example: a cancel sends
	 * {"errno":-2,"share_way":"share2_weibo","errmsg":"cancel"}.
	 */
	private void finish(int errno, String msg) {
		sharer.setResult(errno + "", msg);
		sharer.release();
		// If the JSON fails it is only printed, and the activity still finishes.
		try {
			JSONObject json = new JSONObject();
			json.put("errno", errno);
			json.put("share_way", sharer.getShareWay());
			json.put("errmsg", errno == 1 ? "ok" : errno == -2 ? "cancel" : msg);
			((ActivityCallback) activity).execCallback(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
