// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.support.utils;

public class SupportUtils {
	public static void setScreenOrientation(boolean landscape, android.app.Activity activity) {
	}
}
