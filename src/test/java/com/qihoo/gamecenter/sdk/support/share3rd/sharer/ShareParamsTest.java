package com.qihoo.gamecenter.sdk.support.share3rd.sharer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A share (2069) by the way its intent names, as the share screen starts it once it read the intent. */
@RunWith(RobolectricTestRunner.class)
public class ShareParamsTest {
	private final List<String> results = new ArrayList<String>();
	private ShareParams params;

	/**
	 * A URL share with an empty icon. Each callback is recorded as "type,errCode,errMsg".
	 */
	private void share(Activity activity, String way, String appid) {
		Intent intent = new Intent().putExtra("share_type", way).putExtra("share_method", "share_type_url")
				.putExtra("share_url", "http://game.example/invite").putExtra("share_title", "t")
				.putExtra("share_desc", "d").putExtra("share_icon", "");
		params = new ShareParams(activity);
		params.setIntent(intent);
		params.share(appid, new BaseSharer.ShareCallback() {
			public void onShareResult(int type, String errCode, String errMsg) {
				// Empty code and message give "1,,".
				results.add(type + "," + errCode + "," + errMsg);
			}
		});
		ShadowLooper.idleMainLooper();
	}

	@After
	public void release() {
		// Releases the last ShareParams the test built.
		params.release();
	}

	@Test
	public void clipboardShareCopiesTheLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		share(activity, "share2_clip_board", "sdk_key");
		assertEquals("[1,,]", results.toString());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://game.example/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void wechatShareFailsWithoutTheApp() {
		// The WeChat timeline answers type 3 with -1.
		share(Robolectric.buildActivity(Activity.class).setup().get(), "share2_wx_timeline", "wx123");
		assertEquals("[3,-1,未安装微信]", results.toString());
	}
}
