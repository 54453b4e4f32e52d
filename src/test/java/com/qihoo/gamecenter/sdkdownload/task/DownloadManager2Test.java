package com.qihoo.gamecenter.sdkdownload.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;
import com.qihoo.gamecenter.sdkdownload.utils.listener.ProgressListener;
import com.qihoo.gamecenter.sdkdownload.utils.listener.TaskInfo;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.DownloadEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
	private Application app;

	/** Records what the engine tells its listener; a test may hold the first progress call. */
	static class Recorder implements ProgressListener {
		final List<Long> progress = new ArrayList<Long>();
		final CountDownLatch firstProgress = new CountDownLatch(1);
		final CountDownLatch finished = new CountDownLatch(1);
		/**
		 * When set, the first onProgress blocks on this latch for up to 5 seconds. That keeps the
		 * download thread parked so the test can cancel mid-transfer.
		 */
		CountDownLatch hold;
		boolean started;
		Boolean success;

		public boolean onStart(TaskInfo task) {
			started = true;
			return false;
		}

		public int onProgress(TaskInfo task) {
			progress.add(task.currentBytes);
			firstProgress.countDown();
			if (hold != null) {
				try {
					hold.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// the cancel interrupts the download's thread
				}
			}
			// While the hold is set, onProgress is the only place the download thread waits.
			return 0;
		}

		public int onFinish(TaskInfo task, boolean ok) {
			success = ok;
			finished.countDown();
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		DownloadConfig.init(app);
	}

	/**
	 * With a hold set, the download cannot finish until released, so waiting here would just time
	 * out; the caller drives it instead.
	 */
	private DownloadTask download(String url, File target, Recorder recorder) throws Exception {
		DownloadTask task = DownloadManager2.getInstance().createTask(url, target.getPath(), recorder);
		if (recorder.hold == null) {
			assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		}
		return task;
	}

	@Test
	public void downloadsTheFileWithProgressAndShowsItInTheNotification() throws Exception {
		File target = new File(app.getFilesDir(), "dl/game.apk");
		Recorder recorder = new Recorder();
		DownloadTask task = download("https://download.example/file?size=300000", target, recorder);

		assertTrue(recorder.started);
		assertTrue(recorder.success);
		assertEquals(200, task.status);
		assertEquals(300000, task.totalBytes);
		// 300000 bytes must arrive in more than 10 progress calls, each strictly larger than the
		// last, with the final one equal to the total.
		assertTrue(recorder.progress.size() > 10);
		for (int i = 1; i < recorder.progress.size(); i++) {
			assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
		}
		assertEquals(Long.valueOf(300000), recorder.progress.get(recorder.progress.size() - 1));
		assertArrayEquals(DownloadEndpoints.content(300000), Files.readAllBytes(target.toPath()));

		// what the web page's download shows in the notification bar
		ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		DownloadNotifyBar notifyBar = new DownloadNotifyBar("com.example.game", "Game");
		// Fed the finished task, the bar shows 100 percent.
		notifyBar.onProgress(task);
		Notification shown = bar.getAllNotifications().get(0);
		assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
		notifyBar.onFinish(task, true);
		// A successful finish removes the notification.
		assertEquals(0, bar.size());
	}

	@Test
	public void cancelledDownloadStopsAndEndsInItsErrorState() throws Exception {
		File target = new File(app.getFilesDir(), "dl/cancelled.apk");
		Recorder recorder = new Recorder();
		recorder.hold = new CountDownLatch(1);
		DownloadTask task = download("https://download.example/file?size=1000000", target, recorder);
		// Order matters. Wait until the thread sits inside the first progress call, cancel, then
		// release it, so the cancel lands while bytes are still due.
		assertTrue(recorder.firstProgress.await(10, TimeUnit.SECONDS));
		DownloadManager2.getInstance().cancelTask(task);
		recorder.hold.countDown();
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));

		assertFalse(recorder.success);
		// Status 3 marks the cancel. A single progress call shows no further chunk was read after
		// cancelling.
		assertEquals(3, task.status);
		assertNotNull(task.errorMessage);
		assertEquals(1, recorder.progress.size());
		assertTrue(target.length() < 1000000);
	}

	@Test
	public void failedDownloadsReportStatusAndReason() throws Exception {
		Recorder refused = new Recorder();
		DownloadTask task = download("https://download.example/file?size=0", new File(app.getFilesDir(), "dl/bad"), refused);
		assertFalse(refused.success);
		assertEquals(400, task.status);
		assertEquals("HTTP 400", task.errorMessage);
		assertTrue(refused.progress.isEmpty());

		Recorder unreachable = new Recorder();
		task = download("https://nohost.invalid/file", new File(app.getFilesDir(), "dl/none"), unreachable);
		assertFalse(unreachable.success);
		// An unreachable host ends in status 495 with some message.
		assertEquals(495, task.status);
		assertNotNull(task.errorMessage);

		// the notification stays with the reason when a download failed
		ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		new DownloadNotifyBar("com.example.none", "None").onFinish(task, false);
		// Unlike success, a failed finish leaves one notification whose text carries the error
		// message.
		assertEquals(1, bar.size());
		CharSequence text = bar.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(String.valueOf(text).contains(task.errorMessage));
	}
}
