package com.lanbevan.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.download.DownloadManager2;
import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.model.UpdateInfo;
import com.lanbevan.utils.Md5Utils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.UpdateEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UpdateEngineTest {
	private Application app;

	/** Acts as the host: goes on with an update when the server offers one. */
	static class Host implements UpdateCallback {
		UpdateInfo offered;
		Boolean success;
		int errorCode;

		@Override
		public void onResult(boolean isSuccess, int errorCode, UpdateTask task, UpdateInfo info) {
			this.success = isSuccess;
			this.errorCode = errorCode;
		}

		@Override
		public int onQuery(UpdateTask task, Boolean[] cancelResult) {
			// The first query result is the offered UpdateInfo. An empty url means nothing newer
			// exists, and 0 is returned only when there is a url to fetch.
			offered = (UpdateInfo) task.results.get(0);
			return TextUtils.isEmpty(offered.url) ? 2 : 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		UpdateEngine.getInstance().init(app);
	}

	@Test
	public void noUpdateWhenTheServerHasNoNewerVersion() throws Exception {
		final Host host = run("com.example.current");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.offered != null;
			}
		});
		assertEquals("com.example.current", host.offered.packageName);
		assertTrue(TextUtils.isEmpty(host.offered.url));
		// Nothing was offered, so onResult is never called and no installer is started.
		assertNull(host.success);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		UpdateEndpoints.publish("com.example.game", 7);
		final Host host = run("com.example.game");
		Intent install = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
		assertEquals(7, host.offered.versionCode);
		// Downloads are keyed by getDownloadKey(). Status 200 and a matching md5 mean the file is
		// complete.
		DownloadInfo download = DownloadManager2.getInstance().getDownloadInfo(host.offered.getDownloadKey());
		assertEquals(200, download.status);
		assertEquals(host.offered.md5, Md5Utils.fileMd5(download.filePath));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + download.filePath, install.getDataString());
	}

	@Test
	public void downloadWithTheWrongMd5IsDroppedAndNotInstalled() throws Exception {
		UpdateInfo info = new UpdateInfo();
		info.packageName = "com.example.broken";
		info.versionCode = 2;
		info.url = "https://update-download.example/apk?package=com.example.broken&version_code=2";
		info.md5 = "00000000000000000000000000000000";
		// handleUpdate() starts the download directly, with no query and no Host.
		UpdateEngine.getInstance().handleUpdate(info);
		final DownloadInfo download = DownloadManager2.getInstance().getDownloadInfo(info.getDownloadKey());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return download.future.isDone();
			}
		});
		// The future completing doesn't run the main-thread handling, so the looper is idled once
		// more.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(200 == download.status);
		// A failed check leaves no filePath and removes the saved file.
		assertNull(download.filePath);
		assertFalse(new File(download.savePath).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedQueryEndsInOnResultFalse() throws Exception {
		// An empty package name makes the query fail with errorCode 1, before anything is offered.
		final Host host = run("");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.success != null;
			}
		});
		assertFalse(host.success);
		assertEquals(1, host.errorCode);
		assertNull(host.offered);
	}

	private static Host run(String pkg) {
		Host host = new Host();
		UpdateEngine engine = UpdateEngine.getInstance();
		engine.runTask(RuntimeEnvironment.getApplication(), engine.addTask(pkg, host));
		return host;
	}

	/** Runs the main looper until the value is there (neither null nor false). */
	static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
