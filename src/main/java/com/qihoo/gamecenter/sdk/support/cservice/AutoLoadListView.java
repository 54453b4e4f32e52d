package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.widget.ListView;

/**
 * A list that asks for more when pulled past an end: newer posts at the top, older at the bottom,
 * one load per end at a time until finishLoading.
 */
public class AutoLoadListView extends ListView {

	public interface OnLoadListener {
		void loadNewer();

		void loadOlder();
	}

	private OnLoadListener listener;
	private boolean loadingNewer;
	private boolean loadingOlder;

	public AutoLoadListView(Activity activity) {
		super(activity);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * That end is unlocked whether or not the load succeeded.
	 */
	public void finishLoading(boolean newer, boolean ok) {
		if (newer) {
			loadingNewer = false;
		} else {
			loadingOlder = false;
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// A scrollY of 0 means no over-scroll past either end.
		if (listener == null || scrollY == 0) {
			return;
		}
		// A negative value is past the top, which loads newer posts; a positive value is past the
		// bottom, which loads older ones.
		if (scrollY < 0 && !loadingNewer) {
			// The flag is set before calling out, so over-scroll events repeating during the load
			// start no second one.
			loadingNewer = true;
			listener.loadNewer();
		} else if (scrollY > 0 && !loadingOlder) {
			loadingOlder = true;
			listener.loadOlder();
		}
	}
}
