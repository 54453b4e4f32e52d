package com.qihoo.gamecenter.sdk.suspend.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.suspend.data.BbsLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The settings (2087) on a host activity, as the container runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingModuleTest {

	/**
	 * Each call builds a new host, so a second open() reads the stored setting instead of reusing
	 * the same view.
	 */
	static SettingView open() {
		LoginHost.nextModule = new SettingModule();
		LoginHost host = Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", 2087)).setup().get();
		// The SettingView is the first child of the activity's content frame.
		return (SettingView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void autoLoginTurnedOffStaysOff() {
		SettingView settings = open();
		View autoLogin = ReflectionHelpers.getField(settings, "loginCheckbox");
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(autoLogin, "isChecked"));
		autoLogin.performClick();
		assertFalse(BbsLauncher.isAutoLoginEnabled(settings.getContext()));
		// A freshly opened page must read the stored off state back rather than default to
		// checked.
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(ReflectionHelpers.getField(open(), "loginCheckbox"), "isChecked"));
	}
}
