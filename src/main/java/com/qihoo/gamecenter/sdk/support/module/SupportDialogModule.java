// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.module;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;

public class SupportDialogModule implements ActionDispatcher.ActivityModule {
	public void run(ActivityControl activityControl, Intent intent) {
	}
}
