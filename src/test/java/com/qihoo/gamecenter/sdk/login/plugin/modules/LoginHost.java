package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a module as the SDK's container activity does: runs it on create, hands the control it
 * installs the activity's results and Back, and keeps the results it answers. Its own control
 * calls (the activity's defaults) do nothing.
 */
public class LoginHost extends Activity implements ActivityControl, ActivityCallback {
	/** The module the next host runs. */
	public static ActionDispatcher.ActivityModule nextModule;
	public final List<String> results = new ArrayList<String>();
	/**
	 * Starts as this host, whose control calls do nothing, so a module that installs no control
	 * leaves every lifecycle call a no-op.
	 */
	private ActivityControl control = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The module runs first so the control it installs is the one that gets the create call.
		nextModule.run(this, getIntent());
		control.onCreateControl(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No super call: the result goes to the control alone.
		control.onActivityResultControl(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		control.onResumeControl();
	}

	@Override
	protected void onDestroy() {
		// The control is told before super, while the activity is still alive.
		control.onDestroyControl();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// No super call: focus changes go to the control alone.
		control.onWindowFocusChangedControl(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		control.onNewIntentControl(intent);
	}

	@Override
	public void onBackPressed() {
		// No super call, so Back never finishes the host by itself; only the control decides.
		control.onBackPressedControl();
	}

	/**
	 * The control replaces the current one for every later lifecycle call.
	 */
	public void setActivityControl(ActivityControl control) {
		this.control = control;
	}

	public void execCallback(String result) {
		// Results are kept in the order they were answered.
		results.add(result);
	}

	/**
	 * The host's own control calls: nothing happens, and each answers false, null or 0, so nothing
	 * counts as handled.
	 */
	public void onRestoreInstanceStateControl(Bundle savedInstanceState) {}
	public void onPostCreateControl(Bundle savedInstanceState) {}
	public void onCreateControl(Bundle savedInstanceState) {}
	public void onStartControl() {}
	public void onRestartControl() {}
	public void onResumeControl() {}
	public void onPostResumeControl() {}
	public void onNewIntentControl(Intent intent) {}
	public void onSaveInstanceStateControl(Bundle outState) {}
	public void onPauseControl() {}
	public void onUserLeaveHintControl() {}
	public void onStopControl() {}
	public void onLowMemoryControl() {}
	public boolean onKeyLongPressControl(int keyCode, KeyEvent event) { return false; }
	public boolean onKeyUpControl(int keyCode, KeyEvent event) { return false; }
	public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event) { return false; }
	public boolean onTouchEventControl(MotionEvent event) { return false; }
	public boolean onTrackballEventControl(MotionEvent event) { return false; }
	public void onUserInteractionControl() {}
	public void onWindowFocusChangedControl(boolean hasFocus) {}
	public void onPrepareDialogControl(int id, Dialog dialog) {}
	public void onDestroyControl() {}
	public boolean onKeyDownControl(int keyCode, KeyEvent event) { return false; }
	public void onContentChangedControl() {}
	public void onDetachedFromWindowControl() {}
	public View onCreatePanelViewControl(int featureId) { return null; }
	public boolean onCreatePanelMenuControl(int featureId, Menu menu) { return false; }
	public boolean onCreateOptionsMenuControl(Menu menu) { return false; }
	public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}
	public boolean onContextItemSelectedControl(MenuItem item) { return false; }
	public void onContextMenuClosedControl(Menu menu) {}
	public Dialog onCreateDialogControl(int id) { return null; }
	public void onConfigurationChangedControl(Configuration newConfig) {}
	public void onBackPressedControl() {}
	public void onAttachedToWindowControl() {}
	public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first) {}
	public void onTitleChangedControl(CharSequence title, int color) {}
	public void onChildTitleChangedControl(Activity childActivity, CharSequence title) {}
	public View onCreateViewControl(String name, Context context, AttributeSet attrs) { return null; }
	public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas) { return false; }
	public CharSequence onCreateDescriptionControl() { return null; }
	public Object onRetainNonConfigurationInstanceControl() { return null; }
	public void onWindowAttributesChangedControl(WindowManager.LayoutParams params) {}
	public boolean onPreparePanelControl(int featureId, View view, Menu menu) { return false; }
	public boolean onMenuOpenedControl(int featureId, Menu menu) { return false; }
	public boolean onMenuItemSelectedControl(int featureId, MenuItem item) { return false; }
	public void onPanelClosedControl(int featureId, Menu menu) {}
	public boolean onPrepareOptionsMenuControl(Menu menu) { return false; }
	public boolean onOptionsItemSelectedControl(MenuItem item) { return false; }
	public void onOptionsMenuClosedControl(Menu menu) {}
	public boolean onSearchRequestedControl() { return false; }
	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {}
	public void overridePendingTransitionControl(int enterAnim, int exitAnim) {}
	public boolean dispatchKeyEventControl(KeyEvent event) { return false; }
	public boolean dispatchTouchEventControl(MotionEvent ev) { return false; }
	public int getRequestedOrientationControl() { return 0; }
	public boolean hasWindowFocusControl() { return false; }
}
