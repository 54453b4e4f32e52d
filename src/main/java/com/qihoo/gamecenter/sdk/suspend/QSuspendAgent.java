// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

public class QSuspendAgent {
	public static void init(Activity activity) {
	}
}
