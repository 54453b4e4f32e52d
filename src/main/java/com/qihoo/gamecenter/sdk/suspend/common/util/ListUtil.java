package com.qihoo.gamecenter.sdk.suspend.common.util;

import java.util.List;

public class ListUtil {
	/**
	 * Null counts as empty.
	 */
	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}
}
