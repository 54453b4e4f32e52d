package com.qihoo.gamecenter.sdk.support.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanbevan.download.DownloadManager2;
import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.updatesdk.widget.UpdateDialogLayout;
import com.qihoo.antiaddiction.http.OkHttpClientHolder;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PluginConfigEndpoints;
import standin.StandInServer;
import standin.UpdateEndpoints;

/** The init config's update switch, as the SDK start hands the plug-in host's config to the parser. */
@RunWith(RobolectricTestRunner.class)
public class GameInitParserTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Bundle meta = new Bundle();
		meta.putInt("QHOPENSDK_APPID", 203765);
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		// The SDK's start reads the app id and key from manifest metadata.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		EventReporter.initBizCallback(app, null);
		// The HTTP client's cache directory is set up before any request.
		OkHttpClientHolder.initCacheDir();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The update server offers version 9 of this package, so the check finds a build to offer.
		UpdateEndpoints.publish(app.getPackageName(), 9);
	}

	@After
	public void tearDown() {
		// The update type and the plug-in host are process-wide. Resetting them keeps the forced
		// update out of the next test.
		PluginConfigEndpoints.setUpdateType(0);
		ApkPluggingManager.getInstance().uninitPlugging();
		EventReporter.initBizCallback(null, null);
	}

	@Test
	public void forcedUpdateShowsADialogThatOnlyUpgrades() throws Exception {
		// Update type 2 is the forced update.
		PluginConfigEndpoints.setUpdateType(2);
		// as MatrixSdk joins them: the parse runs on the plug-in host's worker thread
		assertTrue(ApkPluggingManager.getInstance().initApkPluggingManager(activity, new PluggingCommandCallback() {
			public Object doPluggingCommand(Integer dst, Integer src, Integer command, Object param) {
				return null;
			}
		}, new ApkPluggingManager.LoadPluggingCallBack() {
			public void onLoadInitData(String data) {
				// The parser is given the config the plug-in host loaded, not the data argument.
				GameInitParser.parseInitResponse(activity, ApkPluggingManager.getInstance().getInitJsonString());
			}

			public void onLoadFinish() {
			}
		}));
		// The dialog shows only after background work, so wait for it.
		Dialog dialog = waitForDialog();
		UpdateDialogLayout layout = layoutOf(dialog);

		// A forced dialog cannot be cancelled and hides its put-off and close controls.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, layout.getWifiButton().getVisibility());
		assertEquals(View.GONE, layout.getCloseIcon().getVisibility());
		layout.getUpgradeButtonLayout().performClick();
		// Upgrading keeps the dialog open while the download runs.
		assertTrue(dialog.isShowing());
		// The download is keyed by the url built from the package and version 9.
		DownloadInfo download = DownloadManager2.getInstance().getDownloadInfo(
				"https://update-download.example/apk?package=" + app.getPackageName() + "&version_code=9");
		// Poll up to 500 × 20 ms = 10 s. Then idle the looper so the completion's posts run before
		// status is read.
		for (int i = 0; i < 500 && !download.future.isDone(); i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the new version was downloaded", 200, download.status);
	}

	@Test
	public void optionalUpdateCanBePutOff() throws Exception {
		// Update type 1 is optional. Here the parser is called directly, without the plug-in host.
		GameInitParser.parseInitResponse(activity, "{\"update_type\":1}");
		Dialog dialog = waitForDialog();

		assertTrue(shadowOf(dialog).isCancelable());
		// The wifi button puts the update off and closes the dialog.
		layoutOf(dialog).getWifiButton().performClick();
		assertFalse(dialog.isShowing());
	}

	private static UpdateDialogLayout layoutOf(Dialog dialog) {
		// The dialog's content view holds the update layout as its first child.
		return (UpdateDialogLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Idles the main looper and polls up to 500 × 20 ms = 10 s for a showing dialog. It fails if
	 * none appears.
	 */
	private static Dialog waitForDialog() throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no update dialog");
	}
}
