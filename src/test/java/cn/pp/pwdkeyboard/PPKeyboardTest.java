package cn.pp.pwdkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pp.keyboard.PasswordKeyboard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric, so the dialog and clicks work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PPKeyboardTest {
	private final List<String> events = new ArrayList<>();
	private PPKeyboard keyboard;
	private Dialog dialog;
	private final Map<String, Button> digits = new HashMap<>();

	@Before
	public void show() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		keyboard = new PPKeyboard(activity);
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			@Override
			public void onShow() {
				events.add("show");
			}

			@Override
			public void onPwdChange(int oldCount, int newCount) {
				events.add(oldCount + ">" + newCount);
			}

			@Override
			public void onDismiss(String pwd, int numCount, int keyCode) {
				events.add("dismiss " + pwd + " " + numCount + " " + keyCode);
			}
		});
		keyboard.pwdKeyboardShow();
		// The keyboard shows as a dialog; its buttons are read from the latest one.
		dialog = ShadowDialog.getLatestDialog();
		// Runs posted main-thread work so the dialog's views exist before they are collected.
		shadowOf(Looper.getMainLooper()).idle();
		collectDigits(dialog.getWindow().getDecorView());
	}

	private void collectDigits(View view) {
		// Buttons are keyed by their label. The test below uses 0x10000001 to clear all digits,
		// and 0x10000002 is also left out. Any other labelled button would break the ten-digit key
		// check.
		if (view instanceof Button && view.getId() != 0x10000001 && view.getId() != 0x10000002) {
			digits.put(((Button) view).getText().toString(), (Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectDigits(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Each character needs a collected key; any other character throws.
	 */
	private void type(String pin) {
		for (char c : pin.toCharArray()) {
			digits.get(String.valueOf(c)).performClick();
		}
	}

	@Test
	public void sixShuffledDigitsEnableConfirmAndReportThePassword() throws Exception {
		// Exactly the ten digits are present, whatever their places on the keyboard.
		assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"),
				new ArrayList<>(new java.util.TreeSet<>(digits.keySet())));
		Button confirm = PasswordKeyboard.getInstance().confirmButton;
		// Five digits leave confirm off; the sixth turns it on.
		type("80512");
		assertFalse(confirm.isEnabled());
		type("37");
		assertTrue(confirm.isEnabled());
		saveScreen(dialog.getWindow().getDecorView(), "pp-keyboard");
		confirm.performClick();
		assertFalse(dialog.isShowing());
		// One change event per digit. The dismiss reports the password, its 6 digits and key code
		// 1 for confirm.
		assertEquals(Arrays.asList("show", "0>1", "1>2", "2>3", "3>4", "4>5", "5>6", "dismiss 805123 6 1"), events);
	}

	@Test
	public void backspaceClearAndCloseReportTheDigitsLeft() throws Exception {
		type("42");
		dialog.findViewById(0x10000004).performClick();
		// A second dismiss reports nothing more; a dismiss that is not a confirm reports key code
		// 0.
		keyboard.pwdKeyboardDismiss();
		keyboard.pwdKeyboardDismiss();
		assertEquals(Arrays.asList("show", "0>1", "1>2", "2>1", "dismiss 4 1 0"), events);

		events.clear();
		// Showing again builds a new dialog, so the keys are collected afresh.
		keyboard.pwdKeyboardShow();
		dialog = ShadowDialog.getLatestDialog();
		digits.clear();
		collectDigits(dialog.getWindow().getDecorView());
		type("99");
		dialog.findViewById(0x10000001).performClick();
		type("5");
		// Back dismisses like a close: the digits left and key code 0.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("show", "0>1", "1>2", "2>0", "0>1", "dismiss 5 1 0"), events);
	}

	/**
	 * The view must already be laid out, since a zero width or height makes createBitmap throw.
	 * The file goes to target/screens.
	 */
	public static void saveScreen(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
