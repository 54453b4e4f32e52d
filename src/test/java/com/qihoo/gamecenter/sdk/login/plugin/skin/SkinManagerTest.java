package com.qihoo.gamecenter.sdk.login.plugin.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

	/**
	 * Draws the background's current state into an 80×40 bitmap and reads the centre pixel at (40,
	 * 20). The colour read depends on the button's pressed and enabled state at the time of the
	 * call.
	 */
	private static int middle(Button button) {
		Drawable background = button.getBackground().getCurrent();
		Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		background.setBounds(0, 0, 80, 40);
		background.draw(new Canvas(bitmap));
		return bitmap.getPixel(40, 20);
	}

	@Test
	public void aLoginButtonShowsItsNormalPressedAndDisabledArtApart() {
		Button refresh = new Button(RuntimeEnvironment.getApplication());
		SkinManager.getInstance(refresh.getContext()).applyButtonStyle(refresh, 0xC0000009, 0xC000000A, 0xC0000008);
		Set<Integer> colours = new HashSet<Integer>();
		colours.add(middle(refresh));
		refresh.setPressed(true);
		colours.add(middle(refresh));
		// Pressed is cleared before disabling, so the third colour comes from the disabled state
		// alone.
		refresh.setPressed(false);
		refresh.setEnabled(false);
		colours.add(middle(refresh));
		// Three distinct colours means the normal, pressed and disabled art all differ.
		assertEquals(3, colours.size());
		// The disabled art draws something; the centre pixel is not 0.
		assertNotEquals(0, middle(refresh));
	}
}
