package com.qihoo.gamecenter.sdk.common.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
	/**
	 * Cookies are set and read under this URL, so it must match what loadUrl gets.
	 */
	private static final String PAGE = "http://localhost/bbs/index.html";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final WebViewer viewer = new WebViewer(activity);

	/**
	 * The last URL the web view actually got; null until the viewer hands one over.
	 */
	private String loaded() {
		return shadowOf(viewer.getWeibView()).getLastLoadedUrl();
	}

	@Test
	public void aPageWithCookiesLoadsOnceTheyAreSetAndLosesThemOnDestroy() {
		viewer.setCookies(new String[] { "Q=u1" }, null, "/", null);
		viewer.loadUrl(PAGE);
		// With cookies pending, loadUrl holds the page back: the cookie is already set, but
		// nothing has reached the web view yet.
		assertNull(loaded());
		assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("Q=u1"));

		// The held load runs within 100 ms of main-looper time.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(PAGE, loaded());

		// destory clears this page's cookies as well as destroying the web view.
		viewer.destory();
		assertNull(CookieManager.getInstance().getCookie(PAGE));
		assertTrue(shadowOf(viewer.getWeibView()).wasDestroyCalled());
	}

	@Test
	public void aPageThatDoesNotLoadShowsTheErrorPageWhoseButtonLoadsItAgain() throws Exception {
		viewer.setCookieIsAllowSet(false);
		viewer.loadUrl(PAGE);
		WebView web = viewer.getWeibView();
		// Only a start is reported, never a finish; 20 s of looper time lets the viewer give up
		// and show its error page.
		shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

		// The error page is the viewer's second child.
		NotOpenView error = (NotOpenView) viewer.getChildAt(1);
		assertEquals(View.VISIBLE, error.getVisibility());
		// its tip is a hidden text of the string table: it reads as its key's name
		assertEquals("err_tip", ((TextView) ((ViewGroup) error.getChildAt(0)).getChildAt(2)).getText().toString());
		screen("webviewer-error.png");

		// Loading another URL first, so the retry's reload of PAGE shows as the last loaded URL.
		web.loadUrl("about:blank");
		// the retry button, last under the page's box of icon, title and tips
		((ViewGroup) error.getChildAt(0)).getChildAt(3).performClick();
		assertEquals(PAGE, loaded());
	}

	/**
	 * Lays the viewer out at 360x480 and writes it as a PNG under target/screens; it asserts
	 * nothing.
	 */
	private void screen(String name) throws Exception {
		activity.setContentView(viewer);
		// Exact specs and a matching layout, so the drawing fills the bitmap of the same size.
		viewer.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		viewer.layout(0, 0, 360, 480);
		Bitmap bitmap = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
		viewer.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// PNG is lossless and ignores the quality argument.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
