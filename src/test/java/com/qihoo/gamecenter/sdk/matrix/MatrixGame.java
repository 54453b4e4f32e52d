package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.helper.BankCardStore;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.LoginEndpoints;
import standin.StandInServer;

/**
 * A game's part in a test, as the example game does it: Matrix set up in the Application and the
 * game's Activity, each page the SDK starts built as the system would, the callbacks' answers kept.
 */
public abstract class MatrixGame {
	/**
	 * Holds every callback answer in arrival order. Tests read answers.get(0) as the first one.
	 */
	protected final List<String> answers = new ArrayList<String>();
	protected final IDispatcherCallback callback = new IDispatcherCallback() {
		public void onFinished(String data) {
			answers.add(data);
		}
	};
	protected Activity game;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The Application-level set-up runs before the game's Activity exists, as in a game.
		Matrix.initInApplication(RuntimeEnvironment.getApplication());
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// as the game's Activity does in onDestroy, and its process's end: the next start begins anew
		Matrix.destroy(game);
		AppCheckManager.getInstance().destroy();
		BankCardStore.clear();
	}

	@AfterClass
	public static void endTheProcess() {
		// as a new process begins for the next tests: the SDK not initialized, stat events straight to the stats SDK
		ReflectionHelpers.setStaticField(MatrixSdk.class, "initialized", false);
		EventReporter.initBizCallback(null, null);
	}

	protected static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	protected void start() throws Exception {
		// After init, the callback sends "2091 initsuccess". It is awaited and then cleared, so
		// tests see only the answers they cause.
		Matrix.setActivity(game, new CPCallBackMgr.MatrixCallBack() {
			public void execute(Activity activity, int functionCode, String data) {
				answers.add(functionCode + " " + data);
			}
		}, false);
		assertTrue(await(() -> answers.contains("2091 initsuccess")));
		answers.clear();
	}

	/** The container as the system starts it for the last page the SDK opened. */
	protected ContainerActivity container() {
		return started().get();
	}

	protected ActivityController<ContainerActivity> started() {
		// Each call takes the next started intent off the game's queue. A second call sees a later
		// page, or null.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		// Window focus is reported as well, since the system gives the shown page focus.
		return Robolectric.buildActivity(ContainerActivity.class, started).setup().windowFocusChanged(true);
	}

	/** A logged-in user's pay of the code, as the example game asks it. */
	protected Intent pay(int functionCode, String amount) throws Exception {
		// Each function code gets its own account. The user stored in AccountInfo matches the qid
		// and token sent in the intent's extras.
		LoginEndpoints.addAccount("payer" + functionCode, "pass1234");
		String[] login = LoginEndpoints.logIn("payer" + functionCode);
		AccountInfo.saveQid(RuntimeEnvironment.getApplication(), login[0]);
		AccountInfo.saveToken(login[1]);
		return new Intent().putExtra("function_code", functionCode).putExtra("screen_orientation", false)
				.putExtra("qihoo_user_id", login[0]).putExtra("access_token", login[1]).putExtra("amount", amount)
				.putExtra("product_name", "gems").putExtra("product_id", "gems-60").putExtra("app_order_id", "M" + functionCode)
				.putExtra("notify_uri", "http://game.example/notify");
	}
}
