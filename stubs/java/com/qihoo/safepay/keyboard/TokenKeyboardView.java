/*
 * Stand-in for the vendor's safe-pay keyboard SDK (a separate product): the keyboard that turns the
 * typed password into a token. getToken sends the password to the coin-pay server
 * (coinpay.example/mobilepwd/token), which checks it and answers the token; the handler gets the
 * answer on the main thread.
 */
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentero.qcoinpay.QcoinBaseResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TokenKeyboardView extends KeyboardView {
	public static final String TOKEN_URL = "https://coinpay.example/mobilepwd/token";

	public TokenKeyboardView(Context context) {
		super(context);
	}

	/** scene names the use ("mixpay"); the phone parts identify the user's bound numbers. */
	public void getToken(Context context, final QcoinBaseResponseHandler handler, final String scene, final String qid,
			final String phone1, final String phone2) {
		final String pwd = typed.toString();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String body = "scene=" + enc(scene) + "&qid=" + enc(qid) + "&phonepwd=" + enc(pwd) + "&phone1="
							+ enc(phone1) + "&phone2=" + enc(phone2);
					HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					final int status = conn.getResponseCode();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					final JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
					main.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(null, (Object) answer);
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							handler.onNetWorkError(-1, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
