package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameCountUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void onlyTheFirstOpenCountsOne() {
		// The first increment gives 1 and the second 2, and the count read back matches the last
		// increment.
		assertEquals(1, GameCountUtils.incrementOpenGameCount(context));
		assertEquals(2, GameCountUtils.incrementOpenGameCount(context));
		assertEquals(2, GameCountUtils.getOpenGameCount(context));
		// A null context counts nothing and returns 0 instead of throwing.
		assertEquals(0, GameCountUtils.incrementOpenGameCount(null));
	}

	@Test
	public void aNegativeStoredCountStartsAgain() {
		// A negative stored count, here Integer.MIN_VALUE, reads as 0, and the next increment
		// starts again at 1.
		PrefUtil.putInt(context, "open_game_counts_key", Integer.MIN_VALUE);
		assertEquals(0, GameCountUtils.getOpenGameCount(context));
		assertEquals(1, GameCountUtils.incrementOpenGameCount(context));
	}
}
