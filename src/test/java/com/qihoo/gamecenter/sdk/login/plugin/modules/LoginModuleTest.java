package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView.ButtonType;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ViewId;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalManager;

import java.io.File;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.BulletinEndpoints;
import standin.LoginEndpoints;
import standin.StandInServer;

/** The login (257, 258) on a host activity, as the container runs it, against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	/**
	 * Runs before every test in this class; the login server is started each time.
	 */
	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		SdkPrefs.setUserExperienceJoined(RuntimeEnvironment.getApplication(), true);
	}

	/** As the SDK's end does (MatrixSdk.destroy). */
	@After
	public void tearDown() {
		// The bulletin initializers are singletons, so they are reset here. Without this, one
		// test's fetched bulletins and ready flags would carry into the next test.
		CompetitionBulletinInitializer.getInstance().reset();
		CompetitionBulletinInitializer2.getInstance().reset(true);
		// Withdraws everything published, so a later test's login end opens no bulletin left over
		// from this one.
		BulletinEndpoints.withdrawAll();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about 10 s. Each pass drains the main looper so
	 * posted callbacks run. The final call decides, so a condition that becomes true on the last
	 * pass still passes.
	 */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	static LoginHost start(int functionCode) throws Exception {
		// The module is parked in a static before the activity is built. typeAndLogIn reads it
		// back from there, so it only drives the host started most recently.
		LoginHost.nextModule = new LoginModule();
		return Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", functionCode)).setup().get();
	}

	static void typeAndLogIn(LoginHost host, String name, String password) {
		// The form is taken from the module last handed to the host, not from the host passed in.
		Object form = ReflectionHelpers.getField(LoginHost.nextModule, "loginInput");
		ReflectionHelpers.<EditText>getField(form, "userNameInput").setText(name);
		ReflectionHelpers.<EditText>getField(form, "pwdInput").setText(password);
		// The login button is found by its tag, not by its text.
		host.getWindow().getDecorView().findViewWithTag(ButtonType.emLoginBtn).performClick();
	}

	@Test
	public void logsInWithThePasswordAndAutomaticallyOnTheNextStart() throws Exception {
		String qid = LoginEndpoints.addAccount("player_a", "pass1234");
		final LoginHost host = start(258);
		// The screen builds its views after start, so the test waits for the name field before
		// typing.
		assertTrue(await(() -> host.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal()) != null));

		typeAndLogIn(host, "player_a", "wrong99");
		final TextView tip = (TextView) host.findViewById(ViewId.INPUT_TIP_ID.ordinal());
		// A wrong password only shows the error tip. The results list must stay empty, and the
		// host stays open for the second try.
		assertTrue(await(() -> tip.getText().toString().startsWith("pay_login_pwd_error")));
		assertTrue(host.results.isEmpty());

		typeAndLogIn(host, "player_a", "pass1234");
		assertTrue(await(() -> !host.results.isEmpty()));
		JSONObject data = new JSONObject(host.results.get(0)).getJSONObject("data");
		assertEquals(qid, data.getString("qid"));
		assertTrue(data.getString("access_token").length() > 0);
		// A successful login delivers one result with the qid and token, then finishes the host.
		assertTrue(host.isFinishing());
		// its end tells the float window that an account is logged in
		ReflectionHelpers.<ActivityControl>getField(host, "control").onDestroyControl();
		// Only the last broadcast is checked, since earlier ones in the same application may
		// precede it.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(PersonalManager.ACTION_LOGIN, sent.get(sent.size() - 1).getAction());
		assertTrue(sent.get(sent.size() - 1).getBooleanExtra("login_success", false));

		// the next login needs nothing typed: the stored account logs in
		final LoginHost next = start(257);
		assertTrue(await(() -> !next.results.isEmpty()));
		assertEquals(qid, new JSONObject(next.results.get(0)).getJSONObject("data").getString("qid"));
	}

	@Test
	public void anEmptyAccountIsRefusedByTheScreen() throws Exception {
		final LoginHost host = start(258);
		assertTrue(await(() -> host.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal()) != null));
		host.getWindow().getDecorView().findViewWithTag(ButtonType.emLoginBtn).performClick();
		TextView tip = (TextView) host.findViewById(ViewId.INPUT_TIP_ID.ordinal());
		assertEquals("pay_username_or_password_null", tip.getText().toString());
		assertEquals(View.VISIBLE, tip.getVisibility());
	}

	@Test
	public void anAccountRegisteredOnItsPageLogsInWhenTheLoginGetsIt() throws Exception {
		final EmailLoginModule registration = new EmailLoginModule();
		LoginHost.nextModule = registration;
		final LoginHost page = Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", 259)).setup().get();
		// The captcha request is answered asynchronously. Its sc must be in place before the
		// matching code can be looked up.
		assertTrue(await(() -> !"".equals(ReflectionHelpers.getField(registration, "captchaSc"))));
		String sc = ReflectionHelpers.getField(registration, "captchaSc");
		ReflectionHelpers.<EditText>getField(registration, "nameInput").setText("player_c");
		ReflectionHelpers.<EditText>getField(registration, "pwdInput").setText("reg24680");
		ReflectionHelpers.<EditText>getField(registration, "captchaInput").setText(LoginEndpoints.captchaCode(sc));
		ArrayList<View> register = new ArrayList<View>();
		// Several views can carry this text. The last one found in tree order is clicked.
		page.getWindow().getDecorView().findViewsWithText(register, "注册", View.FIND_VIEWS_WITH_TEXT);
		register.get(register.size() - 1).performClick();
		assertTrue(await(() -> page.isFinishing()));
		// Registration ends by finishing with RESULT_OK. Its result intent is what the login
		// receives next.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		final LoginHost host = start(258);
		assertTrue(await(() -> host.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal()) != null));
		// The registration page's result is handed to the login directly, as if it returned under
		// request code 102. The login must then answer errno 0 and store the new account name.
		host.onActivityResult(102, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertTrue(await(() -> !host.results.isEmpty()));
		assertEquals(0, new JSONObject(host.results.get(0)).getInt("errno"));
		assertEquals("player_c", AccountInfo.getAccountName());
	}

	@Test
	public void theLoginsEndOpensThePublishedMatchBulletinAndThePopupsDetail() throws Exception {
		BulletinEndpoints.publishActivity(new JSONObject().put("type", "match").put("id", 7).put("showtimes", 3)
				.put("needlogin", 1).put("showbutton", 1).put("direct_url", "http://bbs.example/act7")
				.put("background", "http://api.service.example/pic?w=400&h=300").put("ext", new JSONObject()));
		// a pop-up shown once a day, after the login
		BulletinEndpoints.publishPopwin("http://h5.example/act8", new JSONObject().put("id", 8).put("showtimes", 1).put("when_pop", 1));
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// as the SDK's start asks for them (MatrixSdk), before any login
		GameUnionPlugin.init(game);
		CompetitionBulletinInitializer.getInstance().initBeforeEntry(game, "初始化");
		CompetitionBulletinInitializer2.getInstance().init(game);
		// Both initializers must have finished fetching before the login. The login's end only
		// opens what was already fetched.
		assertTrue(await(() -> ReflectionHelpers.<Boolean>getField(CompetitionBulletinInitializer2.getInstance(), "mBulletinReady")
				&& ReflectionHelpers.<Boolean>getField(CompetitionBulletinInitializer.getInstance(), "mIsFetchInfoFine")));
		// Before any login, nothing is started on the game.
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		LoginEndpoints.addAccount("player_m", "pass5678");
		LoginHost.nextModule = new LoginModule();
		ActivityController<LoginHost> login = Robolectric.buildActivity(LoginHost.class, new Intent().putExtra("function_code", 258)).setup();
		final LoginHost host = login.get();
		assertTrue(await(() -> host.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal()) != null));
		typeAndLogIn(host, "player_m", "pass5678");
		assertTrue(await(() -> host.isFinishing()));
		// The bulletins are opened at the login's end, so the controller is driven through destroy
		// before the test waits for them.
		login.pause().stop().destroy();

		final Map<Integer, Intent> started = new HashMap<Integer, Intent>();
		// Each started intent is taken off the game's queue and keyed by function code. The test
		// waits until two distinct codes have arrived, and a repeat of a code overwrites its
		// entry.
		assertTrue(await(() -> {
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null) {
				started.put(next.getIntExtra("function_code", 0), next);
			}
			return started.size() == 2;
		}));
		Intent picture = started.get(2072);
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", picture.getComponent().getClassName());
		// The picture bulletin's image is already on disk when its page is started.
		assertTrue(new File(picture.getStringExtra("pic_path")).isFile());
		assertEquals("http://h5.example/act8", started.get(2073).getStringExtra("url"));

		// the picture bulletin's screen: its detail opens the bulletin's page
		LoginHost.nextModule = new CompetitionBulletinLayer();
		// A copy of the started intent gives the bulletin layer the same extras, including
		// pic_path.
		LoginHost bulletin = Robolectric.buildActivity(LoginHost.class, new Intent(picture)).setup().get();
		ReflectionHelpers.<View>getField(LoginHost.nextModule, "detailButton").performClick();
		Intent detail = shadowOf(bulletin).getNextStartedActivity();
		// The detail opens the page given as direct_url when the bulletin was published, and the
		// bulletin screen finishes.
		assertEquals(2049, detail.getIntExtra("function_code", 0));
		assertEquals("http://bbs.example/act7", detail.getStringExtra("page_url"));
		assertTrue(bulletin.isFinishing());
	}
}
