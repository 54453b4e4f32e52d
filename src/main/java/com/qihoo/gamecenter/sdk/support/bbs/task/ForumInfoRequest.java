package com.qihoo.gamecenter.sdk.support.bbs.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

/**
 * Asks the forum server which forum page belongs to the game (a web page opened without an
 * address): the answer's content names forum_url and target_url. The callback gets the answer on
 * the main thread.
 */
public class ForumInfoRequest {
	private final Activity activity;

	public ForumInfoRequest(Activity activity, Intent intent) {
		this.activity = activity;
	}

	public void execute(RequestCallback callback) {
		// The forum is picked by the game's app key alone; nothing of the user is sent.
		String url = "http://forum.example/forum/info?appkey=" + DisplayUtil.getAppKey(activity);
		RequestCallback.get(activity, url, callback);
	}
}
