package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView.ButtonType;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ViewId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.AntiAddictionEndpoints;
import standin.CoinPayEndpoints;
import standin.LoginEndpoints;
import standin.PayEndpoints;
import standin.StandInServer;

/**
 * The start command (README): runs the example game with the stand-in server up, as the Android
 * system would (it creates each Activity that is started, hands a finished one's result back, and
 * closes it), presses the buttons named in -Dbuttons, logs in with the stand-in's test account
 * where a screen asks (and types a name and ID number into the real-name form), prints each answer and saves a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {
	/**
	 * Typed into the login screen; start() adds the same pair to the server's accounts before
	 * anything is pressed.
	 */
	static final String NAME = "player";
	static final String PASSWORD = "pass1234";
	static final String REAL_NAME = "张三";
	static final String ID_NUMBER = "11010519491231002X";

	/**
	 * screens and starters move in step: starters[i] is the activity that was on top when
	 * screens[i] was built. Index 0 is the game, with a null starter.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Activity> starters = new ArrayList<Activity>();
	/**
	 * saved is the last activity saved as a PNG; setting it to null forces the next save. typed is
	 * the screen whose form was filled, so the form is not typed twice.
	 */
	private Object saved;
	private Object typed;
	private Dialog savedDialog;
	/**
	 * Counts the PNGs; the count numbers the file names.
	 */
	private int shots;
	private String step = "start";

	@Test
	public void start() throws Exception {
		StandInServer.start();
		LoginEndpoints.addAccount(NAME, PASSWORD);
		// The order and key match the coinpay button's token and seckey; the deposit of "1000" is
		// above the order's "600".
		CoinPayEndpoints.openOrder("example-order", "example-key", "1", "600");
		CoinPayEndpoints.deposit("1", "1000");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		final GameActivity game = controller.get();
		screens.add(controller);
		starters.add(null);
		// The result is not checked: if init never answers within 30 s, the presses still go on.
		run(() -> game.answers.contains("2091 initsuccess"), 30);
		// With no -Dbuttons, "" splits into one empty name, which is skipped.
		for (String name : System.getProperty("buttons", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			step = name.trim();
			System.out.println("press: " + step);
			// Answers from this index on belong to this press.
			final int before = game.answers.size();
			try {
				game.getWindow().getDecorView().findViewWithTag(step).performClick();
				// Done once a new answer has come and only the game is left; otherwise leave()
				// backs out of the screens still open.
				if (!run(() -> game.answers.size() > before && screens.size() == 1, 20)) {
					leave(game, before);
				}
			} catch (Exception e) {
				System.out.println("failed: " + step + ": " + e);
				e.printStackTrace(System.out);
				// After an exception, every screen above the game is finished and closed, so the
				// next press starts from the game.
				while (screens.size() > 1) {
					top().finish();
					closeFinished();
				}
			}
			for (String answer : game.answers.subList(before, game.answers.size())) {
				JSONObject user = answer.startsWith("{") ? new JSONObject(answer).optJSONObject("data") : null;
				if (null != user && user.has("access_token")) {
					// the test account is an adult for the anti-addiction query, with coins in its wallet
					AntiAddictionEndpoints.setStatus(user.getString("qid"), user.getString("access_token"), 2);
					PayEndpoints.setCoinBalance(user.getString("qid"), 10);
				}
			}
		}
		save(game);
	}

	/** A screen still waits for its user: it is left as Back does (confirming the leave when asked). */
	private void leave(final GameActivity game, final int before) throws Exception {
		// Each round presses Back, waits, confirms a leave dialog, forces finish if needed, then
		// runs one more second so closeFinished removes the top. Every round therefore closes at
		// least one screen.
		while (screens.size() > 1) {
			System.out.println("back: " + top().getClass().getName());
			top().onBackPressed();
			run(() -> game.answers.size() > before && screens.size() == 1, 3);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (screens.size() > 1 && null != dialog && dialog.isShowing() && press(dialog.getWindow().getDecorView(), "确认退出")) {
				System.out.println("confirmed the leave");
				run(() -> game.answers.size() > before && screens.size() == 1, 3);
			}
			if (screens.size() > 1 && !top().isFinishing()) {
				top().finish();
			}
			run(() -> false, 1);
		}
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/** Works as the system until done holds (true) or the time is up (false). */
	private boolean run(Callable<Boolean> done, int seconds) throws Exception {
		long stable = 0;
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			startStarted();
			logIn();
			realName();
			closeFinished();
			if (done.call()) {
				save(top());
				return true;
			}
			// a screen is saved once it stays the top one for a second
			stable = saved == top() ? stable : stable + 1;
			// A pass sleeps 50 ms, so 20 passes are about one second.
			if (stable >= 20) {
				save(top());
				stable = 0;
			}
			Thread.sleep(50);
		}
		// The last screen is saved on a timeout too.
		save(top());
		return false;
	}

	private void startStarted() throws Exception {
		ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while (null != (intent = system.getNextStartedActivity())) {
			// An intent with no component, or naming a class this app can't load, is only printed.
			String name = null == intent.getComponent() ? null : intent.getComponent().getClassName();
			Class<?> type = null;
			try {
				type = null == name ? null : Class.forName(name);
			} catch (ClassNotFoundException e) {
				// not an activity of this app
			}
			if (null == type) {
				System.out.println("opened outside the game: " + intent);
				continue;
			}
			// A SINGLE_TOP start of the class already on top gets newIntent, as the system does,
			// instead of a second screen.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top().getClass() == type) {
				screens.get(screens.size() - 1).newIntent(intent);
				continue;
			}
			System.out.println("screen: " + name);
			// The starter is whatever is on top at the moment of starting, so the result later
			// goes back there.
			Activity starter = top();
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
			// the window of the new top screen gets the focus
			screen.windowFocusChanged(true);
			screens.add(screen);
			starters.add(starter);
		}
	}

	/**
	 * The login screen asks for an account: the one-key login's "other account" is chosen, the
	 * test account typed and the login pressed.
	 */
	private void logIn() {
		// The latest dialog is checked first. Pressing its button clears typed, so the same login
		// form is filled and pressed again.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing() && press(dialog.getWindow().getDecorView(), "同意")) {
			System.out.println("agreed");
			// the login is pressed again once agreed
			typed = null;
			return;
		}
		View root = top().getWindow().getDecorView();
		ArrayList<View> other = new ArrayList<View>();
		root.findViewsWithText(other, "login_onekey_other_account", View.FIND_VIEWS_WITH_TEXT);
		if (press(root, "login_onekey_other_account")) {
			System.out.println("chose: other account");
			return;
		}
		// The name field is found by the ViewId ordinal used as a view id, the password by its
		// content description.
		View name = root.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal());
		View login = root.findViewWithTag(ButtonType.emLoginBtn);
		ArrayList<View> pwd = new ArrayList<View>();
		root.findViewsWithText(pwd, "360login_accAndpwd_pwd", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Nothing is typed twice on one screen, or before the whole form and a shown login button
		// are there.
		if (typed == top() || !(name instanceof EditText) || pwd.isEmpty() || null == login || !login.isShown()) {
			return;
		}
		typed = top();
		((EditText) name).setText(NAME);
		((EditText) pwd.get(0)).setText(PASSWORD);
		System.out.println("typed: " + NAME);
		// saved is cleared so the filled form gets its own PNG before the click.
		saved = null;
		save(top());
		login.performClick();
	}

	/** The real-name form asks for a name and an ID number: a valid pair is typed and sent. */
	private void realName() {
		View root = top().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// found is filled in this order, so 0, 1 and 2 are the name tip, the ID tip and the button
		// when each text matches one view.
		for (String text : new String[] { "real_name_reg_name_tip", "real_name_reg_id_number_tip", "real_name_reg_btn" }) {
			root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		}
		if (typed == top() || found.size() < 3 || !found.get(2).isShown()) {
			return;
		}
		typed = top();
		((EditText) ((ViewGroup) found.get(0).getParent()).getChildAt(1)).setText(REAL_NAME);
		((EditText) ((ViewGroup) found.get(1).getParent()).getChildAt(1)).setText(ID_NUMBER);
		System.out.println("typed: " + REAL_NAME + " " + ID_NUMBER);
		saved = null;
		save(top());
		found.get(2).performClick();
	}

	/** Presses the shown view with this text (or the one around it that takes the click). */
	private boolean press(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches part of the text and ignores case, so the loop below keeps
		// only views whose text is exactly equal.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (int i = found.size() - 1; i >= 0; i--) {
			if (!(found.get(i) instanceof TextView) || !text.equals(((TextView) found.get(i)).getText().toString())) {
				found.remove(i);
			}
		}
		if (found.isEmpty() || !found.get(0).isShown()) {
			return false;
		}
		saved = null;
		save(top());
		// Climbs parents until one takes the click, stopping at the first parent that is not a
		// View. true is returned even if none took it.
		for (Object v = found.get(0); v instanceof View && !((View) v).performClick(); v = ((View) v).getParent()) {
		}
		return true;
	}

	/** A finished screen is closed; its result goes to the screen that started it. */
	private void closeFinished() {
		// Goes from the top down and stops above index 0, so the game itself is never closed.
		for (int i = screens.size() - 1; i > 0; i--) {
			ActivityController<? extends Activity> screen = screens.get(i);
			Activity activity = screen.get();
			if (!activity.isFinishing()) {
				continue;
			}
			// Saved before destroy, for a last picture of the finished screen.
			save(activity);
			screens.remove(i);
			Activity starter = starters.remove(i);
			screen.pause().stop().destroy();
			// The result goes only to a starter that is still alive, with the finished screen's
			// own intent, result code and data.
			if (null != starter && !starter.isFinishing()) {
				shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
		}
	}

	/** A PNG of the activity's window, and of a dialog shown over it. */
	private void save(Activity activity) {
		// The same activity is not saved twice in a row, except before the first shot. Each dialog
		// object is saved once.
		if (saved == activity && shots > 0) {
			return;
		}
		saved = activity;
		png(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (null != dialog && dialog.isShowing() && dialog != savedDialog) {
			savedDialog = dialog;
			png(dialog.getWindow().getDecorView(), "dialog");
		}
	}

	private void png(View view, String what) {
		// A view not yet laid out has no size, and Bitmap.createBitmap rejects zero sizes.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		// For example "03-login-GameActivity.png". The number advances even when the write below
		// fails.
		File file = new File("target/screens", String.format("%02d-%s-%s.png", ++shots, step, what));
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			System.out.println("no PNG of " + what + ": " + e);
			return;
		}
		System.out.println("screen saved: " + file);
	}
}
