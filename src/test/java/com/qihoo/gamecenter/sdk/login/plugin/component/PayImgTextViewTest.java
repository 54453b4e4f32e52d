package com.qihoo.gamecenter.sdk.login.plugin.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayImgTextViewTest {

	@Test
	public void itsTextAndImageReachTheChildrenItBuilds() {
		PayImgTextView view = new PayImgTextView(RuntimeEnvironment.getApplication());
		Drawable image = new ColorDrawable(0xffff0000);
		view.setImageDrawable(image);
		view.setText("bank");

		// Exactly two children, image at 0 and text at 1; assertSame holds the very drawable
		// given.
		assertEquals(2, view.getChildCount());
		assertSame(image, ((ImageView) view.getChildAt(0)).getDrawable());
		assertEquals("bank", ((TextView) view.getChildAt(1)).getText().toString());
	}
}
