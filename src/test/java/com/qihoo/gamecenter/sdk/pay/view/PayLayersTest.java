package com.qihoo.gamecenter.sdk.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.matrix.MatrixGame;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.PayCoinPwdView;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.modules.PayTest;
import com.qihoo.gamecenter.sdk.pay.task.ExchangeCouponTask;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinActivityTest;
import com.zentero.qcoinpay.QcoinUtilTest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CoinPayEndpoints;
import standin.PayEndpoints;

/** The pay pages (1028, 1030, 1032-1034) a game opens from Matrix after a login. */
@RunWith(RobolectricTestRunner.class)
public class PayLayersTest extends MatrixGame {
	private final Application app = RuntimeEnvironment.getApplication();
	/** A new user's order of 600 fen, as the example game asks it once logged in. */
	private Intent order;

	@Before
	public void logIn() throws Exception {
		// start() runs first; pay(1033, "600") then builds the order that call() and panel() copy
		// in every test.
		start();
		order = pay(1033, "600");
		// as its login marks the user: the wallet asks a logged-in user's balance
		AccountInfo.setLoggedIn(true);
	}

	/**
	 * Depth-first search for the first view of type, view itself included, or null.
	 */
	public static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page the game opens with the intent, as the system starts it. */
	private ActivityController<ContainerActivity> open(Intent intent) {
		Matrix.invokeActivity(game, intent, callback);
		return started();
	}

	/** The game's call of the code for its user. */
	private Intent call(int functionCode) {
		// A copy of the order, so every call keeps its extras and only the function code differs.
		return new Intent(order).putExtra("function_code", functionCode);
	}

	@Test
	public void theWalletShowsTheUsersCoinBalance() throws Exception {
		PayEndpoints.setCoinBalance(AccountInfo.getQid(), 12);
		walletShows("12个");
	}

	/** The wallet (1030) the game opens shows the text. */
	private void walletShows(String text) throws Exception {
		// The wallet takes its function code from the JSON in the "params" extra, nested again
		// under "params", not from a function_code extra.
		final ContainerActivity wallet = open(new Intent().putExtra("params", "{\"params\":{\"function_code\":1030,\"headurl\":\"\"}}")).get();
		PayTest.await(() -> PayTest.find(wallet.getWindow().getDecorView(), text) != null);
	}

	@Test
	public void aCouponPickedOnThePickerIsItsResult() throws Exception {
		PayEndpoints.issueCouponCode("PICK0001", "300", "1000");
		final AtomicReference<Coupon> coupon = new AtomicReference<>();
		// The coupon is redeemed for the logged-in user before the picker opens, so it is listed.
		// Its limit of 1000 is reached by the 1500 pay_amount.
		new ExchangeCouponTask(app, (code, message, result) -> coupon.set(result.getCoupon()), false).execute("key", "channel", "PICK0001");
		PayTest.await(() -> coupon.get() != null);

		final ContainerActivity picker = open(call(1032).putExtra("pay_amount", "1500")).get();
		final CouponRecordListView list = first(picker.getWindow().getDecorView(), CouponRecordListView.class);
		PayTest.await(() -> list.getRecordAdapter().getCount() > 0);
		// Tapping the row sets the picker's result intent to the coupon's id, amount and limit.
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(coupon.get().getId(), result.getStringExtra("coupon_id"));
		assertEquals("300", result.getStringExtra("coupon_amount"));
		assertEquals("1000", result.getStringExtra("coupon_limit"));
	}

	@Test
	public void theQuickPayPanelHandsTheOrderToTheFullPayCentre() throws Exception {
		final ContainerActivity panel = panel(new Intent());
		// 其它支付方式 passes the order on to 1025 with the same amount of 600, and the panel finishes.
		PayTest.find(quitDialog(panel), "其它支付方式").performClick();
		Intent started = shadowOf(panel).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(1025, started.getIntExtra("function_code", 0));
		assertEquals("600", started.getStringExtra("amount"));
		assertTrue(panel.isFinishing());
	}

	@Test
	public void quittingTheQuickPayPanelBeforePayingAnswersCancelled() throws Exception {
		final ContainerActivity panel = panel(new Intent());
		// Quitting before any payment answers error_code -1.
		PayTest.find(quitDialog(panel), "确认退出").performClick();
		assertEquals(-1, JsonUtil.parseJsonObject(answers.get(0)).getInt("error_code"));
		assertTrue(panel.isFinishing());
	}

	/** Back on the shown panel: its quit dialog. */
	private static View quitDialog(ContainerActivity panel) throws Exception {
		// Back is only pressed once the panel shows a dialog; the quit dialog is then the current
		// PayDialog.
		PayTest.await(() -> front() != null);
		panel.onBackPressed();
		PayTest.await(() -> PayDialog.getCurrent() != null && PayDialog.getCurrent().isShowing());
		return PayDialog.getCurrent().getWindow().getDecorView();
	}

	/** The quick-pay panel of the order as a game opens it (the coin balance unknown to it). */
	private ContainerActivity panel(Intent extras) {
		return open(new Intent(order).putExtras(extras)).get();
	}

	/** The dialog showing in front, or null. */
	private static View front() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null before any dialog has been shown and when the latest one is no longer showing.
		return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
	}

	/** Types the password on the panel's coin password view, which the pay server checks. */
	private static void typeCoinPwd(String pwd) throws Exception {
		// Waits until a keyboard is in front, then taps each digit of pwd as a key.
		PayTest.await(() -> front() != null && first(front(), TokenKeyboardView.class) != null);
		TokenKeyboardView keyboard = first(front(), TokenKeyboardView.class);
		for (char digit : pwd.toCharArray()) {
			PayTest.find(keyboard, String.valueOf(digit)).performClick();
		}
	}

	/** Types the password on the panel: the coin-pay page the panel then opens, for request 2. */
	private static ShadowActivity.IntentForResult coinPage(ContainerActivity panel, String pwd) throws Exception {
		typeCoinPwd(pwd);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// the set-password pages were started as pages (request -1)
		PayTest.await(() -> started[0] != null && started[0].requestCode == 2
				|| (started[0] = shadowOf(panel).getNextStartedActivityForResult()) != null && started[0].requestCode == 2);
		return started[0];
	}

	/** Pays on the coin-pay page, the pay server then having the order paid or not: the panel's answer to the game. */
	private JSONObject payOnTheCoinPage(ContainerActivity panel, String pwd, boolean paid) throws Exception {
		ShadowActivity.IntentForResult started = coinPage(panel, pwd);
		// The coin page runs from the very intent the panel started. Its result code and intent
		// are then handed back through receiveResult, as the system would on return.
		QcoinActivity coins = Robolectric.buildActivity(QcoinActivity.class, started.intent).setup().get();
		QcoinActivityTest.payWithNewPassword(coins, pwd);
		PayTest.await(coins::isFinishing);
		// The order is marked paid after the coin page finishes but before the panel gets its
		// result, so the panel sees the server's final state.
		if (paid) {
			PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		}
		shadowOf(panel).receiveResult(started.intent, shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
		PayTest.await(panel::isFinishing);
		return JsonUtil.parseJsonObject(answers.get(0));
	}

	@Test
	public void coinsPaidOnTheQuickPayPanelAreAnsweredAsTheServerHasTheOrder() throws Exception {
		// A deposit of "1000" shows as 10 coins in the wallet, 100 per coin.
		CoinPayEndpoints.deposit(AccountInfo.getQid(), "1000");
		// no coin password yet, no pay type named: 下一步 sets the password on the coin-pay pages
		ContainerActivity panel = panel(new Intent());
		PayTest.await(() -> front() != null && PayTest.find(front(), "下一步") != null);
		PayTest.find(front(), "下一步").performClick();
		QcoinActivity set = next(panel);
		enter(set, "135790");
		enter(next(set), "135790");
		// Coins paid for an order the server still has unpaid answer -2.
		assertEquals(-2, payOnTheCoinPage(panel, "135790", false).getInt("error_code"));
		// an unpaid order leaves the balance
		walletShows("10个");
	}

	/** The panel paying 10 coins' user's order with coins, the pay password set on 1034 (246813). */
	private ContainerActivity coinPanel() throws Exception {
		// 10 coins and an order of 600 fen, or 6 coins: a paid order leaves the 4 the wallet shows
		// later.
		PayEndpoints.setCoinBalance(AccountInfo.getQid(), 10);
		// on1034 answers pay_pwd_switch 1 once the password is set.
		assertEquals(1, on1034("246813"));
		return panel(new Intent().putExtra(ProtocolKeys.DEFAULT_PAY_TYPE, "360bi"));
	}

	@Test
	public void coinsPaidOnTheQuickPayPanelWithThePayPasswordOf1034AreAnsweredAsTheServerHasTheOrder() throws Exception {
		ContainerActivity panel = coinPanel();
		// a wrong password is refused by the pay server: the panel asks again
		typeCoinPwd("975310");
		PayTest.await(() -> front() != null && PayTest.find(front(), "重试") != null);
		PayTest.find(front(), "重试").performClick();
		assertEquals(0, payOnTheCoinPage(panel, "246813", true).getInt("error_code"));
		// the paid 600 fen left the balance
		walletShows("4个");
	}

	@Test
	public void aCoinPageLeftWithNoResultIsAnsweredAsAFailedPayment() throws Exception {
		ContainerActivity panel = coinPanel();
		// A coin page that returns RESULT_CANCELED with no intent ends in a dialog whose 确定
		// answers error_code 1.
		shadowOf(panel).receiveResult(coinPage(panel, "246813").intent, Activity.RESULT_CANCELED, null);
		PayTest.await(() -> front() != null && PayTest.find(front(), "确定") != null);
		PayTest.find(front(), "确定").performClick();
		assertEquals(1, JsonUtil.parseJsonObject(answers.get(0)).getInt("error_code"));
		assertTrue(panel.isFinishing());
	}

	@Test
	public void aBankCardPaymentWithNoBoundCardGoesToThePayCentre() throws Exception {
		ContainerActivity panel = panel(new Intent().putExtra(ProtocolKeys.DEFAULT_PAY_TYPE, "BANK_QUICKPAY"));
		// With no bound card, BANK_QUICKPAY goes on to 1025 and the panel finishes.
		assertEquals(1025, shadowOf(panel).getNextStartedActivity().getIntExtra("function_code", 0));
		assertTrue(panel.isFinishing());
	}

	/** Types a new card in the pay centre (1025) and taps 下一步. */
	private void newCard() throws Exception {
		typeCard(open(call(1025)).get().getWindow().getDecorView(), "6222 0202 0011 2233 445", "张三", "11010519491231002X", "13800138000");
	}

	/** Types the card in the pay centre's form and taps 下一步. */
	private static void typeCard(View centre, String number, String holder, String idCard, String mobile) {
		PayCardDetailInputor card = first(centre, PayCardDetailInputor.class);
		card.setValue(PayCardDetailInputor.KEY_CARD_NUMBER, number);
		card.setValue(PayCardDetailInputor.KEY_HOLDER, holder);
		card.setValue(PayCardDetailInputor.KEY_ID_CARD, idCard);
		card.setValue(PayCardDetailInputor.KEY_MOBILE, mobile);
		PayTest.find(centre, "下一步").performClick();
	}

	/** Types the SMS code of the newest order, the order paid meanwhile: the game's answer. */
	private int paidBySmsCode() throws Exception {
		PayTest.await(() -> front() != null && first(front(), EditText.class) != null && PayTest.find(front(), "立即支付") != null);
		View sms = front();
		// The order is marked paid before the code is typed, so the submit finds it paid. The SMS
		// code is read from the server for that same newest order.
		PayEndpoints.markPaid(PayEndpoints.lastOrderId());
		first(sms, EditText.class).setText(PayEndpoints.smsCode(PayEndpoints.lastOrderId()));
		PayTest.find(sms, "立即支付").performClick();
		PayTest.await(() -> !answers.isEmpty());
		// The answer is removed, so the next call reads the next payment's answer.
		return JsonUtil.parseJsonObject(answers.remove(0)).getInt("error_code");
	}

	@Test
	public void aNewCardPaidWithIsOfferedOnceAndPaysOnTheNext1025AndOnTheQuickPayPanel() throws Exception {
		newCard();
		assertEquals(0, paidBySmsCode());
		// the next 1025 shows the card's row, whose picker adds a second card
		View centre = open(call(1025)).get().getWindow().getDecorView();
		((View) PayTest.find(centre, "工商银行储蓄卡").getParent().getParent()).performClick();
		PayTest.find(front(), "添加新的银行卡").performClick();
		typeCard(centre, "6225 8800 0012 3456 781", "李四", "110105199003070017", "13900139000");
		assertEquals(0, paidBySmsCode());
		// then it lists both cards once each, then the new-card row
		centre = open(call(1025)).get().getWindow().getDecorView();
		ArrayList<View> rows = new ArrayList<View>();
		centre.findViewsWithText(rows, "尾号", View.FIND_VIEWS_WITH_TEXT);
		((View) rows.remove(0).getParent()).performClick();
		// The last four digits of the two typed numbers: "...2233 445" ends in 3445 and "...3456
		// 781" ends in 6781.
		for (String text : new String[] { "3445", "6781", "添加新的银行卡" }) {
			front().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
		}
		// Exactly three: each card once plus the add-card row.
		assertEquals(3, rows.size());
		ViewGroup list = (ViewGroup) rows.get(0).getParent();
		// The add-card row is the last child of the list.
		assertEquals(list.indexOfChild(rows.get(2)), list.getChildCount() - 1);
		rows.get(0).performClick();
		PayTest.find(centre, "付款").performClick();
		assertEquals(0, paidBySmsCode());

		// With a bound card, BANK_QUICKPAY stays on the panel and pays through 立即支付.
		panel(new Intent().putExtra(ProtocolKeys.DEFAULT_PAY_TYPE, "BANK_QUICKPAY"));
		PayTest.await(() -> front() != null && PayTest.find(front(), "立即支付") != null);
		PayTest.find(front(), "立即支付").performClick();
		assertEquals(0, paidBySmsCode());
	}

	@Test
	public void aCardBoundByAnotherUserIsRefused() throws Exception {
		newCard();
		assertEquals(0, paidBySmsCode());
		// another user logs in; the process keeps the first one's card
		order = pay(1025, "600");
		PayTest.find(open(call(1025)).get().getWindow().getDecorView(), "付款").performClick();
		PayTest.await(() -> front() != null && PayTest.find(front(), "not a card of this user") != null);
	}

	@Test
	public void anAlipayOrderThePayServerRefusesShowsItsReason() throws Exception {
		// An empty amount is refused by the pay server, its reason shown as a toast, and the page
		// finishes.
		ContainerActivity page = open(call(1035).putExtra("amount", "")).get();
		PayTest.await(() -> "amount needed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.isFinishing());
	}

	/** The coin-pay page the activity started last, run as the system would. */
	private static QcoinActivity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		// started[0] is kept once set; until then the next started activity is read on each round.
		PayTest.await(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(QcoinActivity.class, started[0]).setup().get();
	}

	/**
	 * Fills the page's first EditText and taps its first Button.
	 */
	private static void enter(Activity page, String text) {
		View content = page.findViewById(android.R.id.content);
		first(content, EditText.class).setText(text);
		first(content, Button.class).performClick();
	}

	@Test
	public void thePhoneItemOf1028BindsTheUsersNumberOnTheCoinPayPage() throws Exception {
		QcoinActivity bind = next(open(call(1028).putExtra("checked_menu", "phone")).get());
		enter(bind, "13800000441");
		QcoinActivity sms = next(bind);
		// The SMS code exists only after the bind page has asked the server to send one.
		PayTest.await(() -> CoinPayEndpoints.smsCode("13800000441") != null);
		first(QcoinUtilTest.content(sms), EditText.class).setText(CoinPayEndpoints.smsCode("13800000441"));
		QcoinUtilTest.view(QcoinUtilTest.content(sms), Button.class, 1).performClick();
		PayTest.await(() -> bind.isFinishing() && sms.isFinishing());
	}

	/** Opens 1034 and leaves it from its coin-pay page, first setting the password there if one is given: its pay_pwd_switch. */
	private int on1034(String newPwd) throws Exception {
		ActivityController<ContainerActivity> layer = open(call(1034));
		QcoinActivity manage = next(layer.get());
		if (newPwd != null) {
			first(manage.findViewById(android.R.id.content), Button.class).performClick();
			QcoinActivity set = next(manage);
			enter(set, newPwd);
			enter(next(set), newPwd);
			PayTest.await(() -> set.isFinishing());
		}
		// Back on the coin-pay page, with the looper idled so it is handled, then back on the
		// layer and destroy. Only then is the layer's result intent read, defaulting to 0 without
		// the extra.
		manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		layer.get().onBackPressed();
		layer.destroy();
		return shadowOf(layer.get()).getResultIntent().getIntExtra("pay_pwd_switch", 0);
	}

	@Test
	public void aPayPasswordSetOn1034IsOneTheServerAccepts() throws Exception {
		// The password set on 1034 is the one the pay server later accepts from PayCoinPwdView.
		assertEquals(1, on1034("258147"));
		// the next 1034 finds it set
		assertEquals(1, on1034(null));

		PayCoinPwdView pwd = new PayCoinPwdView(Robolectric.buildActivity(Activity.class).setup().get(), 65281);
		pwd.buildLayout();
		final AtomicReference<Object[]> answer = new AtomicReference<>();
		pwd.setPayAction((code, sender, args) -> answer.set(args));
		TokenKeyboardView keyboard = first(pwd, TokenKeyboardView.class);
		for (char digit : "258147".toCharArray()) {
			PayTest.find(keyboard, String.valueOf(digit)).performClick();
		}
		PayTest.await(() -> answer.get() != null);
		// args[0] of 0 is the accepted password.
		assertEquals(0, answer.get()[0]);
	}
}
