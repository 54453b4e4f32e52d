package com.qihoo.gamecenter.sdk.support.drawable;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** The colour at the middle of what view's background draws. */
	private static int middle(View view) {
		// getCurrent picks the state list's drawable for the view's present state.
		Drawable background = view.getBackground().getCurrent();
		// This samples x 50, y 2 of a 100 × 30 drawing.
		Bitmap bitmap = Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
		background.setBounds(0, 0, 100, 30);
		background.draw(new Canvas(bitmap));
		return bitmap.getPixel(50, 2);
	}

	@Test
	public void aButtonsPlaceholdersShowItsPressedAndNormalStatesApart() {
		DrawableLoader loader = DrawableLoader.getInstance(context);
		Drawable normal = loader.getDrawable(0x0C00000E);
		assertTrue(normal.getIntrinsicWidth() > 0 && normal.getIntrinsicHeight() > 0);

		View button = new View(context);
		button.setClickable(true);
		// The second id differs from the other two, and pressing the button must change the drawn
		// colour.
		loader.setStateBackgroundResources(button, 0x0C00000E, 0x0C00000F, 0x0C00000E);
		int unpressed = middle(button);
		button.setPressed(true);
		assertNotEquals(unpressed, middle(button));
	}

	@Test
	public void anIdWithoutArtGivesNoDrawable() {
		// An id with no art gives null rather than an exception.
		assertNull(DrawableLoader.getInstance(context).getDrawable(0x7FFFFFFF));
	}
}
