package com.qihoo.gamecenter.sdk.support.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quit dialog (2050) hosted as the container runs it. */
@RunWith(RobolectricTestRunner.class)
public class SupportDialogModuleTest {

	/**
	 * nextModule is set anew for each host that is built, because the second open() needs its own
	 * module.
	 */
	private static LoginHost open() {
		LoginHost.nextModule = new SupportDialogModule();
		return Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", 2050)).setup().get();
	}

	/**
	 * The dialog answers exactly one JSON string and then finishes the host.
	 */
	private static JSONObject answer(LoginHost host) throws Exception {
		assertTrue(host.isFinishing());
		assertEquals(1, host.results.size());
		return new JSONObject(host.results.get(0));
	}

	@Test
	public void exitAndBackAnswerThePlayersChoice() throws Exception {
		LoginHost host = open();
		ArrayList<View> exit = new ArrayList<View>();
		// The exit button is found by its text, "quit_btn".
		host.getWindow().getDecorView().findViewsWithText(exit, "quit_btn", View.FIND_VIEWS_WITH_TEXT);
		exit.get(0).performClick();
		JSONObject json = answer(host);
		// Exit answers 2, and the back key answers 0.
		assertEquals(2, json.getInt("which"));
		assertEquals("退出游戏", json.getString("label"));

		host = open();
		host.onBackPressed();
		json = answer(host);
		assertEquals(0, json.getInt("which"));
		assertEquals("返回键/X关闭", json.getString("label"));
	}
}
