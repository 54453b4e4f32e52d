package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterTabView;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.TabPage;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.ServerResponse;

import org.json.JSONObject;

/**
 * Registration with an account and a password (function code 259), opened by the login screen for
 * a result (102): one page of a RegisterTabView with the account, the password and the captcha
 * the server asks for. A registered account goes back as the result (login_name, login_pwd), which
 * the login module logs in, and its name to the caller's callback ({"errno":0,"login_name":..});
 * Back leaves without one, answering CANCEL.
 */
public class EmailLoginModule implements ActionDispatcher.ActivityModule {
	private Activity activity;
	private EditText nameInput;
	private EditText pwdInput;
	private EditText captchaInput;
	private ImageView captchaImage;
	private TextView errorTip;
	/**
	 * Empty until a captcha arrives; each refresh replaces it, and register() sends it with the
	 * typed captcha.
	 */
	private String captchaSc = "";

	private class RegisterControl extends BaseActivityControl {
		RegisterControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			RegisterTabView tabView = new RegisterTabView(activity, "register");
			RegisterTabView.TabItem item = tabView.new TabItem();
			item.title = "帐号注册";
			item.page = new AccountPage(activity);
			// Index 0 selects the only tab.
			tabView.setTabs(new RegisterTabView.TabItem[] {item}, 0);
			activity.setContentView(tabView);
		}

		@Override
		public void onBackPressedControl() {
			((ActivityCallback) activity).execCallback(LoginPluginConstants.ResultCode.CANCEL);
			// The caller hears CANCEL first; the login screen gets RESULT_CANCELED, which does not
			// log in.
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	private class AccountPage implements TabPage {
		private final LinearLayout page;

		AccountPage(Context context) {
			page = new LinearLayout(context);
			page.setOrientation(LinearLayout.VERTICAL);
			int padding = ActivityLauncher.dp2px(context, 16);
			page.setPadding(padding, padding, padding, padding);
			nameInput = input(context, LoginStrings.get(StringKey.pay_login_user_name_hint_tip));
			pwdInput = input(context, LoginStrings.get(StringKey.pay_login_user_pwd_hint_tip));
			pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout captchaRow = new LinearLayout(context);
			captchaRow.setGravity(Gravity.CENTER_VERTICAL);
			captchaInput = input(context, LoginStrings.get(StringKey.pay_security_code_hint_tip));
			// input() adds every field to the page; the captcha field comes out again to sit in
			// one row with its image.
			page.removeView(captchaInput);
			captchaRow.addView(captchaInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			captchaImage = new ImageView(context);
			captchaImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the image fetches a new captcha and a new sc.
					refreshCaptcha();
				}
			});
			captchaRow.addView(captchaImage, new LinearLayout.LayoutParams(ActivityLauncher.dp2px(context, 100),
					ActivityLauncher.dp2px(context, 40)));
			page.addView(captchaRow);
			errorTip = new TextView(context);
			errorTip.setTextColor(0xffe53935);
			page.addView(errorTip);
			Button register = new Button(context);
			register.setText("注册");
			register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					register();
				}
			});
			page.addView(register);
		}

		private EditText input(Context context, String hint) {
			EditText input = new EditText(context);
			input.setHint(hint);
			input.setSingleLine();
			page.addView(input);
			return input;
		}

		public View getView() {
			return page;
		}

		public void onSelected() {
			// A fresh captcha is fetched each time the page is selected.
			refreshCaptcha();
		}

		public void onDeselected() {
		}
	}

	private void refreshCaptcha() {
		new VerifyCodeTask(activity, activity.getIntent()).start(new ResultListener() {
			@Override
			public void onResult(String data, Context context) {
				super.onResult(data, context);
				try {
					// An absent "sc" or JSON that won't parse lands in the catch with the old sc
					// kept; bytes that are no bitmap give null, which clears the image.
					JSONObject json = new JSONObject(getResult());
					captchaSc = json.getString("sc");
					byte[] png = Base64.decode(json.optString("bitmap"), Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
					captchaImage.setImageBitmap(bitmap);
				} catch (Exception e) {
					errorTip.setText(LoginStrings.get(StringKey.network_not_connected));
				}
			}
		});
	}

	/** Registers on a background thread; the page shows the server's error and a new captcha, or the result goes back. */
	private void register() {
		// Name and captcha are trimmed; the password is sent as typed, spaces included.
		final String name = nameInput.getText().toString().trim();
		final String pwd = pwdInput.getText().toString();
		final String captcha = captchaInput.getText().toString().trim();
		// Only name and password are checked here; an empty captcha still goes to the server.
		if (name.length() == 0 || pwd.length() == 0) {
			errorTip.setText(LoginStrings.get(StringKey.pay_username_or_password_null));
			return;
		}
		// sc is copied now, so a refresh during the request cannot change what this request sends.
		final String sc = captchaSc;
		new AsyncTask<Void, Void, ServerResponse>() {
			@Override
			protected ServerResponse doInBackground(Void... v) {
				return LoginReporter.register(activity, name, pwd, captcha, sc);
			}

			@Override
			protected void onPostExecute(ServerResponse response) {
				// Success needs a response with code 0; a null response means no answer and shows
				// the network error.
				if (response != null && response.code == 0) {
					((ActivityCallback) activity).execCallback("{\"errno\":0,\"login_name\":" + JSONObject.quote(name) + "}");
					// JSONObject.quote escapes the name, so quotes in it keep the callback JSON
					// valid; the login screen reads these two extras under request 102.
					activity.setResult(Activity.RESULT_OK, new Intent().putExtra("login_name", name).putExtra("login_pwd", pwd));
					activity.finish();
					return;
				}
				// The server's errmsg with its code in full-width brackets, e.g. code 5 gives
				// errmsg（5）.
				errorTip.setText(response != null ? response.body.optString("errmsg") + "（" + response.code + "）"
						: LoginStrings.get(StringKey.network_not_connected));
				// After every failure the field is cleared and a new captcha fetched, so the next
				// try does not send the old answer.
				captchaInput.setText("");
				refreshCaptcha();
			}
		}.execute();
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		activity = (Activity) activityControl;
		((ActivityCallback) activity).setActivityControl(new RegisterControl(activityControl));
	}
}
