package com.fentenix.alpha.interfaces.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fentenix.alpha.AppContext2;
import com.fentenix.alpha.interfaces.callback.QueryResultCallback;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PayGatewayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QueryPayResultTest {

	/** Waits for a give-up dialog other than old (the wait dialog on the way is an AlertDialog too). */
	private static AlertDialog awaitDialog(AlertDialog old) throws Exception {
		// Polls for about 10 s, idling the main looper each round.
		for (int i = 0; i < 1000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so the wait dialog has to be skipped
			// explicitly. Comparing with old skips the dialog already answered.
			if (latest != old && !(latest instanceof ProgressDialog)) {
				return latest;
			}
		}
		throw new AssertionError("no give-up dialog");
	}

	/** The stand-in can't read the encrypted query: the user is asked, queries again, then gives up. */
	@Test
	public void failedQueryIsAskedAgainOrGivenUp() throws Exception {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext2.getInstance().init(game);
		final StringBuilder heard = new StringBuilder();
		int before = PayGatewayEndpoints.unreadable().size();
		new QueryPayResult(game).queryResult("TT1", "OT1", new QueryResultCallback() {
			public void onSuccess(QueryRsp rsp) {
				heard.append("success");
			}

			public void onFail(QueryRsp rsp) {
				heard.append("fail");
			}

			public void onCancelQuery() {
				heard.append("cancel");
			}
		});
		AlertDialog ask = awaitDialog(null);
		// The positive button queries again. That query fails too, which brings up a second
		// dialog.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The negative button gives up and must end in onCancelQuery alone.
		awaitDialog(ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", heard.toString());
		// Two queries went out, the first and the retry, and the server could read neither.
		assertEquals(before + 2, PayGatewayEndpoints.unreadable().size());
	}
}
