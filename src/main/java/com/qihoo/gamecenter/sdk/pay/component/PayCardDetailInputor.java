package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.model.BankCard;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The details of a bank card for quick pay: number, holder, id card, reserved mobile, and for a
 * credit card its security code and expiry; the pay password when the server asks for it. Its
 * links (bind tip, agreement, mobile tip) go to the ProtocolClickListener; the keyboard's done key
 * on the last field ends a pending password confirm, else sends 65291.
 */
public class PayCardDetailInputor extends LinearLayout {
	public interface ProtocolClickListener {
		void onBindTipClick();

		void onProtocolClick();

		void onPhoneTipClick();
	}

	public static final String KEY_CARD_NUMBER = "card_number";
	public static final String KEY_HOLDER = "holder_name";
	public static final String KEY_ID_CARD = "id_card";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_SECURITY_CODE = "security_code";
	public static final String KEY_VALID_DATE = "valid_date";
	public static final String KEY_PAY_PASSWORD = "pay_password";

	private final Activity activity;
	/**
	 * A LinkedHashMap keeps the fields in the order they were added; the keys are the KEY_
	 * constants.
	 */
	private final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();
	private final LinearLayout tipLayout;
	private PayCallback2 inputListener;
	private ProtocolClickListener protocolListener;
	private BankCard boundCard;
	/**
	 * 0 while typing; 1 after the server bound the card. reset sets it back to 0.
	 */
	private int step;
	/**
	 * Set by confirmInput and used once by the done key.
	 */
	private PayCallback2 confirmCallback;

	public PayCardDetailInputor(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		addField(KEY_CARD_NUMBER, "银行卡号", InputType.TYPE_CLASS_NUMBER);
		addField(KEY_HOLDER, "持卡人姓名", InputType.TYPE_CLASS_TEXT);
		addField(KEY_ID_CARD, "身份证号", InputType.TYPE_CLASS_TEXT);
		addField(KEY_MOBILE, "银行预留手机号", InputType.TYPE_CLASS_PHONE);
		addField(KEY_SECURITY_CODE, "信用卡背面后三位", InputType.TYPE_CLASS_NUMBER);
		addField(KEY_VALID_DATE, "有效期(月年)", InputType.TYPE_CLASS_NUMBER);
		addField(KEY_PAY_PASSWORD, "支付密码", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The password field starts hidden; confirmInput shows it and reset hides it again.
		fields.get(KEY_PAY_PASSWORD).setVisibility(GONE);
		EditText last = fields.get(KEY_PAY_PASSWORD);
		// Only the password field has the done action, so 65291 from the keyboard always comes
		// from it.
		last.setImeOptions(EditorInfo.IME_ACTION_DONE);
		last.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (confirmCallback != null) {
					// Cleared before the call, so a second press of done can't confirm twice, and
					// a new confirm set inside the callback is kept.
					PayCallback2 callback = confirmCallback;
					confirmCallback = null;
					callback.onCallback(65298, PayCardDetailInputor.this, Boolean.FALSE);
					return true;
				}
				if (inputListener != null) {
					inputListener.onCallback(65291, v);
				}
				// Returning true either way stops the keyboard's own done handling.
				return true;
			}
		});
		tipLayout = new LinearLayout(activity);
		addView(tipLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The order of the links sets `which`: 0 bind tip, 1 agreement, 2 mobile tip.
		tipLayout.addView(link("绑卡说明", 0));
		tipLayout.addView(link("快捷支付协议", 1));
		tipLayout.addView(link("手机号说明", 2));
	}

	private void addField(String key, String hint, int inputType) {
		EditText field = new EditText(activity);
		field.setHint(hint);
		field.setInputType(inputType);
		fields.put(key, field);
		addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView link(String text, final int which) {
		TextView link = new TextView(activity);
		link.setText(text);
		link.setTextColor(0xff3377cc);
		link.setPadding(0, 8, 24, 8);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (protocolListener == null) {
					return;
				}
				if (which == 0) {
					protocolListener.onBindTipClick();
				} else if (which == 1) {
					protocolListener.onProtocolClick();
				} else {
					protocolListener.onPhoneTipClick();
				}
			}
		});
		return link;
	}

	/** 65281 landscape, 65282 portrait: the fields are laid out alike. */
	public void setLayoutMode(int mode) {
	}

	public void setOnInputListener(PayCallback2 listener) {
		this.inputListener = listener;
	}

	public void setOnBindBankCardPotocalClickListener(ProtocolClickListener listener) {
		this.protocolListener = listener;
	}

	public String getValue(String key) {
		EditText field = fields.get(key);
		// An unknown key gives "", never null.
		return field == null ? "" : field.getText().toString();
	}

	public void setValue(String key, String value) {
		EditText field = fields.get(key);
		if (field != null) {
			field.setText(value);
		}
	}

	/** The user's card whose missing details are being filled in. */
	public void fillCard(BankCard card) {
		boundCard = card;
		// Only the holder's details come from the card; the number, security code and expiry stay
		// as typed.
		setValue(KEY_HOLDER, card.getHolderName());
		setValue(KEY_ID_CARD, card.getIdCard());
		setValue(KEY_MOBILE, card.getMobile());
	}

	public BankCard getBoundCard() {
		return boundCard;
	}

	/** A card is being typed in: the form shows (a bound card chosen hides it) and holds no card of the user. */
	public boolean isNewCard() {
		// A hidden form means no new card, even when boundCard is null.
		return boundCard == null && getVisibility() == VISIBLE;
	}

	/** A credit card ("1") has a security code, a debit card ("0") none. */
	public String getCardType() {
		// Decided by what is typed: any security code, even a wrong one, marks a credit card.
		return getValue(KEY_SECURITY_CODE).length() > 0 ? "1" : "0";
	}

	public Object getCardInfo() {
		// Spaces typed to group the digits are dropped: "6222 0212 3456" gives "622202123456".
		return getValue(KEY_CARD_NUMBER).replace(" ", "");
	}

	/** The card order's slots (BankCardOrderTask): 0 number, 2 security code, 3 expiry, 4 mobile, 9 holder, 10 id card. */
	public void fillParams(String[] params) {
		params[0] = getValue(KEY_CARD_NUMBER).replace(" ", "");
		params[2] = getValue(KEY_SECURITY_CODE);
		params[3] = getValue(KEY_VALID_DATE);
		params[4] = getValue(KEY_MOBILE);
		params[9] = getValue(KEY_HOLDER);
		params[10] = getValue(KEY_ID_CARD);
	}

	/** The field to fix and what is wrong with it, or null when the card's details will do. */
	public Pair<View, String> validate() {
		String number = getValue(KEY_CARD_NUMBER).replace(" ", "");
		// 12 to 19 digits once spaces are dropped.
		if (!number.matches("\\d{12,19}")) {
			return new Pair<View, String>(fields.get(KEY_CARD_NUMBER), "请输入正确的银行卡号");
		}
		if (getValue(KEY_HOLDER).trim().length() == 0) {
			return new Pair<View, String>(fields.get(KEY_HOLDER), "请输入持卡人姓名");
		}
		// Either 15 digits, or 17 digits followed by a digit, X or x.
		if (!getValue(KEY_ID_CARD).matches("\\d{15}|\\d{17}[\\dXx]")) {
			return new Pair<View, String>(fields.get(KEY_ID_CARD), "请输入正确的身份证号");
		}
		// 11 digits starting with 1.
		if (!getValue(KEY_MOBILE).matches("1\\d{10}")) {
			return new Pair<View, String>(fields.get(KEY_MOBILE), "请输入正确的手机号");
		}
		// The security code and expiry are not checked here, even for a credit card.
		return null;
	}

	/** 0 while the card's details are typed, 1 once they were handed on. */
	public int getStep() {
		return step;
	}

	/**
	 * Hands the typed card to the pay server, which binds it to the user: its answer is the bound
	 * card, told to the input listener (65298 TRUE), and the payment goes on with it (65291). A
	 * refusal is shown with the server's reason.
	 */
	public void sendVerify(final Object cardInfo, String userId, String accessToken) {
		final Map<String, String> card = new LinkedHashMap<String, String>();
		card.put("qid", userId);
		card.put("access_token", accessToken);
		// cardInfo must be a String, as getCardInfo gives.
		card.put("card", (String) cardInfo);
		card.put("cvv2", getValue(KEY_SECURITY_CODE));
		card.put("valid_date", getValue(KEY_VALID_DATE));
		card.put("mobile", getValue(KEY_MOBILE));
		card.put("holder_name", getValue(KEY_HOLDER));
		card.put("id_card", getValue(KEY_ID_CARD));
		card.put("card_type", getCardType());
		new PayHttpTask<JSONObject>(activity, new HttpCallback<JSONObject>() {
			@Override
			public void onResult(int code, String message, JSONObject answer) {
				// A missing error_code counts as a refusal; step stays 0 and no card is bound.
				if (answer == null || answer.optInt("error_code", -1) != 0) {
					ToastUtil.show(activity, answer == null ? message : answer.optString("error_msg"));
					return;
				}
				boundCard = BankCard.fromJson(answer);
				// Set before the listener is told, so it already sees step 1.
				step = 1;
				if (inputListener != null) {
					// 65298 goes first, so the listener learns the card is bound before 65291 goes
					// on to pay with the card number.
					inputListener.onCallback(65298, PayCardDetailInputor.this, Boolean.TRUE);
					inputListener.onCallback(65291, PayCardDetailInputor.this, cardInfo);
				}
			}
		}) {
			@Override
			protected String getUrl(String... params) {
				return PayUrls.BANK_BIND;
			}

			@Override
			protected Map<String, String> getParams(String... params) {
				// The same map, built once by sendVerify, is sent every time.
				return card;
			}

			@Override
			protected JSONObject parseJson(JSONObject content) {
				return content;
			}
		}.execute();
	}

	/** Asks for the pay password the server wants, then hands on whether the user gave up (false: typed). */
	public void confirmInput(final PayCallback2 callback) {
		// The form is shown too, since the password field lives inside it.
		setVisibility(VISIBLE);
		EditText password = fields.get(KEY_PAY_PASSWORD);
		password.setVisibility(VISIBLE);
		password.requestFocus();
		// This replaces any earlier pending confirm, which then never hears back.
		confirmCallback = callback;
	}

	public LinearLayout getTipLayout() {
		return tipLayout;
	}

	public void clear() {
		for (EditText field : fields.values()) {
			// Empties every field, the password included, but keeps boundCard and step; reset
			// clears those as well.
			field.setText("");
		}
	}

	public void reset() {
		clear();
		boundCard = null;
		step = 0;
		fields.get(KEY_PAY_PASSWORD).setVisibility(GONE);
	}

	public void focusInput() {
		fields.get(KEY_CARD_NUMBER).requestFocus();
	}
}
