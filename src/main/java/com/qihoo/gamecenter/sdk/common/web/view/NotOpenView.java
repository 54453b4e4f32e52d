package com.qihoo.gamecenter.sdk.common.web.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.BackgroundDrawables;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;

/**
 * The page shown in place of a web page that could not be opened: an icon, what went wrong
 * (no network, or the page failed) and a button that loads the page again.
 */
public class NotOpenView extends LinearLayout {
	private final TextView tips;
	private OnRefreshListener listener;

	public NotOpenView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFFFFFFF);
		setClickable(true);

		ImageView icon = new ImageView(activity);
		icon.setImageDrawable(BackgroundDrawables.getDrawable(activity, "", 67108880));
		addView(icon);

		tips = new TextView(activity);
		tips.setTextColor(0xFF666666);
		tips.setGravity(Gravity.CENTER);
		tips.setPadding(0, 20, 0, 20);
		addView(tips);

		Button refresh = new Button(activity);
		BackgroundDrawables.setButtonDrawables(activity, refresh, 201326606, 201326607, 201326606);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
		addView(refresh, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		update();
	}

	public void setOnRefreshWebview(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Tells again whether the network is missing or the page failed. */
	public void update() {
		if (ConnectionTools.isNetworkConnected(getContext())) {
			tips.setText(StringResources.getString(StringKey.err_tip));
		} else {
			tips.setText(StringResources.getString(StringKey.network_not_connected) + ","
					+ StringResources.getString(StringKey.pls_check_net_then_retry));
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
