package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenUtil {
	/** Turns the SDK's screen to the game's orientation (the "screen_orientation" extra: true = landscape). */
	public static void setOrientation(boolean landscape, Activity activity) {
		if (activity != null) {
			// Fixed landscape or portrait, not sensor-based, so the screen does not turn with the
			// device.
			activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
