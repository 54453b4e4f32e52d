package com.qihoo.gamecenter.sdk.common.res;

import static org.junit.Assert.assertEquals;

import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;

import org.junit.Test;

public class StringResourcesTest {
	@Test
	public void aKeyReadsAsItsName() {
		assertEquals("loading_tip", StringResources.getString(StringKey.loading_tip));
		assertEquals("network_not_connected", StringResources.get(StringKey.network_not_connected));
	}
}
