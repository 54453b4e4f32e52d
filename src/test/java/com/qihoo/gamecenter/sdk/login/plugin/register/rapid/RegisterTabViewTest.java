package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.register.view.TabPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTabViewTest {

	private static TabPage page(final View view) {
		return new TabPage() {
			public View getView() { return view; }
			public void onSelected() {}
			public void onDeselected() {}
		};
	}

	@Test
	public void aTappedTabShowsItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RegisterTabView tabs = new RegisterTabView(activity, "reg");
		View phone = new View(activity);
		View account = new View(activity);
		RegisterTabView.TabItem first = tabs.new TabItem();
		first.title = "phone";
		first.page = page(phone);
		RegisterTabView.TabItem second = tabs.new TabItem();
		second.title = "account";
		second.page = page(account);
		tabs.setTabs(new RegisterTabView.TabItem[] { first, second }, 0);

		ViewGroup bar = (ViewGroup) tabs.getChildAt(0);
		FrameLayout content = (FrameLayout) tabs.getChildAt(1);
		assertEquals("account", ((TextView) bar.getChildAt(1)).getText().toString());
		assertSame(phone, content.getChildAt(0));
		bar.getChildAt(1).performClick();
		assertSame(account, content.getChildAt(0));
	}
}
