package com.fentenix.alpha.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentenix.alpha.interfaces.bean.OrderBean;
import com.fentenix.alpha.interfaces.callback.PayCallback;
import com.fentenix.alpha.utils.PayTypeChecker;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.PayGatewayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * The hub opens the pay page for an order; the test stands in for the WebView, which Robolectric
	 * doesn't run: it reads the page and follows its link that ends in {@code end}. Returns what the
	 * hub's pay callback heard.
	 */
	private static String payOnPage(String end) throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] heard = new String[1];
		OrderBean bean = new OrderBean(PayTypeChecker.UNIONPAY);
		// PayParam gives the page URL and the GET method the WebActivity loads it with.
		bean.setPayParam(new JSONObject().put("url", "https://api.example/v4/webpay?OT=OT-web").put("type", "GET").toString());
		SdkMainPayHub.getInstance().callWebPay(game, bean, new PayCallback() {
			public void onPaySuccess() {
				heard[0] = "success";
			}

			public void onPayFail(String msg) {
				heard[0] = "fail";
			}

			public void onPayCancel(int code) {
				heard[0] = "cancel";
			}
		});
		// WebActivity is built from the intent the hub started from the game activity.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The WebView is taken as the first child of the content view's first child, so a layout
		// change breaks this lookup.
		WebView view = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowWebView web = shadowOf(view);
		String html;
		// Robolectric doesn't load pages, so the last loaded URL is fetched here directly.
		try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
			html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
		Matcher link = Pattern.compile("href=\"(http://127\\.0\\.0\\.1/[^\"]*" + end + ")\"").matcher(html);
		assertTrue(html, link.find());
		// The client must take over the link by returning true, and the page must be finishing
		// afterwards.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
		assertTrue(page.isFinishing());
		return heard[0];
	}

	@Test
	public void payPageEndsInSuccessOrCancel() throws Exception {
		StandInServer.start();
		// The order is marked paid before both runs.
		PayGatewayEndpoints.setPaid("OT-web");
		assertEquals("success", payOnPage("SUCCESS"));
		assertEquals("cancel", payOnPage("CANCEL"));
	}
}
