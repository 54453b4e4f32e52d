package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BulletinEndpoints;
import standin.StandInServer;

/** A logged-in user's own bulletin (IndividualBulletinManager.checkAndShow), against the stand-in bulletin server. */
@RunWith(RobolectricTestRunner.class)
public class IndividualBulletinManagerTest {

	@After
	public void tearDown() {
		// The manager is a singleton, so its bulletin, the login and the published bulletins are
		// reset to keep tests apart.
		IndividualBulletinManager.getInstance().closeBulletin();
		AccountInfo.clear();
		BulletinEndpoints.withdrawAll();
	}

	private static ArrayList<View> find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Waits for the background tasks queued so far and those they queue. */
	private static void drainTasks() throws Exception {
		// The executor is serial, so a marker task finishing means all earlier tasks have
		// finished. A second round covers the tasks those queued.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(20, TimeUnit.SECONDS));
		}
		// Then run what the finished tasks posted to the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTextBulletinShownItsShowtimesIsNotShownAgain() throws Exception {
		StandInServer.start();
		// A showtimes of 1 lets the bulletin be shown once.
		BulletinEndpoints.publishActivity(new JSONObject().put("qids", true).put("type", "normal").put("id", 9)
				.put("showtimes", 1).put("title", "Weekend event").put("description", "Double rewards").put("direct_url", ""));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AccountInfo.saveLogin(game, "2001", "player_i", "Q=q1", "T=t1", "normal");
		IndividualBulletinManager.getInstance().setActivity(game);

		IndividualBulletinManager.getInstance().checkAndShow();
		drainTasks();
		assertEquals(1, find(game, "Weekend event").size());
		assertEquals(1, find(game, "Double rewards").size());
		// Dismissing it closes the bulletin.
		find(game, "知道了").get(0).performClick();
		assertEquals(0, find(game, "Weekend event").size());

		// This check finds the bulletin already shown its one time, so nothing appears.
		IndividualBulletinManager.getInstance().checkAndShow();
		drainTasks();
		assertEquals(0, find(game, "Weekend event").size());
	}
}
