package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for every screen of the SDK. A gravity of 0 keeps the toast where Android puts it.
 * Calls from a worker thread are posted to the main thread.
 */
public class ToastUtil {
	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT, 0);
	}

	public static void show(Context context, String msg, int gravity) {
		show(context, msg, Toast.LENGTH_SHORT, gravity);
	}

	/**
	 * A null context shows nothing. The toast is always made and shown on the main thread.
	 */
	public static void show(final Context context, final String msg, final int duration, final int gravity) {
		if (context == null) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, msg, duration);
				if (gravity != 0) {
					// Only the gravity changes: x offset 0, and Android's default y offset.
					toast.setGravity(gravity, 0, toast.getYOffset());
				}
				toast.show();
			}
		};
		// Only on the main thread does the toast show before this call returns. From any other
		// thread it is posted and shows later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showToast(Context context, String msg, int gravity) {
		show(context, msg, gravity);
	}

	public static void showAtGravity(Context context, String msg, int gravity) {
		show(context, msg, gravity);
	}

	public static void showAtGravity(Context context, String msg, int duration, int gravity) {
		show(context, msg, duration, gravity);
	}

	public static void showWithGravity(Context context, String msg, int gravity) {
		show(context, msg, gravity);
	}

	public static void showWithGravity(Context context, String msg, int duration, int gravity) {
		show(context, msg, duration, gravity);
	}

	public static void showToastWithGravity(Context context, String msg, int duration, int gravity) {
		show(context, msg, duration, gravity);
	}

	public static void showWithDuration(Context context, String msg, int duration) {
		show(context, msg, duration, 0);
	}
}
