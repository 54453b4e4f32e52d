package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoginCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import standin.LoginEndpoints;
import standin.StandInServer;

/** The registration and SMS login screens, each on an activity with a flow that records what they ask. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationDialogsTest {

	/**
	 * An activity that keeps every execCallback result in order and ignores the control handed to
	 * it.
	 */
	public static class Host extends Activity implements ActivityCallback {
		final List<String> results = new ArrayList<String>();

		public void setActivityControl(ActivityControl control) {
		}

		public void execCallback(String result) {
			results.add(result);
		}
	}

	/**
	 * Records each onAction as {viewType, params} and gives its own CertConfig to the screens.
	 */
	static class Flow implements LoginActionListener {
		final List<Object[]> actions = new ArrayList<Object[]>();
		final CertConfig config;

		Flow(Activity activity) {
			config = new CertConfig(activity, new Intent());
		}

		public void onAction(int viewType, Map params) { actions.add(new Object[] {viewType, params}); }
		public void onOpenLogin() {}
		public int getCurrentViewType() { return 0; }
		public void showConfirmDialog(String m, String l, String r, DialogListener d) {}
		public void dismissDialog() {}
		public CertConfig getCertConfig() { return config; }
	}

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/**
	 * Same polling as LoginDispatcherTest but on a condition; returns its last state, so
	 * assertTrue fails on a timeout.
	 */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	/**
	 * Reads private fields by name: renaming one in a dialog breaks the test only when it runs.
	 */
	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	@Test
	public void aRandomAccountIsRegisteredWithTheCaptchaTheServerAsksFor() throws Exception {
		Host activity = Robolectric.buildActivity(Host.class).setup().get();
		SdkPrefs.setUserAgreement(activity, true);
		final Flow flow = new Flow(activity);
		final RandomAccountInputDialog dialog = new RandomAccountInputDialog(activity, new Intent(), flow);
		dialog.setManualLoginProgress(new ManualLoginProgress(activity, "random"));
		activity.setContentView(dialog);

		View register = field(dialog, "registerButton");
		final View verifyRow = field(dialog, "verifyRow");
		((EditText) field(dialog, "pwdInput")).setText("kq7w2z9");
		// The first click goes without a captcha.
		register.performClick();
		// the server asks for a captcha: the screen shows one
		assertTrue(await(() -> verifyRow.getVisibility() == View.VISIBLE && field(dialog, "captchaSc") != null));
		String sc = field(dialog, "captchaSc");
		((EditText) field(dialog, "verifyInput")).setText(LoginEndpoints.captchaCode(sc));
		register.performClick();

		assertTrue(await(() -> !flow.actions.isEmpty()));
		// Once registered, the flow is asked for view 2 with the login params: the typed password,
		// login_type "1", the random-account flag as the string "true" and a name starting with
		// "player".
		assertEquals(2, flow.actions.get(0)[0]);
		Map login = (Map) flow.actions.get(0)[1];
		assertEquals("kq7w2z9", login.get("login_pwd"));
		assertEquals("1", login.get("login_type"));
		assertEquals("true", login.get("login_random_account"));
		assertTrue(((String) login.get("login_name")).startsWith("player"));
	}

	@Test
	public void anSmsCodeSentToTheTypedNumberLogsItIn() throws Exception {
		final Host activity = Robolectric.buildActivity(Host.class).setup().get();
		final Flow flow = new Flow(activity);
		UseOtherPhoneNumRegDialog phone = new UseOtherPhoneNumRegDialog(activity, null, new Intent(), flow);
		phone.setManualLoginProgress(new ManualLoginProgress(activity, "phone"));
		View send = field(phone, "sendButton");
		EditText number = field(phone, "phoneEdit");

		// With no number typed, the tip shows in text view 10001 of errorTipLayout and nothing
		// reaches the flow.
		send.performClick();
		View tip = field(phone, "errorTipLayout");
		assertEquals("手机号不能为空", ((TextView) tip.findViewById(10001)).getText().toString());
		assertTrue(flow.actions.isEmpty());

		number.setText("13900002222");
		send.performClick();
		assertTrue(await(() -> !flow.actions.isEmpty()));
		// Sending the code asks for view 8 with the number as phone_number; these same params open
		// the code screen.
		assertEquals(8, flow.actions.get(0)[0]);
		Map sent = (Map) flow.actions.get(0)[1];
		assertEquals("13900002222", sent.get("phone_number"));

		RegWaitSmsCodeDialog code = new RegWaitSmsCodeDialog(activity, null, new Intent(), flow);
		code.setManualLoginProgress(new ManualLoginProgress(activity, "code"));
		code.showWithParams(sent);
		((EditText) field(code, "smsCodeInput")).setText(LoginEndpoints.smsCode("13900002222"));
		((View) field(code, "registerButton")).performClick();
		// The login's answer goes to the activity's execCallback; then the flow gets view 0 and
		// the activity finishes.
		assertTrue(await(() -> !activity.results.isEmpty()));
		JSONObject result = new JSONObject(activity.results.get(0));
		assertEquals(0, result.getInt("errno"));
		assertNotNull(result.getJSONObject("data").getString("access_token"));
		assertEquals(0, flow.actions.get(1)[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneKeyRegistersThePhonesNumberAndLogsItInByToken() throws Exception {
		Host activity = Robolectric.buildActivity(Host.class).setup().get();
		SdkPrefs.setUserAgreement(activity, true);
		// A ready SIM with a line number: the one-key login takes the phone's own number from it.
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		sim.setSimState(TelephonyManager.SIM_STATE_READY);
		sim.setLine1Number("13700003333");
		final Flow flow = new Flow(activity);
		OneKeyLoginDlg dialog = new OneKeyLoginDlg(activity, "onekey", new Intent(), flow);
		dialog.setManualLoginProgress(new ManualLoginProgress(activity, "onekey"));

		((View) field(dialog, "oneKeyButton")).performClick();
		assertTrue(await(() -> !flow.actions.isEmpty()));
		assertEquals(2, flow.actions.get(0)[0]);
		Map login = (Map) flow.actions.get(0)[1];
		// View 2 with the number as token_login_account, login_type "4" and a token in
		// token_login_token.
		assertEquals("13700003333", login.get("token_login_account"));
		assertEquals("4", login.get("login_type"));

		// the token logs the number in once, as the login form sends it (no password: not to the account service)
		CertConfig config = flow.config;
		// The same account and token as the one-key screen gave, with method type 3.
		config.setTokenInfo(new CertConfig.TokenInfo("13700003333", (String) login.get("token_login_token"), null));
		config.setLoginMethodType(3);
		LoginParams params = config.buildLogin(true, true, null, null);
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		config.login(new LoginCallback() {
			public void onResult(JSONObject json) {
				result.set(json);
			}
		}, params, params.isPwdNone());
		assertTrue(await(() -> result.get() != null));
		assertEquals(0, result.get().getInt("errno"));
	}
}
