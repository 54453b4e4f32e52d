package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.suspend.common.EventReporter;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.menu.model.MenuData;

/**
 * What the float menu's items open, by key: the personal centre (2081), the settings (2087), the
 * forum, or the item's page (2049), each in the SDK's container activity.
 */
public class FloatWindow implements FloatingIconListener {
	private final Context context;

	public FloatWindow(Context context) {
		this.context = context;
	}

	public void onMenuClick(FloatingIconListener.MenuItem menuItem) {
		// Items whose data is not a MenuData are ignored and not reported.
		if (!(menuItem.data instanceof MenuData)) {
			return;
		}
		MenuData data = (MenuData) menuItem.data;
		// Reported before the dispatch, so a click counts even when its page fails to open.
		EventReporter.report("360FloatSdk_click_" + data.getKey(), context.getPackageName(), context);
		if ("float_personal".equals(data.getKey())) {
			open(2081);
		} else if ("float_setting".equals(data.getKey())) {
			open(2087);
		} else {
			String url = data.getUrl();
			// Only the forum falls back to the configured forum URL; other keys with no URL are
			// launched with what they have.
			if (TextUtils.isEmpty(url) && "float_bbs".equals(data.getKey())) {
				url = PageUrlProvider.getBbsUrl(context);
			}
			BbsLauncher.launch(context, new Intent(), url, data.getKey());
		}
	}

	private void open(int functionCode) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		intent.putExtra("function_code", functionCode);
		// True in landscape. PersonalCenterModule and SettingModule read this extra and default to
		// portrait when it is missing.
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// Android requires a new task when an activity is started from a non-Activity context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void onAction(int action) {
		FloatLogger.log("FloatWindow", "action " + action);
	}
}
