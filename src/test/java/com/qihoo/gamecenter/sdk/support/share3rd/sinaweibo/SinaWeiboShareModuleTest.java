package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Weibo share asked by execute (519) runs as the Weibo share screen (2071) with the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboShareModuleTest {
	@Test
	public void runsTheWeiboShareScreenWithTheCallback() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		IDispatcherCallback callback = new IDispatcherCallback() {
			public void onFinished(String data) {
			}
		};
		// execute starts the container rather than sharing itself.
		new SinaWeiboShareModule(game).execute(game, new Intent().putExtra("share_url", "http://game.example/"), callback);

		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(2071, started.getIntExtra("function_code", 0));
		assertEquals("http://game.example/", started.getStringExtra("share_url"));
		// Only the callback's id travels in the intent, so the registry must return the same
		// instance. A missing id reads as 0.
		assertSame(callback, CallbackRegistry.get(started.getLongExtra("callback_id", 0)));
	}
}
