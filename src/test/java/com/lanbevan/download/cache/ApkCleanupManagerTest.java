package com.lanbevan.download.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbevan.download.DownloadConfig;
import com.lanbevan.utils.ContextHolder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkCleanupManagerTest {

	@Test
	public void removesStaleApksOnly() throws Exception {
		ContextHolder.setContext(RuntimeEnvironment.getApplication());
		File dir = new File(DownloadConfig.getInstance().getDownloadDir());
		dir.mkdirs();
		// Both files are in the download directory: the .apk must be removed and the other file
		// kept.
		File apk = new File(dir, "com.example.game_3.apk");
		File other = new File(dir, "notes.txt");
		assertTrue(apk.createNewFile() && other.createNewFile());

		ApkCleanupManager manager = ApkCleanupManager.getInstance();
		manager.startCleanup();
		// Cleanup runs off the test thread. Up to 500 rounds of idling plus 10 ms sleep, about 5
		// s.
		for (int i = 0; i < 500 && !manager.isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(manager.isIdle());
		assertFalse(apk.exists());
		assertTrue(other.exists());
	}
}
