package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityControlTest {
	@Test
	public void forwardsEveryCallToItsControl() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ActivityControl recorder = (ActivityControl) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ActivityControl.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getReturnType() == boolean.class ? Boolean.TRUE
							: method.getReturnType() == int.class ? Integer.valueOf(7) : null;
				});
		BaseActivityControl base = new BaseActivityControl(recorder);
		for (Method method : ActivityControl.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = types[i] == int.class ? Integer.valueOf(0) : types[i] == boolean.class ? Boolean.FALSE : null;
			}
			int before = calls.size();
			Object result = method.invoke(base, args);
			if (method.getName().equals("onCreateDialogControl")) {
				// the one call it answers itself: no dialog
				assertEquals(before, calls.size());
				continue;
			}
			assertEquals(method.getName(), calls.get(calls.size() - 1));
			if (method.getReturnType() == boolean.class) {
				assertEquals(Boolean.TRUE, result);
			}
		}
		assertEquals(7, base.getRequestedOrientationControl());
		assertEquals(ActivityControl.class.getMethods().length, calls.size());
	}

	@Test
	public void setsTheWindowBackgroundFromTheIntent() {
		assertTrue(backgroundFor(new Intent()) instanceof BitmapDrawable);
		assertEquals(0x4C000000, ((ColorDrawable) backgroundFor(new Intent().putExtra("function_code", 260))).getColor());
		assertEquals(0, ((ColorDrawable) backgroundFor(new Intent().putExtra("function_code", 271))).getColor());

		Intent badPicture = new Intent().putExtra("ui_background_pictrue", "/sdcard/bg.gif");
		backgroundFor(badPicture);
		assertTrue(badPicture.getBooleanExtra("ui_bg_invalid", false));
		Intent missingAsset = new Intent().putExtra("ui_background_picture_in_assets", "no_such_bg.png");
		assertTrue(backgroundFor(missingAsset) instanceof BitmapDrawable);
		assertFalse(missingAsset.hasExtra("ui_bg_invalid"));
		Drawable asset = backgroundFor(new Intent().putExtra("ui_background_picture_in_assets", "qihoo_loadingmotion.png"));
		assertEquals(32, ((BitmapDrawable) asset).getBitmap().getWidth());
	}

	private static Drawable backgroundFor(Intent intent) {
		ControlledActivity activity = Robolectric.buildActivity(ControlledActivity.class, intent).create().get();
		new BaseActivityControl(activity).onCreateControl(null);
		return activity.getWindow().getDecorView().getBackground();
	}

	/** An Activity that is its own control, as the SDK's container activity is. */
	public static class ControlledActivity extends Activity implements ActivityControl {
		public void onRestoreInstanceStateControl(Bundle b) {}
		public void onPostCreateControl(Bundle b) {}
		public void onCreateControl(Bundle b) {}
		public void onStartControl() {}
		public void onRestartControl() {}
		public void onResumeControl() {}
		public void onPostResumeControl() {}
		public void onNewIntentControl(Intent i) {}
		public void onSaveInstanceStateControl(Bundle b) {}
		public void onPauseControl() {}
		public void onUserLeaveHintControl() {}
		public void onStopControl() {}
		public void onLowMemoryControl() {}
		public boolean onKeyLongPressControl(int k, KeyEvent e) { return false; }
		public boolean onKeyUpControl(int k, KeyEvent e) { return false; }
		public boolean onKeyMultipleControl(int k, int r, KeyEvent e) { return false; }
		public boolean onTouchEventControl(MotionEvent e) { return false; }
		public boolean onTrackballEventControl(MotionEvent e) { return false; }
		public void onUserInteractionControl() {}
		public void onWindowFocusChangedControl(boolean f) {}
		public void onPrepareDialogControl(int id, Dialog d) {}
		public void onDestroyControl() {}
		public boolean onKeyDownControl(int k, KeyEvent e) { return false; }
		public void onContentChangedControl() {}
		public void onDetachedFromWindowControl() {}
		public View onCreatePanelViewControl(int f) { return null; }
		public boolean onCreatePanelMenuControl(int f, Menu m) { return false; }
		public boolean onCreateOptionsMenuControl(Menu m) { return false; }
		public void onCreateContextMenuControl(ContextMenu m, View v, ContextMenu.ContextMenuInfo i) {}
		public boolean onContextItemSelectedControl(MenuItem i) { return false; }
		public void onContextMenuClosedControl(Menu m) {}
		public Dialog onCreateDialogControl(int id) { return null; }
		public void onConfigurationChangedControl(Configuration c) {}
		public void onBackPressedControl() {}
		public void onAttachedToWindowControl() {}
		public void onApplyThemeResourceControl(Resources.Theme t, int r, boolean f) {}
		public void onTitleChangedControl(CharSequence t, int c) {}
		public void onChildTitleChangedControl(Activity a, CharSequence t) {}
		public View onCreateViewControl(String n, Context c, AttributeSet a) { return null; }
		public boolean onCreateThumbnailControl(Bitmap b, Canvas c) { return false; }
		public CharSequence onCreateDescriptionControl() { return null; }
		public Object onRetainNonConfigurationInstanceControl() { return null; }
		public void onWindowAttributesChangedControl(WindowManager.LayoutParams p) {}
		public boolean onPreparePanelControl(int f, View v, Menu m) { return false; }
		public boolean onMenuOpenedControl(int f, Menu m) { return false; }
		public boolean onMenuItemSelectedControl(int f, MenuItem i) { return false; }
		public void onPanelClosedControl(int f, Menu m) {}
		public boolean onPrepareOptionsMenuControl(Menu m) { return false; }
		public boolean onOptionsItemSelectedControl(MenuItem i) { return false; }
		public void onOptionsMenuClosedControl(Menu m) {}
		public boolean onSearchRequestedControl() { return false; }
		public void onActivityResultControl(int q, int r, Intent d) {}
		public void overridePendingTransitionControl(int e, int x) {}
		public boolean dispatchKeyEventControl(KeyEvent e) { return false; }
		public boolean dispatchTouchEventControl(MotionEvent e) { return false; }
		public int getRequestedOrientationControl() { return 0; }
		public boolean hasWindowFocusControl() { return false; }
	}
}
