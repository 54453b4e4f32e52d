package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.support.cservice.FAQLayout;
import com.qihoo.gamecenter.sdk.support.cservice.MessageFlow;
import com.qihoo.gamecenter.sdk.support.cservice.ReplyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.FeedbackEndpoints;
import standin.StandInServer;

/** Customer service (2059) hosted as the container runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackModuleTest {
	/**
	 * The module's root view: child 0 holds the tab buttons and child 1 the tab contents, as tab()
	 * reads them.
	 */
	private ViewGroup page;

	@Before
	public void open() throws Exception {
		StandInServer.start();
		// Set before the activity is built, so the host set up below runs this module.
		LoginHost.nextModule = new FeedbackModule();
		LoginHost host = Robolectric.buildActivity(LoginHost.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginHost.class)).setup().get();
		page = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Clicks the tab button at index and returns the last child of the content area, which is the
	 * view that tab just added.
	 */
	private View tab(int index) throws Exception {
		((ViewGroup) page.getChildAt(0)).getChildAt(index).performClick();
		return ((ViewGroup) page.getChildAt(1)).getChildAt(((ViewGroup) page.getChildAt(1)).getChildCount() - 1);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), draining the main looper each round so
	 * posted work runs. On timeout it returns quietly, and the assertions after it report the
	 * failure.
	 */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void questionsArePostedAndListedBackButAnEmptyOneIsNot() throws Exception {
		MessageFlow flow = (MessageFlow) tab(2);
		final ListView list = (ListView) flow.getChildAt(0);
		ViewGroup bar = (ViewGroup) flow.getChildAt(1);
		TextView input = (TextView) bar.getChildAt(0);
		View send = bar.getChildAt(1);
		// Waits for the list's adapter, so the counts below are read from it.
		await(() -> list.getAdapter() != null);
		// Counted before the empty send, so the assertion shows that the empty send opened no
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();

		send.performClick();
		assertEquals("an empty question is not sent", dialogs, ShadowDialog.getShownDialogs().size());

		input.setText("Where is my order?");
		send.performClick();
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Where is my order?", ((ReplyItem) list.getAdapter().getItem(0)).content);

		input.setText("And my coins?");
		send.performClick();
		await(() -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("And my coins?", ((ReplyItem) list.getAdapter().getItem(1)).content);
	}

	@Test
	public void faqFallsBackToItsOwnListWhenTheServerIsDown() throws Exception {
		// The flag is static, so the finally block resets it even when an assertion fails.
		FeedbackEndpoints.setFaqDown(true);
		try {
			final FAQLayout faq = (FAQLayout) tab(1);
			// Waits until the fallback ScrollView is child 0.
			await(() -> faq.getChildAt(0) instanceof ScrollView);
			ViewGroup cards = (ViewGroup) ((ScrollView) faq.getChildAt(0)).getChildAt(0);
			assertEquals(6, cards.getChildCount());
			assertTrue(((TextView) ((ViewGroup) cards.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("1."));
		} finally {
			FeedbackEndpoints.setFaqDown(false);
		}
	}
}
