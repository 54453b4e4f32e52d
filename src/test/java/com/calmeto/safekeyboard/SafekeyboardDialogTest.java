package com.calmeto.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pp.pwdkeyboard.PPKeyboardTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafekeyboardDialogTest {
	/**
	 * Callback calls are recorded in order, so a test can assert that exactly one finish or one
	 * cancel arrived.
	 */
	private final List<String> events = new ArrayList<>();
	private SafekeyboardDialog dialog;

	@Before
	public void show() {
		// a phone-sized screen: the dialog takes a share of it, and the default screen is too small for its keys
		RuntimeEnvironment.setQualifiers("w411dp-h891dp");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new SafekeyboardDialog(activity, true, false);
		dialog.setPasswordCallback(new SafekeyboardDialog.OnPasswordCallback() {
			@Override
			public void onPasswordEncryptFinish(String s, int length) {
				events.add("finish " + length);
			}

			@Override
			public void onCancel() {
				events.add("cancel");
			}
		});
		dialog.show();
		// Work posted by show() runs only when the main looper is idled, so the keys are looked up
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button key(int id) {
		return (Button) dialog.findViewById(id);
	}

	@Test
	public void shuffledKeysTakeSixDigitsThenConfirm() throws Exception {
		List<String> digits = new ArrayList<>();
		// Ids 0 to 8 and 10 are the digit keys. Sorting their labels makes the check independent
		// of the shuffle: each digit must appear exactly once.
		for (int id : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 10 }) {
			digits.add(key(id).getText().toString());
		}
		Collections.sort(digits);
		assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), digits);

		for (int i = 0; i < 5; i++) {
			key(i).performClick();
		}
		// Confirm stays disabled until the sixth digit is typed.
		assertFalse(key(11).isEnabled());
		key(5).performClick();
		assertTrue(key(11).isEnabled());
		PPKeyboardTest.saveScreen(dialog.getWindow().getDecorView(), "safe-keyboard");
		key(11).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("finish 6"), events);
	}

	@Test
	public void deleteTakesTheLastDigitAndCloseCancels() {
		for (int i = 0; i < 6; i++) {
			key(i).performClick();
		}
		// Key 9 deletes one digit, which takes six digits back to five and disables confirm. Key 7
		// brings the count back to six.
		key(9).performClick();
		assertFalse(key(11).isEnabled());
		key(7).performClick();
		assertTrue(key(11).isEnabled());
		closeButton(dialog.getWindow().getDecorView()).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("cancel"), events);
	}

	/**
	 * Depth-first search for the first Button with no id. The digit, delete and confirm keys all
	 * have ids. Returns null when there is no such button.
	 */
	private static View closeButton(View view) {
		if (view instanceof Button && view.getId() == View.NO_ID) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = closeButton(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
