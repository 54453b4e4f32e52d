package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/** The game's main activity, bound by Matrix.setActivity and dropped by Matrix.destroy. */
public class AppContext2 {
	public static Activity mainActivity;
}
