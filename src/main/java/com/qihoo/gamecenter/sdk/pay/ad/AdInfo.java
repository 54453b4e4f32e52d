package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/** The ad shown after a payment: its picture and the page it opens. */
public class AdInfo {
	public String imageUrl;
	public String link;

	/** null when the answer names no picture. */
	public static AdInfo fromJson(JSONObject data) {
		AdInfo info = new AdInfo();
		// A missing imageUrl reads as "", so the null check below returns null.
		info.imageUrl = data.optString("imageUrl");
		info.link = data.optString("link");
		return TextUtils.isEmpty(info.imageUrl) ? null : info;
	}

	public void open(Context context) {
		// With no link, opening does nothing.
		if (!TextUtils.isEmpty(link)) {
			// NEW_TASK lets a non-activity context start the page.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public String toString() {
		return "AdInfo [imageUrl=" + imageUrl + ", link=" + link + "]";
	}
}
