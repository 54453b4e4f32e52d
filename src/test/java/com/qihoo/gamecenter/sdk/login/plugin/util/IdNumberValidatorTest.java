package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdNumberValidatorTest {

	@Test
	public void goodNumbersPass() {
		// An 18-character number may end in the check character X, in upper or lower case. A
		// 15-character number is also accepted.
		assertTrue(IdNumberValidator.isValidIdNumber("11010519491231002X"));
		assertTrue(IdNumberValidator.isValidIdNumber("11010519491231002x"));
		assertTrue(IdNumberValidator.isValidIdNumber("320106199003070012"));
		assertTrue(IdNumberValidator.isValidIdNumber("110105491231002"));
	}

	@Test
	public void badNumbersFail() {
		// wrong check character
		assertFalse(IdNumberValidator.isValidIdNumber("110105194912310021"));
		// no such birth date, a birth date in the future
		assertFalse(IdNumberValidator.isValidIdNumber("110105194902310020"));
		// This birth year is 2900, so the date lies in the future.
		assertFalse(IdNumberValidator.isValidIdNumber("110105290001010010"));
		// In the 15-character form the birth date has a two-digit year. Here it reads 49-02-31,
		// which does not exist.
		assertFalse(IdNumberValidator.isValidIdNumber("110105490231002"));
		// wrong length or characters
		assertFalse(IdNumberValidator.isValidIdNumber("11010519491231002"));
		// X is allowed only as the last character.
		assertFalse(IdNumberValidator.isValidIdNumber("1101051949123100X2"));
		assertFalse(IdNumberValidator.isValidIdNumber(""));
		// Null is refused instead of throwing.
		assertFalse(IdNumberValidator.isValidIdNumber(null));
	}
}
