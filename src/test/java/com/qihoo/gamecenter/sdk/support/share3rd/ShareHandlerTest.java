package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The share screen (2069) hosted as the container runs it, answering the share's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ShareHandlerTest {
	/**
	 * Hosts ShareHandler with a URL share by the given way.
	 */
	private LoginHost share(String way) {
		LoginHost.nextModule = new ShareHandler();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginHost.class).putExtra("share_type", way)
				.putExtra("share_method", "share_type_url").putExtra("share_url", "http://game.example/invite")
				.putExtra("share_title", "t").putExtra("share_desc", "d").putExtra("share_icon", "http://game.example/i.png");
		LoginHost host = Robolectric.buildActivity(LoginHost.class, intent).setup().get();
		// Advances the main looper 1 s, so tasks delayed up to that point run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return host;
	}

	@Test
	public void clipboardAnswersOkWithTheLinkCopied() {
		LoginHost host = share("share2_clip_board");
		// errno is 1 for ok, -1 for failure and -2 for cancel, as these tests expect.
		assertEquals("[{\"errno\":1,\"share_way\":\"share2_clip_board\",\"errmsg\":\"ok\"}]", host.results.toString());
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://game.example/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(host.isFinishing());
	}

	@Test
	public void wechatAnswersNotInstalled() {
		// A WeChat app id is stored, and the answer is still that WeChat is not installed.
		PrefUtil.putString(RuntimeEnvironment.getApplication(), "share_weixin_appid", "wx1");
		LoginHost host = share("share2_wx_friends");
		assertEquals("[{\"errno\":-1,\"share_way\":\"share2_wx_friends\",\"errmsg\":\"未安装微信\"}]", host.results.toString());
	}

	@Test
	public void menuCancelledAnswersCancel() {
		LoginHost host = share("share_default");
		// Back on the menu cancels the share. The looper is drained again so the answer is
		// recorded.
		host.onBackPressed();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("[{\"errno\":-2,\"share_way\":\"share_default\",\"errmsg\":\"cancel\"}]", host.results.toString());
	}
}
