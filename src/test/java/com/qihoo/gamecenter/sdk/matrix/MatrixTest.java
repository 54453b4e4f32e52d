package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.SdkStrings;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView.ButtonType;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ViewId;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.view.PayLayersTest;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManagerTest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AntiAddictionEndpoints;
import standin.LoginEndpoints;
import standin.PayEndpoints;

/** The SDK as a game calls it: Matrix set up in the Application and the game's Activity. */
@RunWith(RobolectricTestRunner.class)
public class MatrixTest extends MatrixGame {
	@Test
	public void weixinOnlyPaysThroughWeixinAndAnswersPaid() throws Exception {
		start();
		Matrix.invokeActivity(game, pay(1036, "600"), callback);
		ActivityController<ContainerActivity> page = started();
		// WeChat's page (Heepay's stand-in opens nothing) keeps the order for the return
		assertTrue(await(() -> PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "weixin_wap_pay")));
		PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		// Pausing and resuming acts as the return from WeChat. The order is checked then, and
		// found paid, the page answers error_code 0.
		page.pause().resume();
		assertTrue(await(() -> !answers.isEmpty()));
		assertEquals(0, new JSONObject(answers.get(0)).getInt("error_code"));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void rechargeShowsTheRechargeCentreAndPaysByBankCard() throws Exception {
		start();
		Matrix.invokeActivity(game, pay(1029, "1000"), callback);
		ContainerActivity page = container();
		View root = page.getWindow().getDecorView();
		// the pay centre in recharge mode waits at its first channel, the bank card
		assertTrue(null != shown(root, "recharge_center"));
		// The card form is filled through its own setter, by key, rather than through its text
		// fields.
		PayCardDetailInputor card = PayLayersTest.first(root, PayCardDetailInputor.class);
		card.setValue(PayCardDetailInputor.KEY_CARD_NUMBER, "6222020200112233445");
		card.setValue(PayCardDetailInputor.KEY_HOLDER, "张三");
		card.setValue(PayCardDetailInputor.KEY_ID_CARD, "11010519491231002X");
		card.setValue(PayCardDetailInputor.KEY_MOBILE, "13800138000");
		shown(root, "下一步").performClick();
		// the recharge order, then the card's order with its SMS code
		assertTrue(await(() -> null != ShadowDialog.getLatestDialog()
				&& null != shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即支付")));
		View sms = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The order is marked paid before its SMS code is read. lastOrderId is now the card's
		// order, not the recharge order.
		PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		PayLayersTest.first(sms, EditText.class).setText(PayEndpoints.smsCode(PayEndpoints.lastOrderId()));
		shown(sms, "立即支付").performClick();
		assertTrue(await(() -> !answers.isEmpty()));
		assertEquals(0, new JSONObject(answers.get(0)).getInt("error_code"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void startsWithNoPlugInAndAnswersInitsuccess() throws Exception {
		start();
	}

	@Test
	public void executeBeforeTheActivityIsSetAnswersNotInitialized() throws Exception {
		Matrix.destroy(game);
		// After destroy, execute answers notInitResult at once. That is why the answer is read
		// without waiting.
		Matrix.execute(game, new Intent().putExtra("function_code", 2052), callback);
		assertEquals(SdkStrings.notInitResult, answers.get(0));
	}

	@Test
	public void anIntentWithNoFunctionCodeFinishesTheContainer() throws Exception {
		start();
		Matrix.invokeActivity(game, new Intent(), callback);
		// With no function code, the container finishes immediately.
		assertTrue(container().isFinishing());
	}

	@Test
	public void logsInOnItsPageAndQueriesTheRealNameStatus() throws Exception {
		start();
		String qid = LoginEndpoints.addAccount("matrix_a", "pass1234");
		SdkPrefs.setUserExperienceJoined(RuntimeEnvironment.getApplication(), true);
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 257), callback);
		final ContainerActivity page = container();
		final View root = page.getWindow().getDecorView();
		final View name = root.findViewById(ViewId.INPUT_NAME_TXT_ID.ordinal());
		// the one-key login comes first: its other account opens the account form
		assertTrue(await(() -> name.isShown() || other(root) != null));
		if (other(root) != null) {
			// Climbs from the text view to the first ancestor that handles the click.
			for (Object v = other(root); !((View) v).performClick(); v = ((View) v).getParent()) {
			}
			assertTrue(await(() -> name.isShown()));
		}
		((EditText) name).setText("matrix_a");
		ArrayList<View> pwd = new ArrayList<View>();
		// The password field is found by its content description, not by its text.
		root.findViewsWithText(pwd, "360login_accAndpwd_pwd", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		((EditText) pwd.get(0)).setText("pass1234");
		root.findViewWithTag(ButtonType.emLoginBtn).performClick();
		assertTrue(await(() -> !answers.isEmpty()));
		JSONObject user = new JSONObject(answers.get(0)).getJSONObject("data");
		assertEquals(qid, user.getString("qid"));
		assertTrue(page.isFinishing());

		// 2052 runs with the context alone and answers the server's status
		AntiAddictionEndpoints.setStatus(qid, user.getString("access_token"), 2);
		Matrix.execute(game, new Intent().putExtra("function_code", 2052).putExtra("qihoo_user_id", qid)
				.putExtra("access_token", user.getString("access_token")), callback);
		// The login's answer is first, so the status answer is the second entry.
		assertTrue(await(() -> answers.size() == 2));
		assertEquals(2, new JSONObject(answers.get(1)).getJSONObject("content").getJSONArray("ret").getJSONObject(0).getInt("status"));
	}

	@Test
	public void quitAnswersTheChosenWay() throws Exception {
		start();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		ContainerActivity page = container();
		// The quit view may be a dialog or the page itself. The looper is drained so a dialog, if
		// there is one, is showing before the choice is made.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = null != dialog && dialog.isShowing() ? dialog.getWindow().getDecorView() : page.getWindow().getDecorView();
		ArrayList<View> quit = new ArrayList<View>();
		root.findViewsWithText(quit, "quit_btn", View.FIND_VIEWS_WITH_TEXT);
		quit.get(0).performClick();
		assertEquals(2, new JSONObject(answers.get(0)).getInt("which"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void theFloatIconFirstShowsAtTheCornerTheGameSet() throws Exception {
		// a new process: the icon has no place yet, and no show is pending
		ReflectionHelpers.setStaticField(FloatingIconManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AppCheckManager.class, "delayedShowPending", false);
		Matrix.setFloatWindowPosition(Matrix.FLOAT_WND_POSITION_RIGHT_BOTTOM);
		start();
		Matrix.openFloatWindow(game);
		final FloatingIconManager icon = FloatingIconManager.getInstance(game);
		// it shows once the float info and menu are in (its clock moves on past the show's delay)
		assertTrue(AppCheckManagerTest.await(() -> null != ReflectionHelpers.getField(icon, "floatLayout")));
		WindowManager.LayoutParams params = ReflectionHelpers.getField(icon, "baseParams");
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		// Half the icon sits past the right edge. For example, a 480 px wide screen and a 60 px
		// icon give x = 450.
		assertEquals(screen.widthPixels - params.width / 2, params.x);
		// The icon's bottom edge sits 80 dp above the screen's bottom.
		assertEquals(screen.heightPixels - params.height - DisplayUtil.dip2px(game, 80f), params.y);
		// Later tests start from the default position.
		Matrix.setFloatWindowPosition(0);
	}

	@Test
	public void realNameFormRefusesABadIdAndSendsAGoodOne() throws Exception {
		start();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 260), callback);
		final ContainerActivity page = container();
		final View root = page.getWindow().getDecorView();
		// the form shows once the server has answered the switch check
		assertTrue(await(() -> shown(root, "real_name_reg_btn") != null));
		field(root, "real_name_reg_name_tip").setText("张三");
		// This ID fails its check character, so the form shows its error line and sends nothing.
		field(root, "real_name_reg_id_number_tip").setText("110105194912310021");
		shown(root, "real_name_reg_btn").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(null != shown(root, "real_name_reg_id_number_input_right_number"));
		// Clearing old toasts means the wait below only sees the toast from the second submit.
		ShadowToast.reset();
		field(root, "real_name_reg_id_number_tip").setText("11010519491231002X");
		shown(root, "real_name_reg_btn").performClick();
		// the stand-in can't read the encrypted name and ID: it refuses the check, the form stays
		assertTrue(await(() -> null != ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("can't be checked"));
		// Back answers CANCEL even after a refused check.
		page.onBackPressed();
		assertEquals(LoginPluginConstants.ResultCode.CANCEL, answers.get(0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void registersAnAccountOnItsPageAndAnswersItsName() throws Exception {
		start();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 259), callback);
		final ContainerActivity page = container();
		// The control is an inner class of the registration module. Its synthetic this$0 field
		// holds that module.
		final Object registration = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "control"), "this$0");
		assertTrue(await(() -> !"".equals(ReflectionHelpers.getField(registration, "captchaSc"))));
		String sc = ReflectionHelpers.getField(registration, "captchaSc");
		ReflectionHelpers.<EditText>getField(registration, "nameInput").setText("newbie1");
		ReflectionHelpers.<EditText>getField(registration, "pwdInput").setText("reg13579");
		ReflectionHelpers.<EditText>getField(registration, "captchaInput").setText(LoginEndpoints.captchaCode(sc));
		ArrayList<View> register = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(register, "注册", View.FIND_VIEWS_WITH_TEXT);
		register.get(register.size() - 1).performClick();
		assertTrue(await(() -> !answers.isEmpty()));
		assertEquals("newbie1", new JSONObject(answers.get(0)).getString("login_name"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backOnTheRegistrationAnswersCancel() throws Exception {
		start();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 259), callback);
		ContainerActivity page = container();
		page.onBackPressed();
		assertEquals(LoginPluginConstants.ResultCode.CANCEL, answers.get(0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void weiboShareByExecuteAnswersItsFailureWithoutBack() throws Exception {
		start();
		AccountInfo.setLoggedIn(true);
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_WBAPPKEY", "wb100003");
		// The Weibo app key is read from the package's meta-data.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
		Matrix.execute(game, new Intent().putExtra("function_code", 519).putExtra("share_url", "http://game.example/"), callback);
		ActivityController<ContainerActivity> page = started();
		// Weibo answers the sharing screen with a new intent to it, as the system hands it over
		Intent answer = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), answer.getComponent().getClassName());
		// Delivering the answer as a new intent makes the page report errno -1 and finish, with no
		// back press.
		page.newIntent(answer);
		assertEquals(-1, new JSONObject(answers.get(0)).getInt("errno"));
		assertTrue(page.get().isFinishing());
	}

	/** The field in the row of this label. */
	private static EditText field(View root, String label) {
		// The field is the second child of the row that holds the label.
		return (EditText) ((ViewGroup) shown(root, label).getParent()).getChildAt(1);
	}

	private static View shown(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first match is considered, and it counts only while it is shown.
		return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
	}

	private static View other(View root) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, "login_onekey_other_account", View.FIND_VIEWS_WITH_TEXT);
		// The one-key screen's other-account view counts only while it is shown.
		return found.isEmpty() || !((TextView) found.get(0)).isShown() ? null : found.get(0);
	}
}
