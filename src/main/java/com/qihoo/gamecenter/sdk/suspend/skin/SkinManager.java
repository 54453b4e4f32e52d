package com.qihoo.gamecenter.sdk.suspend.skin;

import android.content.Context;

/** The personal centre's skin picture, one file for each orientation, remembered in the preferences. */
public class SkinManager {
	private static String key(boolean landscape) {
		// The same names as the server's fields: skin_h is landscape, skin_v is portrait.
		return landscape ? "skin_h" : "skin_v";
	}

	public static String getSkinPath(Context context, boolean landscape) {
		// Returns "" when no skin has been saved for that orientation.
		return context.getSharedPreferences("qh_personal_skin", Context.MODE_PRIVATE).getString(key(landscape), "");
	}

	public static void applySkin(Context context, String path, boolean landscape) {
		// apply writes to disk later, but a read right after already sees the new path.
		context.getSharedPreferences("qh_personal_skin", Context.MODE_PRIVATE).edit().putString(key(landscape), path).apply();
	}
}
