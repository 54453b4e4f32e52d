package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.view.WebviewErrPageView;

/**
 * The page shown in place of a web page that could not be opened: the SDK's web error page, whose
 * tips tell what went wrong (no network, or the page failed) and whose button loads the page again.
 */
public class NotOpenView extends WebviewErrPageView {
	private final Refresh refresh;

	public NotOpenView(Activity activity) {
		this(activity, new Refresh());
	}

	/**
	 * One Refresh is the button's listener and is also kept in the field, so a listener set later
	 * still gets the clicks.
	 */
	private NotOpenView(Activity activity, Refresh refresh) {
		super(activity, refresh);
		this.refresh = refresh;
		// Tips are set once here. After that, only update changes them.
		update();
	}

	public void setOnRefreshWebview(OnRefreshListener listener) {
		refresh.listener = listener;
	}

	/** Tells again whether the network is missing or the page failed. */
	public void update() {
		if (ConnectionTools.isNetworkConnected(getContext())) {
			setViewTips(StringResources.getString(StringKey.err_tip));
		} else {
			setViewTips(StringResources.getString(StringKey.network_not_connected) + ","
					+ StringResources.getString(StringKey.pls_check_net_then_retry));
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Hands the retry button's click to the listener the page was last given. */
	private static class Refresh implements View.OnClickListener {
		/**
		 * Null until setOnRefreshWebview is called; until then a click does nothing.
		 */
		OnRefreshListener listener;

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onRefresh();
			}
		}
	}
}
