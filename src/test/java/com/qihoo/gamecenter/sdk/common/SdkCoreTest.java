package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

	@Test
	public void setActivityBeforeInitInApplicationEndsTheGameFiveSecondsAfterTheNotice() {
		SdkCore.init(Robolectric.buildActivity(Activity.class).create().get(), false);
		SdkCore.reportFatalError("call initInApplication first");
		mainLooper.idle();
		// The toast is the message followed by a fixed notice that the game is about to exit.
		assertEquals("call initInApplication first（接入360SDK错误，游戏即将退出）", ShadowToast.getTextOfLatestToast());

		// Nothing is thrown during the first 4 s, and the fifth second ends the game with a
		// RuntimeException that carries the same text.
		mainLooper.idleFor(4, TimeUnit.SECONDS);
		RuntimeException end = assertThrows(RuntimeException.class, () -> mainLooper.idleFor(1, TimeUnit.SECONDS));
		assertEquals("call initInApplication first（接入360SDK错误，游戏即将退出）", end.getMessage());
	}

	@Test
	public void setActivityOffTheUiThreadIsFatalOnItOnlyANoOp() throws Exception {
		SdkCore.init(Robolectric.buildActivity(Activity.class).create().get(), false);
		// Called on the main thread, the check does nothing: six seconds pass with no toast and
		// nothing thrown.
		SdkCore.reportFatalIfMismatch("not on the UI thread");
		mainLooper.idleFor(6, TimeUnit.SECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());

		// Called from another thread, it posts the notice to the main looper and ends the game 5 s
		// later.
		Thread worker = new Thread(() -> SdkCore.reportFatalIfMismatch("not on the UI thread"));
		worker.start();
		worker.join();
		mainLooper.idle();
		assertEquals("not on the UI thread（接入360SDK错误，游戏即将退出）", ShadowToast.getTextOfLatestToast());
		assertThrows(RuntimeException.class, () -> mainLooper.idleFor(5, TimeUnit.SECONDS));
	}
}
