package com.qihoo.gamecenter.sdk.pay.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayInputsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Depth-first search for the first view of type, root included, or null. When text is not
	 * null, a match is also cast to Button to compare its label. A non-null text with a type that
	 * is not a Button therefore throws ClassCastException.
	 */
	static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theSmsBoxSubmitsOnlyACompleteCode() {
		PaySMSVerifyBox box = new PaySMSVerifyBox(activity);
		final List<Integer> codes = new ArrayList<>();
		box.setCallback((code, view, args) -> codes.add(code));
		box.setSMSVerifyLength(6);
		EditText input = find(box, EditText.class, null);

		// Three digits of a six-digit code: DONE neither completes the code nor sends 65291.
		input.setText("123");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(box.isCodeComplete());
		assertFalse(codes.contains(65291));

		// Seven digits are cut to the set length of 6. Only then does DONE send 65291.
		input.setText("1234567");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("123456", box.getVerifyCode());
		assertTrue(codes.contains(65291));
	}

	@Test
	public void theGridHandsOnThePickedAmount() {
		PayAmountSelectorGrid grid = new PayAmountSelectorGrid(activity);
		final String[] picked = new String[1];
		grid.setUnit("元");
		grid.setOnAmountSelectedListener(value -> picked[0] = value);
		// The values are in the smallest unit and the labels divide them by 100. With unit 元,
		// "5000" is the button "50元" and "1000" would be "10元".
		grid.setDataArray(new String[] { "500", "1000", "5000" }, "1000", 2);
		assertEquals("1000", grid.getSelectedValue());

		find(grid, Button.class, "50元").performClick();
		assertEquals("5000", picked[0]);
		assertEquals("5000", grid.getSelectedValue());
	}

	@Test
	public void thePasswordDialogHandsBackTheTypedPasswordAndClearsIt() {
		PwdPayDialog dialog = new PwdPayDialog(activity, 0);
		final List<String> submitted = new ArrayList<>();
		dialog.setListener(new PwdPayDialog.PasswordListener() {
			public void onSubmit(String password) {
				submitted.add(password);
			}

			public void onCancel() {
			}

			public void onForgetPassword() {
			}
		});
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		MobileKeyBoardEditView keyboard = find(root, MobileKeyBoardEditView.class, null);
		Button confirm = find(root, Button.class, "确定");

		// Three digits leave confirm disabled; six enable it.
		keyboard.setText("123");
		assertFalse(confirm.isEnabled());
		keyboard.setText("246810");
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		assertEquals("246810", submitted.get(0));

		// A tap on the keyboard field after a submit clears the typed password and disables
		// confirm again.
		keyboard.performClick();
		assertEquals("", keyboard.getText().toString());
		assertFalse(confirm.isEnabled());
	}
}
