package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.task.PayUrls;
import com.qihoo.gamecenter.sdk.pay.task.SmsCountdownHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SMS code box of a payment: its tips, the code field and the button that asks for a code and
 * then counts down until another may be asked. The callback gets 65287 when the code or the count
 * changes and 65291 when a complete code is submitted (the keyboard's done key).
 */
public class PaySMSVerifyBox extends LinearLayout {
	/** What the code request sends: each owner gives the values it has. */
	public interface VerifyDataGetter {
		/**
		 * Each value defaults to null; the request carries only what the owner overrides.
		 */
		default String getConfirmToken() {
			return null;
		}

		default String getAmount() {
			return null;
		}

		default String getCardNumber() {
			return null;
		}

		default String getMobile() {
			return null;
		}

		default String getPayToken() {
			return null;
		}

		default String getPayAmount() {
			return null;
		}

		default String getExtra() {
			return null;
		}

		default String getBindId() {
			return null;
		}
	}

	/**
	 * Seconds to wait before another code may be asked, used when SmsCountdownHelper gives none.
	 */
	private static final int DEFAULT_INTERVAL = 60;

	private final Activity activity;
	private final TextView tipsView;
	private final EditText codeInput;
	private final Button requestButton;
	/**
	 * The handler is bound to the main looper, so ticks update the button on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VerifyDataGetter dataGetter;
	private PayCallback2 callback;
	private String payType;
	private Intent params;
	private int codeLength = 6;
	private int secondsLeft;

	/**
	 * Each tick takes off one second and reposts itself until the count reaches 0. At 0,
	 * showCountdown enables the button again.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			showCountdown();
			if (secondsLeft > 0) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public PaySMSVerifyBox(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		tipsView = new TextView(activity);
		addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(activity);
		codeInput = new EditText(activity);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		row.addView(codeInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		requestButton = new Button(activity);
		row.addView(requestButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setSMSVerifyLength(codeLength);
		// This shows the idle button. No callback is set yet, so nothing is notified.
		showCountdown();

		codeInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit reports 65287, including the ones made by setVerify and prepare.
				notifyCallback(65287);
			}
		});
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The done key submits only a complete code; a short one brings a toast asking for
				// codeLength digits. Returning true marks the action as handled.
				if (!isCodeComplete()) {
					ToastUtil.show(PaySMSVerifyBox.this.activity, "请输入" + codeLength + "位校验码");
				} else {
					notifyCallback(65291);
				}
				return true;
			}
		});
		requestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCode(PaySMSVerifyBox.this.activity);
			}
		});
	}

	private void notifyCallback(int code) {
		if (callback != null) {
			callback.onCallback(code, this, getVerifyCode());
		}
	}

	/** 65281 landscape, 65282 portrait: the box is laid out alike. */
	public void setLayoutMode(int mode) {
	}

	public void setLayoutStyle(int mode) {
		setLayoutMode(mode);
	}

	public void setVerifyDataGetter(VerifyDataGetter getter) {
		this.dataGetter = getter;
	}

	public void setVerify(String code) {
		codeInput.setText(code);
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setParams(Intent params) {
		this.params = params;
	}

	/** Clears the code for a new payment. */
	public void prepare() {
		setVerify("");
	}

	public void reset() {
		prepare();
	}

	public void setVerifyTips(String tips) {
		tipsView.setText(tips);
	}

	public void setCallback(PayCallback2 callback) {
		this.callback = callback;
	}

	public void setSMSVerifyLength(int length) {
		// A length of 0 or less keeps the previous length, but the filter is applied again either
		// way.
		if (length > 0) {
			codeLength = length;
		}
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeLength) });
	}

	public boolean isCodeComplete() {
		// The code is trimmed, so spaces around it don't count toward the length.
		return getVerifyCode().length() == codeLength;
	}

	public String getVerifyCode() {
		return codeInput.getText().toString().trim();
	}

	/** Asks the pay server to send a code for the order, then counts down. */
	public void requestCode(final Activity activity) {
		// With no getter, every value comes from the defaults, so the request is built with nulls.
		final VerifyDataGetter getter = dataGetter == null ? new VerifyDataGetter() {
		} : dataGetter;
		// The button is disabled at once, so a second tap can't send another request while this
		// one runs. Only a failure enables it again here; after a success the count does that.
		requestButton.setEnabled(false);
		new PayHttpTask<Boolean>(activity, new HttpCallback<Boolean>() {
			@Override
			public void onResult(int code, String message, Boolean sent) {
				if (sent != null && sent) {
					startCountdown(true);
				} else {
					requestButton.setEnabled(true);
					ToastUtil.show(activity, message);
				}
			}
		}) {
			@Override
			protected String getUrl(String... p) {
				return PayUrls.BANK_SMS;
			}

			@Override
			protected Map<String, String> getParams(String... p) {
				// access_token comes from the intent given to setParams, or null when none was
				// set. bank_code is whatever setPayType stored.
				return params("confirm_token", getter.getConfirmToken(), "amount", getter.getAmount(), "card",
						getter.getCardNumber(), "mobile", getter.getMobile(), "pay_token", getter.getPayToken(),
						"bind_id", getter.getBindId(), "bank_code", payType, "access_token",
						params == null ? null : params.getStringExtra("access_token"));
			}

			@Override
			protected Boolean parseJson(JSONObject content) {
				// sent is true only when error_code is 0. A missing error_code reads as -1, which
				// counts as a failure.
				return content.optInt("error_code", -1) == 0;
			}
		}.execute();
	}

	public void requestSms(Activity activity) {
		requestCode(activity);
	}

	/** Counts down the order's resend interval (a code was just sent, or the server sent one). */
	public void startCountdown(boolean requested) {
		// Dropping a pending tick keeps two chains from running, which would make the count fall
		// by two a second.
		handler.removeCallbacks(tick);
		int left = SmsCountdownHelper.INSTANCE.secondsLeft();
		// A positive count from SmsCountdownHelper is used as it is. Otherwise the count starts at
		// the full 60 seconds.
		secondsLeft = left > 0 ? left : DEFAULT_INTERVAL;
		showCountdown();
		// The first tick comes a second later, so the starting number shows for a full second.
		handler.postDelayed(tick, 1000);
	}

	public void setSmsRequested(boolean requested) {
		startCountdown(requested);
	}

	public void stopCountdown() {
		handler.removeCallbacks(tick);
	}

	public void resetCountdown() {
		stopCountdown();
		// The count is cleared, so the button is enabled and shows its request text again.
		secondsLeft = 0;
		showCountdown();
	}

	/** The count shown while a new code can't be asked yet, else empty. */
	public String getTickText() {
		// For example, 42 seconds left gives "42秒".
		return secondsLeft > 0 ? secondsLeft + "秒" : "";
	}

	private void showCountdown() {
		requestButton.setEnabled(secondsLeft <= 0);
		requestButton.setText(secondsLeft > 0 ? getTickText() : "获取校验码");
		// Every count change also reaches the callback as 65287, with the current code.
		notifyCallback(65287);
	}
}
