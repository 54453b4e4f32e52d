package com.qihoo.gamecenter.sdk.login.plugin.component;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCheckBoxTest {

	@Test
	public void aClickTogglesTheBoxBeforeTheListenerReadsIt() {
		final ImageCheckBox box = new ImageCheckBox(RuntimeEnvironment.getApplication());
		final List<Boolean> seen = new ArrayList<Boolean>();
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seen.add(box.isChecked());
			}
		});
		// The box is toggled before the listener runs: starting unchecked, the first click reads
		// true and the second false.
		box.performClick();
		box.performClick();
		assertEquals("[true, false]", seen.toString());
	}
}
