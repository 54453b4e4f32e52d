package com.qihoo.sdkplugging.biz.pluginconf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoginOffReceiverTest {
	@Test
	public void thePluginsLoginOffLogsTheHostsAccountOff() {
		Application app = RuntimeEnvironment.getApplication();
		AccountInfo.saveQid(app, "1001");
		AccountInfo.saveToken("token-1001");
		AccountInfo.setLoggedIn(true);
		PluginLoginOffReceiver.register(app, new PluginLoginOffReceiver());

		// Limited to this package. Idling the looper delivers the broadcast to the receiver.
		app.sendBroadcast(new Intent(PluginLoginOffReceiver.ACTION).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver clears all three: the logged-in flag, the qid and the token.
		assertFalse(AccountInfo.isLoggedIn());
		assertNull(AccountInfo.getQid());
		assertNull(AccountInfo.getAccessToken());
	}
}
