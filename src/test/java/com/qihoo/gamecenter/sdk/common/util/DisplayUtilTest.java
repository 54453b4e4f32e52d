package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayUtilTest {
	@Test
	public void onlyLoginQuitAndWeChatAnswersRunWithoutLogin() {
		// Only 257, 265, 2050 and 2070 run without login. Any other code needs a logged-in user,
		// including 2052 and 0.
		assertTrue(DisplayUtil.isLoginFreeFunction(257));
		assertTrue(DisplayUtil.isLoginFreeFunction(265));
		assertTrue(DisplayUtil.isLoginFreeFunction(2050));
		assertTrue(DisplayUtil.isLoginFreeFunction(2070));
		assertFalse(DisplayUtil.isLoginFreeFunction(1025));
		assertFalse(DisplayUtil.isLoginFreeFunction(519));
		assertFalse(DisplayUtil.isLoginFreeFunction(2052));
		assertFalse(DisplayUtil.isLoginFreeFunction(0));
	}
}
