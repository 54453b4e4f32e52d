package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cloudRuntimeOnlyWhenItsFileIsThere() throws Exception {
		// A path to an existing file counts as available, but a missing path or an empty string
		// does not.
		assertTrue(EnvironmentChecker.isRuntimeAvailable(folder.newFile("hmcp-info").getPath(), true));
		assertFalse(EnvironmentChecker.isRuntimeAvailable(folder.getRoot() + "/none", false));
		assertFalse(EnvironmentChecker.isRuntimeAvailable("", false));
	}
}
