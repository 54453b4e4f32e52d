package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.BulletinEndpoints;
import standin.StandInServer;

/** The horse lamp the SDK's start asks for (LampHorseManager.init), against the stand-in bulletin server. */
@RunWith(RobolectricTestRunner.class)
public class LampHorseManagerTest {

	@After
	public void tearDown() {
		// The manager is a singleton; it and the published lamps are reset between tests.
		LampHorseManager.getInstance().reset();
		BulletinEndpoints.withdrawAll();
	}

	@Test
	public void aPublishedLampScrollsItsTextOverTheGameAndOpensItsPage() throws Exception {
		StandInServer.start();
		BulletinEndpoints.publishLamp(new JSONObject().put("type", "lamp").put("id", 5).put("showtimes", 2)
				.put("title", "lamp").put("description", "Double rewards all weekend long")
				.put("background", "http://api.service.example/pic?w=40&h=35").put("direct_url", "http://bbs.example/lamp5"));
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnionPlugin.init(game);
		LampHorseManager.getInstance().init(game);
		// infoReady turns true once the lamp info has arrived. Poll up to 200 × 50 ms = 10 s,
		// idling the main looper so posted callbacks run.
		for (int i = 0; i < 200 && !ReflectionHelpers.<Boolean>getField(LampHorseManager.getInstance(), "infoReady"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// no login was asked for: the lamp shows when the wait for one ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// floatUi is the view the lamp window adds over the game.
		View lamp = ReflectionHelpers.getField(HorseLampWindowManager.getInstance(game), "floatUi");
		assertTrue(lamp.isAttachedToWindow());
		ArrayList<View> found = new ArrayList<View>();
		lamp.findViewsWithText(found, "Double rewards all weekend long", View.FIND_VIEWS_WITH_TEXT);
		TextView text = (TextView) found.get(0);
		// A marquee scrolls only while its TextView is focused, hence both checks.
		assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
		assertTrue(text.isFocused());

		// A click opens direct_url as function code 2049 and removes the lamp.
		text.performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(2049, page.getIntExtra("function_code", 0));
		assertEquals("http://bbs.example/lamp5", page.getStringExtra("page_url"));
		// The removal is posted to the main looper, so idle before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!lamp.isAttachedToWindow());
	}
}
