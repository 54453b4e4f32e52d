package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

/** The bulletin detail's web view, which tells a listener of its scrolling. */
public class BulletinWebView extends WebViewEx {

	public interface ScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollListener scrollListener;

	public BulletinWebView(Context context) {
		super(context);
	}

	public void setScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
