package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteDialogViewWithShadeTest {

	@Test
	public void itsButtonsKeepTheirLabelsWhenGivenNoneAndReportToTheListener() {
		WhiteDialogViewWithShade shade = new WhiteDialogViewWithShade(RuntimeEnvironment.getApplication());
		final StringBuilder heard = new StringBuilder();
		// Empty texts keep the default labels "cancel" and "confirm".
		shade.getDialogView().setLeftButtonText("");
		shade.getDialogView().setRightButtonText("");
		shade.getDialogView().setListener(new DialogListener() {
			public void onConfirm() { heard.append("confirm "); }
			public void onCancel() { heard.append("cancel "); }
			public void onDismiss() { heard.append("dismiss"); }
		});
		// The dialog view's second child holds the buttons, left then right.
		ViewGroup buttons = (ViewGroup) shade.getDialogView().getChildAt(1);
		Button left = (Button) buttons.getChildAt(0);
		Button right = (Button) buttons.getChildAt(1);
		assertEquals("cancel", left.getText().toString());
		assertEquals("confirm", right.getText().toString());

		right.performClick();
		left.performClick();
		// Back reports onDismiss; heard keeps the order the three calls came in.
		shade.handleBack();
		assertEquals("confirm cancel dismiss", heard.toString());
	}
}
