package com.calmeto.safekeyboard;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.security.SecureRandom;

/**
 * Java side of the keyboard's native library, files/safekeyboard.so (copied there from the assets by
 * {@link SafekeyboardDialog}). The library isn't shipped, so {@link #load} fails and logs it. The
 * random key order is made here; the password cipher and its key lived in the library, so without
 * it {@link #encrypt} has nothing to encrypt with and returns null.
 */
public class NativeJni {
	public static void load(Context context) {
		try {
			// System.load needs an absolute path. A missing or unloadable file only logs a
			// warning.
			System.load(new File(context.getFilesDir(), "safekeyboard.so").getAbsolutePath());
		} catch (UnsatisfiedLinkError e) {
			Log.w("NativeJni", "safekeyboard.so not loaded: " + e.getMessage());
		}
	}

	/** The digits 0 to 9 in a random order. */
	public static int[] getRandomKey() {
		int[] keys = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		SecureRandom random = new SecureRandom();
		// Fisher–Yates: j runs over 0..i inclusive, so all 10! orders are equally likely. Each
		// call returns a new array.
		for (int i = keys.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = keys[i];
			keys[i] = keys[j];
			keys[j] = t;
		}
		return keys;
	}

	public static String encrypt(String pwd) {
		return null;
	}
}
