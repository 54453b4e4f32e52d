package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordDialogTest {

	@Test
	public void theWebLinkOpensTheAccountPageAndIKnowGoesBackToTheLoginForm() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> shown = new ArrayList<Integer>();
		// Records each view type asked for; the current view type is 9.
		LoginActionListener flow = new LoginActionListener() {
			public void onAction(int viewType, Map params) { shown.add(viewType); }
			public void onOpenLogin() {}
			public int getCurrentViewType() { return 9; }
			public void showConfirmDialog(String m, String l, String r, DialogListener d) {}
			public void dismissDialog() {}
			public CertConfig getCertConfig() { return null; }
		};
		FindPasswordDialog dialog = new FindPasswordDialog(activity, "find", new Intent(), flow);

		// View ids are LoginViewIds ordinals.
		TextView link = (TextView) dialog.findViewById(LoginViewIds.FIND_PWD_HTTP_ID.ordinal());
		Spanned text = (Spanned) link.getText();
		// Clicks the first clickable span in the link's text.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://i.account.example", opened.getDataString());

		dialog.findViewById(LoginViewIds.I_KNOW_VIEW_ID.ordinal()).performClick();
		assertEquals("[2]", shown.toString());
	}
}
