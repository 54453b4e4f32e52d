package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.pushsdk.cx.PushClientAgent;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Push: a pass-through message from the push client becomes a notification; its click does what the message asks. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkWorkerTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PushSdkWorker.initPushWorker(app);
	}

	/** The push client receives a message; Android starts the service it names; the notifications shown. */
	private List<Notification> push(String content) {
		// The push client only starts the service it names. Robolectric records that start without
		// running it, so the test builds the service from the recorded intent.
		assertTrue(PushClientAgent.getInstance().deliver("m1", content));
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(QPushHandleService.class, started).create().startCommand(0, 1);
		return notifications();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Intent click(Notification notification) throws Exception {
		// The activity start is recorded only after the main looper runs the pending intent.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void messageShownAndItsClickOpensThePage() throws Exception {
		List<Notification> shown = push("{\"title\":\"Gift\",\"text\":\"Today only\",\"action\":2,\"url\":\"http://games.example/gift\",\"id\":\"7\"}");
		assertEquals(1, shown.size());
		assertEquals("Gift", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

		Intent page = click(shown.get(0));
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
		// Action 2 opens the container as 2049 with the message's url and id as extras.
		assertEquals(2049, page.getIntExtra("function_code", 0));
		assertEquals("http://games.example/gift", page.getStringExtra("page_url"));
		assertEquals("7", page.getStringExtra("pushid"));
	}

	@Test
	public void soundFetchedBeforeTheMessageIsShown() throws Exception {
		StandInServer.start();
		List<Notification> shown = push("{\"title\":\"Gift\",\"sound\":\"http://download.example/file?size=300\"}");
		// The sound is fetched first and the notification appears only after it, so poll up to
		// about 5 seconds.
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			shown = notifications();
		}
		// The notification's sound points at the downloaded local copy, 300 bytes long.
		assertEquals(300, new File(shown.get(0).sound.getPath()).length());
	}

	@Test
	public void badBodyShowsNothing() {
		// A body that is not JSON is dropped without a notification.
		assertEquals(0, push("not json").size());
	}

	/** Open an installed app that has no launcher page and no page named: nothing to start. */
	@Test
	public void appWithoutLaunchPageStartsNothing() throws Exception {
		List<Notification> shown = push("{\"title\":\"Play\",\"action\":1,\"pname\":\"" + app.getPackageName() + "\"}");
		// Null means the click started no activity.
		assertNull(click(shown.get(0)));
	}
}
