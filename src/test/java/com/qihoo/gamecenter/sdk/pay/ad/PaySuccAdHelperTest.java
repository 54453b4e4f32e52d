package com.qihoo.gamecenter.sdk.pay.ad;

import static com.qihoo.gamecenter.sdk.pay.task.PayTasksTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.AppContext2;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.CreateOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.PayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaySuccAdHelperTest {
	@Test
	public void aPaidOrderShowsThePayAd() throws Exception {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "key-of-the-game");
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
		// The game activity stands as the SDK's main activity, with the app key in its meta-data
		// and a saved user and token.
		AppContext2.mainActivity = game;
		AccountInfo.saveQid(game, "u9");
		AccountInfo.saveToken("token-9");
		Intent pay = new Intent().putExtra("function_code", 1025).putExtra("amount", "600");

		final AtomicReference<String> orderId = new AtomicReference<>();
		CreateOrderTask order = new CreateOrderTask(game, pay);
		order.setCallback((code, view, args) -> orderId.set((String) args[0]));
		order.start();
		// The order is marked paid only after CreateOrderTask has reported its id as args[0].
		// await returns null after about 10 seconds without an answer.
		PayEndpoints.markPaid(await(orderId));
		final AtomicReference<PayOrderResult.PayResult> paid = new AtomicReference<>();
		new PayOrderResult(game, new HttpCallback<PayOrderResult.PayResult>() {
			@Override
			public void onResult(int code, String message, PayOrderResult.PayResult result) {
				paid.set(result);
			}
		}).execute(orderId.get(), "token-9", "0");
		// The pay ad helper is only given a result whose error code is 0, meaning a paid order.
		assertEquals(0, await(paid).getErrorCode());

		PaySuccAdHelper.showPaySuccessAd(paid.get(), game, pay);
		AtomicReference<Dialog> shown = new AtomicReference<>();
		// The dialog appears asynchronously, so the main looper is idled until ShadowDialog
		// reports one, for up to about 10 seconds.
		for (int i = 0; i < 1000 && shown.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			shown.set(ShadowDialog.getLatestDialog());
		}
		assertNotNull(shown.get());
		assertTrue(shown.get() instanceof PaySuccAdDialog);
		assertTrue(shown.get().isShowing());
	}
}
