/*
 * Drives a 60-second resend countdown on an SMS-code send button that sits beside a code input
 * field. startCountdown schedules a java.util.Timer that ticks once a second on its own thread.
 * Each tick posts a message to CountdownHandler, which updates the button text on the handler's
 * thread and, at zero, cancels the timer and re-enables the button. stopCountdown and setCode end
 * the countdown early, and reset also restores the first label and clears the length rule.
 */
package com.zentero.qcoinpay.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.core.sms.SmsCodeCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在需要发送短信验证码的地方使用此类, 可以在点击发送验证码的按钮(sendButton)后自动进行1分钟倒计时功能.
 */
public class SmsCodeCountdownUtil implements SmsCodeCallback {
	public static String LOG_TAG = "SendSMSCodeUtil";
	private EditText codeInput;
	private TextView sendButton;

	private Timer timer;
	private TimerTask timerTask;
	private CountdownHandler handler;
	private static final int MSG_TICK = 1;
	/**
	 * Decremented on the timer thread in run, and set back to 60 by initTimerTask before each new
	 * countdown.
	 */
	private int remainingSeconds = 60;

	private static class CountdownHandler extends Handler{
		/**
		 * Held weakly so that queued messages don't keep the util alive; once it has been
		 * collected, handleMessage drops the message.
		 */
		WeakReference timerRef;
		private CountdownHandler(SmsCodeCountdownUtil newTimer){
			this.timerRef = new WeakReference(newTimer);
		}

		@Override
		public void handleMessage(Message msg) {
			SmsCodeCountdownUtil smsCodeUtil = (SmsCodeCountdownUtil)this.timerRef.get();
			if(smsCodeUtil == null)
				return;

			switch(msg.what) {
				case MSG_TICK:
					// arg1: 1 倒计时结束, 2 倒计时中(arg2 为剩余秒数)
					if(msg.arg1 == 1) {
						smsCodeUtil.cancelTimer();
						smsCodeUtil.resetButton();
					}else if(msg.arg1 == 2){
						smsCodeUtil.showRemaining(msg.arg2);
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

	public SmsCodeCountdownUtil(EditText codeInput, TextView smsSendButton) {
		this.codeInput = codeInput;
		this.sendButton = smsSendButton;
		
		// If either view is null, construction is logged and then aborted by throwing a plain
		// Exception with no message.
		if(codeInput == null || smsSendButton == null) {
			Logger.log(LOG_TAG, "SendSMSCodeUtil, UI not fit.");
			throw sneakyThrow(new Exception()); 
		}
		handler = new CountdownHandler(this);
	}
	
	public void bindClickListener(ClickListener listener) {
		this.sendButton.setOnClickListener(listener);
	}
	
	public String getCode() {
		return codeInput.getText().toString().trim();
	}

	/**
	 * A cancelled Timer can't be scheduled again, so each start builds a new Timer and TimerTask.
	 * Starting a second time therefore restarts from 60 instead of running two countdowns.
	 */
	private void initTimerTask(){
		try{
			if(timer != null) {
				timer.cancel();
				timer = null;
				Logger.log(LOG_TAG, "initTimerTask, mTimer != null, cancel and renew one.");
			}else {
				Logger.log(LOG_TAG, "initTimerTask, mTimer == null, new one.");
			}
			timer = new Timer();
			remainingSeconds = 60;
		} catch (Exception e) {
			e.printStackTrace();
		}

		timerTask = new TimerTask() {
			public void run() {
				// Trace: the first run, after one second, takes 60 to 59 and shows "(59)". The
				// 60th run reaches 0 and sends arg1 1, which ends the countdown.
				remainingSeconds --;
				Message m = handler.obtainMessage();
				m.what = MSG_TICK;
				if(remainingSeconds <= 0) {
					m.arg1 = 1;
				}else{
					m.arg1 = 2;
					m.arg2 = remainingSeconds;
				}
				handler.sendMessage(m);
			}
		};
	}

	private void beginCountdown() {
		initTimerTask();
		// 启动计时器
		timer.schedule(timerTask, 1000, 1000);
		// Shows 60 at once, because the first tick only arrives after the 1000 ms delay.
		sendButton.setText(new StringBuilder(String.valueOf(LocalizedStrings.get(StringKey.reget_identify))).append("(").append("60").append(")").toString());
	}

	private void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void showRemaining(int remaining){
		sendButton.setText(new StringBuilder(String.valueOf(LocalizedStrings.get(StringKey.reget_identify))).append("(").append(String.valueOf(remaining)).append(")").toString());
	}

	private void resetButton() {
		sendButton.setText(LocalizedStrings.get(StringKey.reget_identify));
		enableButton();
	}
	/**
	 * 设定短信验证码长度
	 * @param length
	 */
	private int minLength = 0;
	public void setMinLength(int length) {
		this.minLength = length;
	}
	/**
	 * With minLength 0 or less, any input passes. Otherwise the untrimmed length must match
	 * exactly, so minLength 6 rejects both 5 and 7 characters.
	 */
	public boolean isCodeLengthValid() {
		if(minLength <= 0){
			return true;
		}else{
			if(codeInput.getText().length() == minLength){
				return true;
			}else{
				return false;
			}
		}
	}

	public void triggerSend(){
		// Fires whatever listener bindClickListener attached, just as a tap would.
		sendButton.performClick();
	}
	/**
   	 * 启用发送按钮
   	 */
  	private void enableButton() {
  		sendButton.setEnabled(true);
  	}
  	public void disableButton() {
  		sendButton.setEnabled(false);
  	}
  	
  	/**
  	 * Unlike stopCountdown, this shows the initial get_identify label rather than reget_identify,
  	 * and it zeroes minLength.
  	 */
  	public void reset() {
  		cancelTimer();
  		enableButton();
  		minLength = 0;
  		sendButton.setText(LocalizedStrings.get(StringKey.get_identify));
  	}

  	@Override
	public void startCountdown() {
		this.beginCountdown();
	}
  	@Override
	public void onIdle() {
		// nothing.
	}

	@Override
	public void stopCountdown() {
  		cancelTimer();
  		resetButton();
  	}
	@Override
	public void setCode(String value) {
		// Filling in a code also ends any running countdown and re-enables the button.
		codeInput.setText(value);
		stopCountdown();
	}

	// 抛出受检异常而无需在构造方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the given Throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
