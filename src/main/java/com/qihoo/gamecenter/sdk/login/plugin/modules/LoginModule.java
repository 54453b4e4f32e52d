package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginActionListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseManager;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The login (function codes 257, 258 and 268): its screens on the hosting activity, one at a time
 * by view type (0 done, 2 the login form, 4 logging in, 7 a mobile number for an SMS code, 8 the
 * SMS code, 9 finding the password, 12 one-key registration, 15 a random account; logging in names
 * the account that logs in unless told what to show), over one login
 * logic (CertConfig). The login form starts the flow once it has the stored accounts. A screen that
 * logs in hands the result to the activity's callback and finishes it; closing answers CLOSE, Back
 * CANCEL. The account registration (259) answers its new account here (request 102), which logs
 * in; a relaunch after a third party's sign-in (sf_login_type) logs in with its credential.
 */
public class LoginModule implements ActionDispatcher.ActivityModule, LoginActionListener {
	private static final String TAG = "LoginModule";

	private Activity activity;
	private Intent intent;
	private CertConfig certConfig;
	private RelativeLayout root;
	private ManualLoginProgress progress;
	private WhiteDialogViewWithShade confirmDialog;
	private LoginInputDialog loginInput;
	/**
	 * Screens by view type, each made once; 2 is the login form, put here by start().
	 */
	private final SparseArray<View> views = new SparseArray<View>();
	/**
	 * -1 until the first onAction; no view type uses it.
	 */
	private int currentViewType = -1;
	/**
	 * Non-null only until the first request for the form or one-key registration uses it.
	 */
	private Map thirdPartyLogin;

	private class LoginControl extends BaseActivityControl {
		LoginControl(ActivityControl control) {
			super(control);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			start();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
			// Only a finished registration (102, OK, with data) logs in here; anything else goes
			// to the default handling.
			if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
				Map params = new HashMap();
				params.put("login_name", data.getStringExtra("login_name"));
				params.put("login_pwd", data.getStringExtra("login_pwd"));
				params.put("login_type", "1");
				// Goes through onAction, so a pending third-party login would take the place of
				// these params.
				onAction(2, params);
				return;
			}
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			// An open confirm dialog takes Back first; only without one does Back leave the login.
			if (confirmDialog != null) {
				confirmDialog.handleBack();
				return;
			}
			((ActivityCallback) activity).execCallback(LoginPluginConstants.ResultCode.CANCEL);
			// The caller hears CANCEL before the launch and the finish.
			ActivityLauncher.create(LoginModule.this).launch(activity);
			activity.finish();
		}

		/**
		 * The login ends with its screen: the float window hears of it, and the bulletins and horse
		 * lamps waiting for a login go on.
		 */
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Sent on every destroy, finishing or not; login_success only says whether a token is
			// stored.
			activity.sendBroadcast(new Intent(PersonalManager.ACTION_LOGIN).setPackage(activity.getPackageName())
					.putExtra("login_success", !TextUtils.isEmpty(AccountInfo.getToken()))
					.putExtra("packagename", activity.getPackageName()));
			// The bulletins and lamps go on only when the activity really ends, not when it is
			// destroyed to be recreated.
			if (activity.isFinishing()) {
				boolean ok = AccountInfo.isLoggedIn();
				CompetitionBulletinInitializer.getInstance().initAfterEntry(ok, "登录");
				CompetitionBulletinInitializer2.getInstance().onLoginFinished(ok);
				LampHorseManager.getInstance().onLoginResult(ok);
				IndividualBulletinManager.getInstance().checkAndShow();
				IndividualHorselampManager.getInstance().checkAndShow();
			}
		}
	}

	@Override
	public void run(ActivityControl activityControl, Intent intent) {
		this.activity = (Activity) activityControl;
		this.intent = intent;
		((ActivityCallback) activity).setActivityControl(new LoginControl(activityControl));
	}

	private void start() {
		certConfig = new CertConfig(activity, intent);
		root = new RelativeLayout(activity);
		activity.setContentView(root);
		progress = new ManualLoginProgress(activity, TAG);
		// Without a third party the form gets the launch intent as it is.
		Intent formIntent = intent;
		String thirdParty = intent.getStringExtra("sf_login_type");
		if (!TextUtils.isEmpty(thirdParty)) {
			thirdPartyLogin = thirdPartyParams(thirdParty);
			// The form gets a copy with try_auto_login false; the original intent keeps its extras
			// for the other screens.
			formIntent = new Intent(intent).putExtra("try_auto_login", false);
		}
		loginInput = new LoginInputDialog(activity, TAG, formIntent, this);
		loginInput.setMainLayoutParent(root);
		loginInput.setManualLoginProgress(progress);
		loginInput.setVisibility(View.GONE);
		addView(2, loginInput);
		// Added after the form, so it lies above it; addView then slots later screens under it.
		root.addView(progress, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progress.setVisibility(View.GONE);
		loginInput.loadRemoteNames();
	}

	/** A third party's sign-in as a token login: its user id (or code) and its token. */
	private Map thirdPartyParams(String type) {
		String user;
		String token;
		// "qq" and "weibo" send a user id and a token; any other type sends an empty user id and
		// weixin_code as the token.
		if ("qq".equals(type)) {
			user = intent.getStringExtra("qq_openid");
			token = intent.getStringExtra("qq_access");
		} else if ("weibo".equals(type)) {
			user = intent.getStringExtra("weibo_uid");
			token = intent.getStringExtra("weibo_token");
		} else {
			user = "";
			token = intent.getStringExtra("weixin_code");
		}
		Map params = new HashMap();
		// E.g. qq with openid "abc" gives "qq:abc"; a missing id leaves "qq:".
		params.put("token_login_account", type + ":" + (user == null ? "" : user));
		// A missing token becomes "", so the map holds no null credentials.
		params.put("token_login_token", token == null ? "" : token);
		params.put("login_type", type);
		return params;
	}

	private void addView(int viewType, View view) {
		views.put(viewType, view);
		// A screen keeps its own width when it has layout params, else wraps; the height always
		// wraps, centred.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				view.getLayoutParams() != null ? view.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Inserted under the progress overlay when it is in root, so the overlay stays above every
		// screen; else appended.
		root.addView(view, root.indexOfChild(progress) >= 0 ? root.indexOfChild(progress) : root.getChildCount(), lp);
	}

	/** The screen of the view type, made the first time it is asked for. */
	private View viewFor(int viewType) {
		// Type 2 is always found here, as start() puts the form in views.
		View view = views.get(viewType);
		if (view != null) {
			return view;
		}
		switch (viewType) {
		case 4:
			view = new AutoLoginProgress(activity, intent, TAG, this);
			break;
		case 7:
			view = new UseOtherPhoneNumRegDialog(activity, null, intent, this);
			((UseOtherPhoneNumRegDialog) view).setManualLoginProgress(progress);
			break;
		case 8:
			view = new RegWaitSmsCodeDialog(activity, null, intent, this);
			((RegWaitSmsCodeDialog) view).setManualLoginProgress(progress);
			break;
		case 9:
			view = new FindPasswordDialog(activity, TAG, intent, this);
			break;
		case 12:
			view = new OneKeyLoginDlg(activity, TAG, intent, this);
			((OneKeyLoginDlg) view).setManualLoginProgress(progress);
			break;
		case 15:
			view = new RandomAccountInputDialog(activity, intent, this);
			((RandomAccountInputDialog) view).setManualLoginProgress(progress);
			break;
		// Type 0 has no screen; any type not listed also gives null.
		default:
			return null;
		}
		addView(viewType, view);
		return view;
	}

	@Override
	public void onAction(int viewType, Map params) {
		Logger.debug(TAG, "onAction ", viewType);
		// A pending third-party login takes over the first request for the form or one-key
		// registration: the form shows with its credential, once.
		if (thirdPartyLogin != null && (viewType == 2 || viewType == 12)) {
			viewType = 2;
			params = thirdPartyLogin;
			thirdPartyLogin = null;
		}
		// Every other screen made so far is hidden first; each must implement LoginView or the
		// cast fails.
		for (int i = 0; i < views.size(); i++) {
			if (views.keyAt(i) != viewType) {
				((LoginView) views.valueAt(i)).hide();
			}
		}
		// Set even for 0 and for unknown types.
		currentViewType = viewType;
		View view = viewFor(viewType);
		switch (viewType) {
		case 0:
			// A repeated 0 while finishing does nothing more.
			if (!activity.isFinishing()) {
				activity.finish();
			}
			break;
		case 2:
			loginInput.showWithParams(params);
			break;
		case 4:
			// Without params the progress names the current user from CertConfig.
			if (params == null) {
				params = new HashMap();
				params.put("login_progress_username", certConfig.getCurrentUserId());
			}
			((AutoLoginProgress) view).updateProgress(params);
			break;
		case 7:
			((UseOtherPhoneNumRegDialog) view).showWithParams(params);
			break;
		case 8:
			((RegWaitSmsCodeDialog) view).showWithParams(params);
			break;
		case 9:
			((FindPasswordDialog) view).showAndAdjustInput();
			break;
		case 12:
			((OneKeyLoginDlg) view).showWithParams(params);
			break;
		case 15:
			((RandomAccountInputDialog) view).focusAndShow(params);
			break;
		default:
			// An unknown type has hidden every screen and shows none.
			Logger.error(TAG, "no login view of type ", viewType);
		}
	}

	/** The account registration (259) opens: the keyboard goes. */
	@Override
	public void onOpenLogin() {
		ActivityLauncher.hideSoftInput(activity);
	}

	@Override
	public int getCurrentViewType() {
		return currentViewType;
	}

	@Override
	public void showConfirmDialog(String message, String leftText, String rightText, DialogListener listener) {
		// One confirm dialog at a time: an open one is removed first.
		dismissDialog();
		confirmDialog = new WhiteDialogViewWithShade(activity);
		confirmDialog.getDialogView().setText(message);
		confirmDialog.getDialogView().setLeftButtonText(leftText);
		confirmDialog.getDialogView().setRightButtonText(rightText);
		confirmDialog.getDialogView().setListener(listener);
		// Added last and full size, so its shade covers the screens and the progress.
		root.addView(confirmDialog, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void dismissDialog() {
		if (confirmDialog != null) {
			root.removeView(confirmDialog);
			// Cleared so the next Back leaves the login again.
			confirmDialog = null;
		}
	}

	@Override
	public CertConfig getCertConfig() {
		return certConfig;
	}

	/** The agreement was accepted on another screen: the login form shows it so. */
	public void refreshAgreement() {
		// Needs start() to have run; loginInput is null before it.
		loginInput.refreshAgreementState();
	}

	/** A login's result for the caller: its callback gets it, and the login ends. */
	public void handleLoginResult(Activity activity, String result) {
		((ActivityCallback) activity).execCallback(result);
		// Finishes after the callback, on the activity passed in rather than the module's own.
		activity.finish();
	}
}
