package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginReporterTest {

	/** Registration refuses a password either check flags (RandomAccountInputDialog.checkPassword). */
	@Test
	public void poorAndWeakPasswords() {
		// A password made of one repeated character is poor; a single different character is
		// enough to pass.
		assertTrue(LoginReporter.isPoorPassword("aaaaaa"));
		assertTrue(LoginReporter.isPoorPassword("111111"));
		assertFalse(LoginReporter.isPoorPassword("aaaaab"));
		assertFalse(LoginReporter.isPoorPassword(""));

		// A straight ascending or descending run is weak. Swapping two neighbours, as in 123465,
		// breaks the run.
		assertTrue(ActivityLauncher.isWeakPassword("123456"));
		assertTrue(ActivityLauncher.isWeakPassword("fedcba"));
		assertFalse(ActivityLauncher.isWeakPassword("123465"));
		assertFalse(ActivityLauncher.isWeakPassword("a1b2c3"));
	}
}
