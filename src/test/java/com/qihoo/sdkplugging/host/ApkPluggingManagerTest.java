package com.qihoo.sdkplugging.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.antiaddiction.http.OkHttpClientHolder;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.session.SessionManager;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.store.PluginConfStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PluginConfigEndpoints;
import standin.StandInServer;

/** The plug-in host's start with no plug-in on the device, as Matrix.setActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class ApkPluggingManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ApkPluggingManager manager = ApkPluggingManager.getInstance();
	private Activity activity;

	/** The host's command handler (PluggingHostProxy's place): records the commands it gets. */
	private final ArrayList<Integer> hostCommands = new ArrayList<>();
	private final PluggingCommandCallback host = new PluggingCommandCallback() {
		public Object doPluggingCommand(Integer dst, Integer src, Integer command, Object param) {
			hostCommands.add(command);
			// Only 20017 gets an answer. Every command is recorded so tests can check exactly
			// which ones reached the host.
			return command == 20017 ? "qid-of-the-host" : null;
		}
	};

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		Bundle meta = new Bundle();
		meta.putInt("QHOPENSDK_APPID", 203765);
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		// The game's app id and key go into this package's manifest meta-data before the manager
		// starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		EventReporter.initBizCallback(app, null);
		OkHttpClientHolder.initCacheDir();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		PluginConfigEndpoints.setDown(false);
		// The manager is a shared singleton. Without uninit the next start is refused, as the
		// first test checks.
		manager.uninitPlugging();
		// Clears the reporter callback set in setUp so it does not leak into other tests.
		EventReporter.initBizCallback(null, null);
	}

	/** Starts the manager and waits for onLoadFinish; returns the init data onLoadInitData got. */
	private String start() throws Exception {
		// The sentinel tells "onLoadInitData never called" apart from "called with null", which
		// the default-config case expects.
		final String[] initData = {"not handed on"};
		final boolean[] finished = new boolean[1];
		assertTrue(manager.initApkPluggingManager(activity, host, new ApkPluggingManager.LoadPluggingCallBack() {
			public void onLoadInitData(String data) {
				initData[0] = data;
			}

			public void onLoadFinish() {
				finished[0] = true;
			}
		}));
		// Up to 1000 rounds of idle plus 10 ms, about 10 seconds.
		for (int i = 0; i < 1000 && !finished[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("onLoadFinish was not called", finished[0]);
		return initData[0];
	}

	@Test
	public void withoutPluginTheStartEndsWithTheServersInitDataAndNoWorkingPlugin() throws Exception {
		String initData = start();

		assertEquals(0, new JSONObject(initData).getJSONArray("plugin").length());
		assertEquals(initData, manager.getInitJsonString());
		assertEquals(initData, PluginConfStore.getLocalConfStr(app));
		assertFalse(manager.isPluginCanWork());
		// Error code 3 is what a start with no plug-in leaves.
		assertEquals(3, manager.mPluginInfo.mPluginInitErrCode);
		assertEquals(0, manager.getMainPluginV());
		assertTrue(ApkPluggingManager.getInitErrorInfo().contains("(ID:1)"));
		// HTTP requests use the host's account, so no session is created here.
		assertNull("HTTP requests use the host's account", SessionManager.getInstance().session);
		assertFalse("a second start without uninit is refused", manager.initApkPluggingManager(activity, host, null));
	}

	@Test
	public void withTheServerDownTheStoredConfigIsUsedElseTheDefault() throws Exception {
		String stored = start();
		manager.uninitPlugging();
		PluginConfigEndpoints.setDown(true);

		// With the server down, the config stored by the first start is handed on unchanged.
		assertEquals(stored, start());
		assertFalse(manager.isPluginCanWork());
		manager.uninitPlugging();

		// With the store cleared and the server down, only the default config is left.
		app.getSharedPreferences(PluginConfStore.FILE, 0).edit().clear().commit();
		assertNull("the default config has no init data", start());
		assertEquals(3, manager.mPluginInfo.mPluginInitErrCode);
		assertFalse(manager.isDoLoginWithPlugin());
		assertFalse(manager.isDoPayWithPlugin());
	}

	@Test
	public void commandsToTheMissingPluginFallBackToTheHost() throws Exception {
		start();
		hostCommands.clear();

		// A plug-in command (14 from 31 to 1) is dropped and never reaches the host. Only the
		// account query 20017 is relayed, as the host command list then shows.
		assertNull("plug-in command dropped", manager.doPluggingCommand(1, 31, 14, null));
		assertEquals("account command relayed to the host", "qid-of-the-host", manager.getQid());
		Bundle page = new Bundle();
		page.putInt(PluggingCommandDef.ACTIVITY_OPEN_PLUGGING_ID, 1);
		page.putInt(PluggingCommandDef.ACTIVITY_OPEN_VIEW_TYPE_ID, 2);
		assertNull("no plug-in page is opened", manager.doPluggingCommand(31, 1, 20000, page));
		assertEquals(Arrays.asList(20017), hostCommands);

		Intent intent = new Intent(app, HostProxyActivity.class).putExtras(page);
		HostProxyActivity proxyActivity = Robolectric.buildActivity(HostProxyActivity.class, intent).setup().get();
		// Opened with the same extras, the proxy activity finishes itself since no plug-in serves
		// it.
		assertTrue("the proxy page closes without its plug-in", proxyActivity.isFinishing());
	}
}
