package com.qihoo.gamecenter.sdk.qrpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginHost;
import com.qihoo.gamecenter.sdk.pay.modules.PayTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayEndpoints;
import standin.StandInServer;

/** The cloud runtime's QR pay (QRPayLauncher) of a WeChat order (1036). */
@RunWith(RobolectricTestRunner.class)
public class QRPayLauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> results = new ArrayList<String>();

	/**
	 * Depth-first search of the view tree for the first ImageView whose background is a bitmap. It
	 * returns null until the QR image is set, and the wait below relies on that.
	 */
	private static Bitmap qr(View view) {
		if (view instanceof ImageView && view.getBackground() instanceof BitmapDrawable) {
			return ((BitmapDrawable) view.getBackground()).getBitmap();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Bitmap found = qr(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private LoginHost open(String amount) {
		// The host activity runs whatever module is set here, so this must be set before the
		// activity is built.
		LoginHost.nextModule = new QRPayLauncher();
		return Robolectric.buildActivity(LoginHost.class, new Intent(app, LoginHost.class).putExtra("function_code", 1036)
				.putExtra("amount", amount).putExtra("product_name", "gems").putExtra("app_order_id", "Q1")
				.putExtra("callback_id", CallbackRegistry.register(results::add))).setup().get();
	}

	@Test
	public void theQrCodeCarriesTheOrdersPayDataAndThePollEndsWhenItIsPaid() throws Exception {
		StandInServer.start();
		// The host hands the pay's result to the callback it registered, as the SDK's host does.
		EventReporter.initBizCallback(app, new EventReporter.Callback() {
			public void onCpCallbackFinished(Object callback, String json) {
				((IDispatcherCallback) callback).onFinished(json);
			}

			// The remaining host hooks are not used by this pay and return empty values.
			public void sendHostCommand(Context c, String act, long what, HashMap params) {}
			public void sendStatEvent(Context c, String statName, HashMap params) {}
			public int getMaxSdkVersion() { return -1; }
			public int getMinSdkVersion() { return -1; }
			public String getAppId() { return null; }
			public Activity getWorkActivity2() { return null; }
			public int getHaiMaYunStatus() { return 0; }
			public void sendHandlerCommand(Integer msgId, Integer subMsgId, Object param) {}
		});
		AccountInfo.saveQid(app, "u25");
		AccountInfo.saveToken("token-25");

		// An amount of "0" is refused at once with error_code 1. Removing that result leaves the
		// list empty for the second pay.
		open("0");
		assertEquals(1, JsonUtil.parseJsonObject(results.remove(0)).getInt("error_code"));

		final LoginHost host = open("600");
		// The QR image appears only after the order is created in the background, so wait for it.
		PayTest.await(() -> qr(host.getWindow().getDecorView()) != null);
		Bitmap bitmap = qr(host.getWindow().getDecorView());
		// The luminance source takes packed ARGB ints, one per pixel, row by row.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String payData = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("weixin://wxpay/bizpayurl?pr=" + PayEndpoints.lastOrderId(), payData);

		// paid well after the first poll (120 asks answered at once took less than these 8 s)
		final long paidAt = System.currentTimeMillis() + 8000;
		// Marking the order paid only after this wait makes the launcher poll at least once while
		// it is unpaid.
		PayTest.await(() -> System.currentTimeMillis() >= paidAt);
		PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		PayTest.await(() -> !results.isEmpty());
		// Once it is paid, the poll ends and the callback gets error_code 0.
		assertEquals(0, JsonUtil.parseJsonObject(results.get(0)).getInt("error_code"));
		// The callback is process-wide, so it is cleared to keep later tests from delivering here.
		EventReporter.initBizCallback(null, null);
	}
}
