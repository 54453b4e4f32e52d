package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.support.module.SupportWebModule;

/** The player's gifts for this game (function code 2074): the gift page in the SDK's web page. */
public class GiftModule extends SupportWebModule {
	@Override
	public void run(ActivityControl control, Intent intent) {
		// A missing or empty page_url gets this game's gift page, keyed by package name. A
		// page_url the caller gave is kept.
		if (TextUtils.isEmpty(intent.getStringExtra("page_url"))) {
			intent.putExtra("page_url", "http://next.games.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname="
					+ ((Activity) control).getPackageName());
		}
		// This comes after the default is set, because the web module reads page_url when it
		// builds its page.
		super.run(control, intent);
	}
}
