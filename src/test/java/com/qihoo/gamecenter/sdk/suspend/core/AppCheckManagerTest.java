package com.qihoo.gamecenter.sdk.suspend.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The float window on the game's activity, from init and a login, with the stand-in's float info and menu. */
@RunWith(RobolectricTestRunner.class)
public class AppCheckManagerTest {

	/**
	 * Each round advances the main looper 50 ms and sleeps 20 ms for other threads: at most 400
	 * rounds, or 20 s of looper time. It returns the last check, so callers assert on it.
	 */
	public static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return done.call();
	}

	/**
	 * A single event at the current uptime, with meta state 0.
	 */
	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Parent before children, in child order, so the menu's text list has a fixed order.
	 */
	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	@Test
	public void showsTheIconAfterALoginWhichDocksAndOpensTheMenuToThePersonalCentre() throws Exception {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final AppCheckManager manager = AppCheckManager.getInstance();
		manager.init(game.getApplicationContext(), game);
		assertTrue(await(() -> ReflectionHelpers.getField(manager, "floatWindow") != null));
		// The token is saved before the login broadcast below.
		AccountInfo.saveToken("t-1");
		// setPackage confines the broadcast to this app.
		game.sendBroadcast(new Intent(PersonalManager.ACTION_LOGIN).setPackage(game.getPackageName())
				.putExtra("login_success", true).putExtra("packagename", game.getPackageName()));
		final FloatingIconManager icon = FloatingIconManager.getInstance(game);
		assertTrue(await(() -> {
			View layout = ReflectionHelpers.getField(icon, "floatLayout");
			return layout != null && layout.isAttachedToWindow() && layout.getWidth() > 0;
		}));
		View layout = ReflectionHelpers.getField(icon, "floatLayout");
		// The icon's window uses the game activity's window token.
		assertEquals(game.getWindow().getDecorView().getWindowToken(), ((WindowManager.LayoutParams) layout.getLayoutParams()).token);

		// dragged past the middle, the icon docks to the right edge
		final View iconView = ReflectionHelpers.getField(icon, "iconView");
		int width = game.getResources().getDisplayMetrics().widthPixels;
		touch(iconView, MotionEvent.ACTION_DOWN, 10, 300);
		Thread.sleep(250);
		touch(iconView, MotionEvent.ACTION_MOVE, width * 0.7f, 300);
		touch(iconView, MotionEvent.ACTION_UP, width * 0.7f, 300);
		final WindowManager.LayoutParams params = ReflectionHelpers.getField(icon, "baseParams");
		// Docked, half the icon lies past the right edge. With a width of 480 and an icon of 60:
		// 480 - 60 + 30 = 450.
		final int right = width - layout.getWidth() + layout.getWidth() / 2;
		assertTrue(await(() -> params.x == right));

		// a tap opens the menu with the stand-in's items; the personal centre opens in the container
		Thread.sleep(300);
		// Drains what the docking left before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		// The tap lands near the right edge, where the icon is now docked.
		touch(iconView, MotionEvent.ACTION_DOWN, width - 10, 300);
		touch(iconView, MotionEvent.ACTION_UP, width - 10, 300);
		assertTrue(await(() -> {
			View menu = ReflectionHelpers.getField(icon, "menuManager");
			return menu != null && menu.getVisibility() == View.VISIBLE;
		}));
		View menu = ReflectionHelpers.getField(icon, "menuManager");
		// The menu's texts in order, ending with "更多".
		assertEquals("[Me, Forum, Settings, Live, 更多]", texts(menu, new ArrayList<String>()).toString());
		ArrayList<View> found = new ArrayList<View>();
		menu.findViewsWithText(found, "Me", View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		// 2081 is the personal centre.
		assertEquals(2081, started.getIntExtra("function_code", 0));
	}
}
