/*
 * Stand-in for the vendor push client's context holder (com.qihoo.pushsdk.utils.AppContext), part of
 * a separate product that can't be had here. The stand-in client takes its context in
 * PushClientAgent.start and needs nothing here.
 */
package com.qihoo.pushsdk.utils;

import android.app.Application;

public class AppContext {
	public static void setContext(Application app) {
	}
}
