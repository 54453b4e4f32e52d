package com.qihoo.gamecenter.sdk.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DownloadEndpoints;
import standin.StandInServer;

/**
 * ActivityManagerHandler sits in a proxy before the activity manager: calls pass through
 * unchanged, except view intents for web pages, sent to the browser, and APK links, sent to
 * DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHandlerTest {
	/** The calls of the activity manager's interface that the tests make. */
	public interface Manager {
		int startActivity(Intent intent);

		int getTaskCount();
	}

	/**
	 * Intents that got through to the manager behind the proxy.
	 */
	private final List<Intent> reached = new ArrayList<Intent>();
	private Manager manager;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The download links are fetched from StandInServer, which must run before the test.
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		ActivityHook.hookActivityManager(Robolectric.buildActivity(Activity.class).setup().get());
		Manager system = new Manager() {
			public int startActivity(Intent intent) {
				reached.add(intent);
				return 0;
			}

			// Throws so the test can check the proxy rethrows the manager's own exception rather
			// than a reflection wrapper.
			public int getTaskCount() {
				throw new IllegalStateException("no tasks");
			}
		};
		manager = (Manager) Proxy.newProxyInstance(Manager.class.getClassLoader(), new Class[] { Manager.class },
				new ActivityManagerHandler(system));
	}

	@Test
	public void gamesOwnCallsReachTheActivityManagerUnchanged() {
		// A market: link is neither a web page nor an APK, so it goes through untouched.
		Intent game = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example"));
		assertEquals(0, manager.startActivity(game));
		assertSame(game, reached.get(0));
		try {
			manager.getTaskCount();
		} catch (IllegalStateException e) {
			assertEquals("no tasks", e.getMessage());
			return;
		}
		// Reached only if no exception came out at all.
		throw new AssertionError("the manager's own exception was lost");
	}

	@Test
	public void webPageOpensInTheBrowser() {
		manager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.example/page")));
		assertTrue(reached.isEmpty());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals("https://forum.example/page", browser.getDataString());
		// The browser intent carries furl=true, and that same intent then passes the hook to the
		// manager.
		assertTrue(browser.getBooleanExtra("furl", false));
		// BrowserHelper's own intent passes through the hook
		assertEquals(0, manager.startActivity(browser));
		assertSame(browser, reached.get(0));
	}

	@Test
	public void apkLinkIsDownloadedAndInstalled() throws Exception {
		// size=5000 must match DownloadEndpoints.content(5000) in the last check; the .apk name
		// sends the link to the download service.
		String url = "https://download.example/file?size=5000&name=game.apk";
		manager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		assertTrue(reached.isEmpty());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(url, start.getStringExtra("download_url"));

		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Intent installer = null;
		// The download runs off the main thread: up to 100 rounds of 100 ms sleep plus 2 s of
		// looper time, about 10 s real time at most.
		for (int i = 0; i < 100 && null == installer; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			installer = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data path is the downloaded file, byte for byte what the server sent.
		assertArrayEquals(DownloadEndpoints.content(5000), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}
}
