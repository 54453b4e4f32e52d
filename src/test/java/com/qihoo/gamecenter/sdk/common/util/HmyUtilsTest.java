package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HmyUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void payGoesThroughTheCloudOnlyInsideItsRuntime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A path with no file answers -1, an existing empty file answers 0; the flag is true in
		// both calls, so only the file tells them apart.
		assertEquals(-1, HmyUtils.checkPayAction(context, true, folder.getRoot() + "/none"));
		// inside the runtime, but the game has no cloud info file: no pay action
		assertEquals(0, HmyUtils.checkPayAction(context, true, folder.newFile("hmcp-info").getPath()));
	}
}
