/*
 * Builds and runs the account-and-password login panel. It has user name and password fields, a
 * drop-down of saved accounts, an optional image security code row, an agreement row, action
 * buttons and links. The constructor only wires callbacks; the child views are built once
 * loadRemoteNames reports the account list to onUserListLoaded, which then starts a silent login,
 * tries the SafeSSO ticket path, or hands off through normalLogin. Every login goes through
 * doLogin2, which packs the field state into LoginParams for the CertConfig held as loginLogic and
 * sends the JSON reply through createLoginCallback, handleLoginError and handleLoginResponse. The
 * flags usingStoredPwd, pwdEdited and fakePwdShown are shared by the text watchers, fillUserFields
 * and that login path, and they decide which password value is sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.MessageDialog;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagTool;
import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPluginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.LoginVersion;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.UserListAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHistory;
import com.qihoo.gamecenter.sdk.login.plugin.login.Login;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginStatSender;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.login.plugin.net.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoadRemoteNamesCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.OnUserRemovedListener;
import com.qihoo.gamecenter.sdk.login.plugin.net.OneKeyRegisterRequest;
import com.qihoo.gamecenter.sdk.login.plugin.net.ResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.SafeSSO;
import com.qihoo.gamecenter.sdk.login.plugin.net.SafeSsoTask;
import com.qihoo.gamecenter.sdk.login.plugin.qiku.QikuManager;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.listener.ResultListener;
import com.qihoo.gamecenter.sdk.login.plugin.task.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.SsoTicket;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel is a RelativeLayout that the host places itself, but the saved-account drop-down is
 * attached to a separate parent given through setMainLayoutParent. It also takes phone one-key
 * registration results as a RegisterCallback, through onRegisterResponse.
 */
public class LoginInputDialog extends RelativeLayout implements LoginView, RegisterMainLayout.RegisterCallback {

    private SkinManager resourceLoader;
    /**
     * The host object. It receives numbered actions through onAction, shows and dismisses confirm
     * dialogs, reports the current view type and supplies the CertConfig used as loginLogic.
     */
    private LoginActionListener loginHandler;
    private Activity activity;
    /**
     * The one LoginCallback whose result is still wanted. createLoginCallback cancels the previous
     * one before replacing it, so only the latest login's reply updates this panel.
     */
    private LoginCallback pendingCallback;
    /**
     * Despite its name, this holds whether the saved-account drop-down is expanded. The arrow
     * click toggles it and updateDropDown stores whatever state it is given.
     */
    private boolean passwordVisible = false;
    /**
     * Which field last had a focus change: 1 user name, 2 password, 3 security code. The focus
     * listeners write it and restoreFocus reads it when showWithParams shows the panel again.
     */
    private int inputFocusIndex = 1;

    private CustEditText userNameInput;
    private CustEditText pwdInput;
    private CustEditText securityCodeInput;
    private ImageView securityCodeImage;
    private ImageView dropDownArrow;
    private ImageView clearPwdButton;
    private ImageView clearNameButton;
    private ImageView closeButton;

    /**
     * 窗口大标题
     */
    private TextView titleText;

    /**
     * 标题条容器布局
     */
    private LinearLayout titleLayout;

    /**
     * 包含右上角关闭按钮
     */
    private RelativeLayout contentLayout;

    /**
     * 包含错误提示、帐号和密码输入框
     */
    private RelativeLayout inputLayout;
    /**
     * 存放用户帐号下拉列表
     */
    private LinearLayout userListContainer;
    /**
     * Lives inside userListContainer. Its height is set by resizeDropDown to at most three rows.
     */
    private ListView userListView;
    private UserListAdapter userListAdapter;
    private String launchSource;

    /**
     * 用户账号
     */
    private TextView userNameTip;
    /**
     * 用户密码
     */
    private TextView pwdTip;

    /**
     * 错误提示
     */
    private TextView errorTip;
    /**
     * 忘记密码
     */
    private TextView forgetPwdLink;
    /**
     * 忘记密码
     */
    private TextView forgetPwdTextView;
    /**
     * 安全码
     */
    private TextView securityCodeTip;
    /**
     * 点击获取安全码
     */
    private TextView clickSecurityCodeTip;

    /**
     * Kept as a field so refreshLoginState and refreshAfterRemove can move the name clear button
     * between a 4dp and a 40dp right margin, depending on whether saved accounts (and so the
     * arrow) exist.
     */
    private RelativeLayout.LayoutParams clearNameParams;
    /**
     * 报错对话框布局
     */
    private LinearLayout diagnoseDialogLayout;
    /**
     * IP line of the error report layout built by buildErrorReportDialog.
     */
    private TextView diagnoseIpText;
    /**
     * 报错提示弹框
     */
    private AlertDialog diagnoseDialog = null;
    /**
     * A small transparent tap area that shows the last error code with version data in a toast.
     */
    private RelativeLayout diagnoseTrigger;
    /**
     * 主布局
     */
    private RelativeLayout mainLayoutParent;

    private LinearLayout securityCodeClickArea;
    private RelativeLayout securityCodeLayout;
    private RelativeLayout buttonGroupLayout;
    /**
     * Login state and network operations, taken from the handler in the constructor. It holds the
     * user name, password, login method type, fake-password state and the account store that this
     * view reads and writes.
     */
    private CertConfig loginLogic;
    /**
     * 登录进度
     */
    private ManualLoginProgress loginProgress;

    /**
     * 安全码请求返回的sc
     */
    private String securityCodeSc = null;

    /**
     * 是否显示窗口关闭按钮
     */
    private boolean showCloseIcon;

    /**
     * 手机注册提示
     */
    private ImageView phoneRegIcon;
    /**
     * Shares one row with phoneRegIcon and forgetPwdLink; showPasswordOnlyMode makes it invisible.
     */
    private TextView phoneRegTip;
    private LinearLayout forgetPwdRow;
    private RelativeLayout forgetPwdBar;
    /**
     * 下次不显示错误信息
     */
    private boolean suppressErrorTip = false;
    /**
     * True when the login should rely on a remembered credential rather than freshly typed text.
     * fillUserFields sets it false for a "none" password. doLogin2 uses it to choose between the
     * silent path and the progress dialog, and to decide whether to force an SDK login.
     */
    private boolean usingStoredPwd = true;
    /**
     * Set by the password watcher on every change. When true, getStoredPwd hashes the field text
     * instead of reading the stored value. fillUserFields clears it after filling a saved account.
     */
    private boolean pwdEdited = false;
    /**
     * The last nonzero errno as text, or the code passed as show_error_code. showErrorMessage
     * appends it to messages and the diagnose trigger shows it; while it is empty nothing is
     * appended.
     */
    private String errorCode = "";
    /**
     * 开始加载帐号列表的时间
     */
    private long dialogShowTimeMillis;
    /**
     * Written by the background thread in fetchOpenApiIp and read only for the log line in the
     * title tap handler.
     */
    private String openApiServerIp = null;

    /**
     * Stays null until buildViews runs; refreshAgreementState and checkAgreement test for that.
     */
    private ImageCheckBox agreementCheckBox = null;

    /**
     * Source of the extras read here: close icon, function code, auto-login switch and screen
     * orientation. openPwdRegister also copies all of them into the registration intent.
     */
    private Intent loginIntent;

    /**
     * Created in buildButtons; showPasswordOnlyMode asks it to hide the register buttons.
     */
    private LoginInputDialogButtonsView buttonsView = null;

    /**
     * Only stores references, reads the close-icon extra, fixes the width at 320dp and creates the
     * callbacks. No child views exist until onUserListLoaded runs buildViews, so every view field
     * stays null until then.
     */
    public LoginInputDialog(Activity activity, String launchSource, Intent loginIntent, LoginActionListener handler) {
        super(activity);
        this.activity = activity;
        this.launchSource = launchSource;
        this.loginIntent = loginIntent;
        this.loginHandler = handler;

        // Defaults to false, so the close icon is built only when the caller asks for it.
        showCloseIcon = loginIntent.getBooleanExtra("login_show_close_icon", false);
        resourceLoader = SkinManager.getInstance(this.activity);
        loginLogic = handler.getCertConfig();

        //设置视图大小
        LayoutParams lp = new LayoutParams(ActivityLauncher.dp2px(this.activity, 320), LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        // Must run here, before any loadRemoteNames call. It creates remoteNamesCallback, which
        // loadRemoteNames passes on, and removeUserCallback, which later serves as the lock for
        // removingUser.
        initCallbacks();
    }

    /**
     * Must be called before the account list loads. buildUserList adds the drop-down container to
     * this parent instead of to the panel, so the list can lie over other views.
     */
    public void setMainLayoutParent(RelativeLayout mainLayoutParent) {
        this.mainLayoutParent = mainLayoutParent;
    }

    /**
     * Needed before any manual login or phone registration, since doLogin2 and startPhoneRegister
     * call it without a null check; hide and isProgressActive do check for null.
     */
    public void setManualLoginProgress(ManualLoginProgress loginProgress) {
        this.loginProgress = loginProgress;
    }

    /**
     * The drop-down is placed from the arrow's window position at the moment it expands, so a
     * scroll collapses it rather than leave it at the old spot.
     */
    public void onScrolled() {
        Logger.d("LoginInputDialog", "onScrolled");
        updateDropDown(false);
    }

    /**
     * Each layout pass of the panel collapses the drop-down for the same reason as onScrolled.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d("LoginInputDialog", "onLayout");
        updateDropDown(false);
    }

    /**
     * Builds the saved-account list inside a container that goes into mainLayoutParent, wires item
     * clicks and deletes, then loads the data. It needs buildInputFields to have run first,
     * because updateDropDown, called at the end, touches dropDownArrow and clearNameButton once
     * the adapter exists.
     */
    private void buildUserList(Context context) {
        RelativeLayout.LayoutParams containerFP = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp doubled gives 16dp on each side, matching the margins layoutUserList uses when it
        // places the list.
        containerFP.leftMargin = ActivityLauncher.dp2px(this.activity, 8) * 2;
        containerFP.rightMargin = ActivityLauncher.dp2px(this.activity, 8) * 2;


        userListContainer = new LinearLayout(this.activity);
        userListContainer.setLayoutParams(containerFP);
        userListContainer.setOrientation(LinearLayout.VERTICAL);
        // The background comes from the skin by its resource number.
        userListContainer.setBackgroundDrawable(resourceLoader.getDrawable(-1073741799));

        LinearLayout.LayoutParams listFP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        userListView = new ListView(this.activity);
        userListView.setLayoutParams(listFP);
        userListView.setScrollingCacheEnabled(true);
        userListView.setFadingEdgeLength(0);
        userListView.setCacheColorHint(0);
        // With no divider drawable set, resizeDropDown adds whatever divider height the list
        // reports to its row heights.
        userListView.setDivider(null);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("LoginInputDialog", "mUserListView onItemClick " + view.toString());
                // The adapter maps the row position to a name, and the account store gives that
                // name's stored password, which may be "none" or a stored value.
                String userName = userListAdapter.getUserName(position);
                String password = loginLogic.getAccountStore().getStoredPwd(userName);
                // Focus goes to the name field first, so its focus listener collapses the list and
                // hides the error tip before fillUserFields replaces the text.
                userNameInput.requestFocus();
                fillUserFields(userName, password);
                updateDropDown(false);
            }
        });
        userListContainer.addView(userListView);

        mainLayoutParent.addView(userListContainer);

        userListAdapter = new UserListAdapter(context, launchSource, dropDownDeleteListener);
        userListView.setAdapter(userListAdapter);

        // Loads the saved names into the adapter. updateDropDown then uses the adapter count to
        // decide whether the arrow is shown at all.
        refreshDropDownData();
        updateDropDown(false);
    }

    /**
     * 获取下拉列表中的用户信息
     */
    public void loadRemoteNames() {
        // The start time is kept so the callback can log how long the remote name load took. The
        // list arrives later through remoteNamesCallback, which starts the view building.
        dialogShowTimeMillis = System.currentTimeMillis();
        loginLogic.loadRemoteNames(remoteNamesCallback);
    }

    /**
     * 点击下拉框删除用户Callback
     */
    private OnUserRemovedListener removeUserCallback;


    /**
     * Receives the remote account names and passes them, turned into descriptions by loginLogic,
     * to onUserListLoaded.
     */
    private LoadRemoteNamesCallback remoteNamesCallback;

    //回调函数
    private void initCallbacks() {

        // Both callbacks are created once, from the constructor. The remove callback is also the
        // monitor that guards removingUser, so it must exist before any delete tap.
        remoteNamesCallback = new LoadRemoteNamesCallback() {

            @Override
            public void onNamesLoaded(String[] userList) {
                // The array may be null or hold null entries; logUserList copes with both and only
                // writes log lines.
                logUserList(userList);

                // loginLogic turns the raw names into the description list that onUserListLoaded
                // stores back into it.
                LinkedList userDescriptions = loginLogic.buildUserDescriptions(userList);
                onUserListLoaded(userDescriptions);
            }

            private void logUserList(String[] userList) {
                // Elapsed time since loadRemoteNames, for example a start at 1,000 ms and a reply
                // at 1,450 ms logs cost=450.
                long cost = System.currentTimeMillis() - dialogShowTimeMillis;
                Logger.d("LoginInputDialog", "LoadRemoteNames cost=" + cost);

                Logger.d("LoginInputDialog", "userList=");
                if (userList != null) {
                    for (String user : userList) {
                        if (user != null) {
                            Logger.d("LoginInputDialog", user);
                        } else {
                            Logger.d("LoginInputDialog", "null");
                        }
                    }
                } else {
                    Logger.d("LoginInputDialog", "list null");
                }
            }
        };

        removeUserCallback = new OnUserRemovedListener() {
            @Override
            public void onUserRemoved(boolean isSuccessFromRemote, String userName) {
                // A remove result is handled only while removingUser is set, that is after a
                // delete was confirmed through dropDownDeleteListener. The flag is cleared inside
                // the same lock, so a repeated notification for one delete is ignored.
                Logger.d("LoginInputDialog", "onRemovedUser=" + userName + " isRemoteSuccess=" + isSuccessFromRemote);

                synchronized (removeUserCallback) {
                    if (removingUser) {
                        onRemoveUserResult(isSuccessFromRemote, userName);
                        removingUser = false;
                    }
                }
            }
        };
    }

    public void onUserListLoaded(LinkedList userList) {
        // Stores the descriptions at once on the calling thread. All view work that follows is
        // posted to the UI thread, since this callback may arrive from another thread.
        loginLogic.setUserDescriptions(userList);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Views are built here, so every view field is null before this runnable runs.
                buildViews();
                refreshLoginState();

                // shouldAutoLogin2 fills the fields and sets the login type itself when the SDK's
                // own store allows a login; a true result starts a login without the progress
                // dialog.
                if (shouldAutoLogin2()) {
                    Logger.d("LoginInputDialog", "shouldAutoLogin");
                    doLogin2(false);
                    // Set after the login is started, so the next error message (for example from
                    // this silent attempt failing) is swallowed once by showErrorMessage.
                    suppressErrorTip = true;
                    new LoginStatSender(activity, loginIntent).sendLoginStat("1");
                } else {
                    Logger.d("LoginInputDialog", "shouldAutoLogin else");
                    Logger.d("LoginInputDialog", "shouldAutoLogin else isSafeEnv =" + DisplayUtil.isSafeEnv(activity));
                    Logger.d("LoginInputDialog", "shouldAutoLogin else isSafeEnv =" + DisplayUtil.isSafeEnv(activity));
                    Logger.d("LoginInputDialog", "shouldAutoLogin else isAllowAutoLogin =" + isAllowAutoLogin());
                    // The SafeSSO ticket path runs only when auto-login is allowed and DisplayUtil
                    // reports a safe environment; otherwise normalLogin decides the next screen.
                    if (isAllowAutoLogin() && DisplayUtil.isSafeEnv(activity)) { // 允许静默登录
                        Logger.log("jw", "safe login......");
                        StatReporter.onEvent(activity, "360sdk_login_account_login_safe_start");
                        // Sends the same action 4 that doLogin2 sends for a silent login, before
                        // the ticket request starts.
                        loginHandler.onAction(4, null);
                        Logger.d("LoginInputDialog", "SafeSSO.requestQT");
                        // Without a usable service the code falls back to normalLogin and skips
                        // the ticket request.
                        if (!SafeSsoTask.checkValidService(activity)) {
                            Logger.d("LoginInputDialog", "shouldAutoLogin else !SafeSsoTask.checkValidService 不能使用手机卫士登录，使用正常登录");
                            normalLogin();
                            return;
                        }
                        MessageDialog.show(activity, "手机卫士服务登录开始", false, "", false, false, true);
                        Logger.d("LoginInputDialog", "手机卫士登录开始了");
                        SafeSSO.requestQT(activity, new SafeSsoTask.GetQTFromServiceNotify() {
                            @Override
                            public void onNotify(int errorcode, String uname, String qt) {
                                Logger.d("LoginInputDialog", "[GetQTFromServiceNotify] errNo=" + errorcode + ",account=" + uname);
                                if (errorcode == 0) {
                                    MessageDialog.show(activity, "手机卫士服务获取QT成功", false, "", true, false, true);
                                    // The returned ticket string is parsed with ";" as the
                                    // separator, and the parsed ticket goes to loginLogic together
                                    // with the account name.
                                    SsoTicket.parse(qt, ";");
                                    loginLogic.setSsoQt(SsoTicket.getTicket(), uname);
                                    // setText fires the name watcher, which clears the password
                                    // field. usingStoredPwd is then set true so doLogin2(false)
                                    // takes the silent path with login type "5".
                                    userNameInput.setText(uname);
                                    userNameInput.setSelection(uname.length());
                                    usingStoredPwd = true;
                                    Login.setLoginType("5");
                                    doLogin2(false);
                                    suppressErrorTip = true;
                                } else {
                                    Logger.d("LoginInputDialog", "手机卫士登录失败，使用正常登录");
                                    MessageDialog.show(activity, "手机卫士服务登录失败", true, "" + errorcode, false, false, true);
                                    // Any nonzero code falls back to the normal flow after the
                                    // failure message is shown.
                                    normalLogin();
                                }
                            }
                        });
                    } else { // 不允许自动登录
                        normalLogin();
                    }
                }
            }
        });
    }

    /**
     * 非自动登录
     */
    protected void normalLogin() {
        // Checks whether a game login account exists, first through the account service and then
        // through the SDK's own store. Action 12 is sent only when no account was found, the
        // function code is not 258, phone login is available, the QikuManager login is not active
        // and one-key login is on. In every other case action 2 is sent. Each branch also sends a
        // login stat with its own code, "2" or "3".
        Logger.d("LoginInputDialog", "normalLogin");
        boolean hasGameLogInAccount = loginLogic.checkAutoLoginByAccountService(false);
        if (!hasGameLogInAccount) {
            hasGameLogInAccount = loginLogic.checkAutoLoginBySdkSelf(false);
        }
        boolean isQikuLogin = QikuManager.getInstance().isQikuLogin();
        boolean isOneKeyOn = LoginConfigHelper.isOneKeyLoginOn(activity);

        if (!hasGameLogInAccount && !isSpecialFunctionCode() && ActivityLauncher.isPhoneLoginAvailable(activity)
                && !isQikuLogin && isOneKeyOn) {
            // The keyboard is hidden before switching to the action 12 screen.
            ActivityLauncher.hideSoftInput(activity);
            loginHandler.onAction(12, null);
            new LoginStatSender(activity, loginIntent).sendLoginStat("2");
        } else {
            loginHandler.onAction(2, null);
            new LoginStatSender(activity, loginIntent).sendLoginStat("3");
        }
    }

    private boolean isSpecialFunctionCode() {
        // A missing extra reads as -1, which does not count as the special code 258.
        int functionCode = loginIntent.getIntExtra("function_code", -1);
        return functionCode == 258;
    }

    private boolean isAllowAutoLogin() {

        // The checks below each veto auto-login in turn, and the first veto returns false. Their
        // defaults (setting true, extra true, cloud value "1") allow auto-login when nothing was
        // stored or passed.
        if (!PrefUtil.getBoolean(activity, "gamecenter_sdk_plugin_key_setting_autologin", true)) {
            return false;
        }

        boolean inSpecialScene = isSpecialFunctionCode();
        if (inSpecialScene) {
            return false;
        }

        boolean tryAutoLogin = loginIntent.getBooleanExtra("try_auto_login", true);
        if (!tryAutoLogin) {
            return false;
        }

        // Only an explicit "0" under this key in the autologin_config preferences turns it off;
        // the missing-value default "1" keeps it on.
        boolean isAutoLoginInCloudTurnOff = "0".equals(PrefUtil.getString(activity, "try_auto_login", "1", "autologin_config"));
        if (isAutoLoginInCloudTurnOff) {
            return false;
        }

        if (!ActivityLauncher.isNetworkAvailable((Context) activity)) {
            Logger.d("LoginInputDialog", "net work inavailable return");
            return false;
        }
        //小号登陆回调时不能进行自动登陆
        boolean isCallingSmallAccountLogin = loginLogic.isCallingSmallAccountLogin();
        if (isCallingSmallAccountLogin) {
            return false;
        }
        /* 允许自动登录*/
        return true;
    }

    private boolean shouldAutoLogin2() {
        // Decides whether a silent login should start now. The account-service check's return
        // value is not used; the SDK-self check fills the fields when it succeeds. The answer is
        // read from loginLogic's login method type after both calls, so a type set earlier (for
        // example 3 by loginWithAccount) also counts.
        Logger.d("LoginInputDialog", "shouldAutoLogin() start");
        // isAllowAutoLogin is evaluated once for this log line and again in the test below.
        Logger.d("LoginInputDialog", "shouldAutoLogin() " + "isAllowAutoLogin is false则不能自动登录 ，isAllowAutoLogin：" + isAllowAutoLogin());
        if (!isAllowAutoLogin()) {
            return false;
        }
        //检查帐号服务自动登录
        Logger.d("LoginInputDialog", "shouldAutoLogin() " + "checkAutoLoginByAccountService");
        loginLogic.checkAutoLoginByAccountService(true);

        //检查SDK自动登录
        Logger.d("LoginInputDialog", "shouldAutoLogin() " + "checkAutoLoginBySdkSelf");
        boolean bAutoByNative = loginLogic.checkAutoLoginBySdkSelf(true);
        if (bAutoByNative) {
            Logger.d("LoginInputDialog", "shouldAutoLogin() " + "SDK可以通过自己自动登录");
            // The "auto" password makes fillUserFields take its stored-password branch (type "5"),
            // unless the account qualifies for the fake password placeholder.
            fillUserFields(loginLogic.getCurrentUserId(), "auto");//填充用户名和密码
            Login.setLoginType("5");
            Logger.d("LoginInputDialog", "shouldAutoLogin() " + "Login.setLoginType=" + Login.getLoginType());
        }
        Logger.d("LoginInputDialog", "shouldAutoLogin() " + "mLoginLogic.getLoginMethodType()=" + loginLogic.getLoginMethodType());
        return (loginLogic.getLoginMethodType() != 0);
    }

    /**
     * 显示登录输入框并处理传入参数
     *
     * @param params
     */
    public void showWithParams(Map params) {

        // Order matters: any earlier login is cancelled so its late reply cannot touch the fields,
        // flags are reset, focus is restored, the panel is made visible, and only then are the
        // incoming params applied, which may start a new login.
        Logger.d("LoginInputDialog", "show Entry!");
        // cancelPendingLogin marks the old callback cancelled; resetLoginState clears the
        // auto-progress and error-suppression flags it may have left set.
        cancelPendingLogin();
        resetLoginState();
        restoreFocus();
        setVisibility(View.VISIBLE);

        handleDialogParams(params);
        //显示等待登陆的效果并执行登录操作or填充用户名、密码；
        boolean isLogining = handleLoginParams(params, true);

        // Password-only mode is applied when phone login is unavailable or one-key login is off;
        // handleDialogParams may already have applied it from the show_one_key_reg param.
        if (!ActivityLauncher.isPhoneLoginAvailable(activity) || !LoginConfigHelper.isOneKeyLoginOn(activity)) {
            showPasswordOnlyMode();
        }

        if (fakePwdShown) {
            String userName = userNameInput.getText().toString();
            loginLogic.shouldShowFakePwd(userName);
        }

        // The manual-login UI stat is sent only when no login started from the params.
        if (!isLogining) {
            StatReporter.onEvent(activity, "360sdk_login_manual_login_ui_show");
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Also hides the progress dialog, so it does not stay on screen over a hidden panel.
     */
    @Override
    public void hide() {
        setVisibility(GONE);

        if (this.loginProgress != null) this.loginProgress.hide();
    }

    public boolean isProgressActive() {
        // Returns false while no progress object has been set.
        if (this.loginProgress != null) {
            return this.loginProgress.isShowing();
        }
        return false;
    }

    private void buildViews() {

        // The root must come first, since every other builder adds its views to contentLayout.
        this.buildRootLayout(this.activity);
        this.buildAllViews(this.activity);

        // The close icon is added last, so it draws above the other children of contentLayout.
        if (showCloseIcon) {
            buildCloseIcon(this.activity);
        }
        // The report layout is built once and reused; see buildErrorReportDialog.
        buildErrorReportDialog(this.activity);
    }

    private void buildCloseIcon(Context context) {
        // A 42x37dp hit area in the top right corner; the 16/13/16/12dp padding shrinks the drawn
        // icon inside it. Its normal and pressed backgrounds come from the skin by resource
        // number.
        int iconWidth = ActivityLauncher.dp2px(this.activity, 42);
        int iconHeigh = ActivityLauncher.dp2px(this.activity, 37);
        int paddingLeft = ActivityLauncher.dp2px(context, 16);
        int paddingRight = ActivityLauncher.dp2px(context, 16);
        int paddingTop = ActivityLauncher.dp2px(context, 13);
        int padddingBottom = ActivityLauncher.dp2px(context, 12);

        LayoutParams lp = new LayoutParams(iconWidth, iconHeigh);
        lp.topMargin = 0;
        lp.rightMargin = 0;

        this.closeButton = new ImageView(context);

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButton.setLayoutParams(lp);
        closeButton.setPadding(paddingLeft, paddingTop, paddingRight, padddingBottom);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        resourceLoader.setStateBackground(this.closeButton, 1073741838, 1073741839, 1073741839);

        this.contentLayout.addView(closeButton);

        // Routed through the shared clickListener, which closes the activity.
        this.closeButton.setOnClickListener(this.clickListener);
    }

    private void buildRootLayout(Context context) {
        contentLayout = new RelativeLayout(context);
        // The same skin background is used for the error report dialog's content box.
        contentLayout.setBackgroundDrawable(resourceLoader.getDrawable(-1073741784));

        LayoutParams layoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin is 8 raw pixels, not converted from dp like the other sizes.
        layoutParams.topMargin = 8;
        contentLayout.setLayoutParams(layoutParams);
        this.addView(contentLayout);

        // A tap on empty panel space only collapses the drop-down, through clickListener.
        contentLayout.setOnClickListener(clickListener);
    }

    private void buildAllViews(Context context) {
        // The rows are tied together by BELOW rules on enum ordinal ids: security code below the
        // input block, agreement below the security row, buttons below the agreement row, and both
        // the phone-register row and the forgot-password bar below the buttons. Only one of those
        // last two is visible at a time.
        buildTitle(context);

        buildInputFields(context);
        buildSecurityCodeRow(context);
        buildAgreementRow(context);
        buildButtons(context);
        buildPhoneRegRow(context);
        buildForgetPwdRow(context);
        // Placed after buildInputFields because updateDropDown, called inside buildUserList, uses
        // dropDownArrow and clearNameButton once the adapter exists.
        buildUserList(context);
        // Needs securityCodeInput, so it runs after buildSecurityCodeRow.
        setImeOptions(false);
        buildDiagnoseTrigger(context);
    }


    private boolean isSecurityCodeVisible() {
        // True only after showSecurityCode has shown the row; refreshLoginState hides it again.
        return securityCodeLayout.getVisibility() == View.VISIBLE;
    }

    // 刷新输入框状态并填充上次登录帐号
    private void refreshLoginState() {
        // Starts without the security code row and fills the last-login account. When there are
        // saved accounts, the name clear button moves to a 40dp right margin and the text keeps
        // 68dp right padding, leaving room for the drop-down arrow.
        securityCodeLayout.setVisibility(View.GONE);
        if (loginLogic.getAccountStore().hasAccounts()) {
            // 有已保存帐号时，调整清除按钮位置
            clearNameParams.rightMargin = ActivityLauncher.dp2px(activity, 40);
            clearNameButton.setLayoutParams(clearNameParams);
            clearNameButton.setVisibility(View.VISIBLE);
            userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 68), 0);
        }

        updateDropDown(false);

        // Reset before filling, so a "none" password from history is the only thing that turns it
        // off.
        usingStoredPwd = true;
        LoginHistory.Record loginResult = loginLogic.getAccountStore().getLastLogin();
        if (loginResult != null) {
            String userName = loginResult.getUserName();
            String password = loginResult.getPassword();
            fillUserFields(userName, password);
            // "none" marks an account without a usable stored password, so focus and the keyboard
            // go to the password field.
            if ("none".equals(password)) {
                pwdInput.requestFocus();
                ActivityLauncher.showSoftInput(activity, pwdInput);
            }
        } else {
            userNameInput.requestFocus();
            ActivityLauncher.showSoftInput(activity, userNameInput);
            // With no login history, the name field gets focus and the login type becomes "2".
            Login.setLoginType("2");
        }
    }

    private void clearUserName() {
        // Clearing the text fires the name watcher, which also clears the password and hides the
        // clear button.
        userNameInput.setText("");
        userNameInput.requestFocus();
        ActivityLauncher.showSoftInput(activity, userNameInput);
        this.usingStoredPwd = true;
    }

    private void fillUserFields(String userName, String password) {
        // Does nothing until buildViews has created the fields, so it is harmless to call early.
        if (userNameInput == null || pwdInput == null) {
            return;
        }
        usingStoredPwd = true;
        Logger.d("LoginInputDialog", "setUserNameTextAndPwdTextByStorePwd=" + userName);
        userNameInput.setText(userName);
        userNameInput.setSelection(userName.length());
        // Must come after setText: the name watcher clears the password field, and the password
        // watcher then marks it edited, so this line undoes that mark for a filled account.
        pwdEdited = false;
        //该帐号可显示假密码时，填入占位密码
        if (loginLogic.shouldShowFakePwd(userName)) {
            this.fakePwdShown = true;
            this.usingStoredPwd = true;
            pwdInput.setText("1234567");
        } else if ("none".equals(password)) {
            usingStoredPwd = false;
            Login.setLoginType("2");
        } else if ("auto".equals(password) || (password != null && password.length() < 32)) {
            usingStoredPwd = true;
            Login.setLoginType("5");
        }
        Logger.d("LoginInputDialog", "setUserNameTextAndPwdTextByStorePwd() mIsMemoryPwd =" + usingStoredPwd);
        Logger.d("LoginInputDialog", "setUserNameTextAndPwdTextByStorePwd() mIsFakePwdUI =" + fakePwdShown);
        Logger.d("LoginInputDialog", "setUserNameTextAndPwdTextByStorePwd() Login.setLoginType =" + Login.getLoginType());
        // Narrows the drop-down to this name and records the name in loginLogic for the next
        // login.
        updateDropDownFilter(userName);
        loginLogic.setUserName(userName);
    }

    // 安全码区域
    private void buildSecurityCodeRow(Context context) {
        // Builds the security code row: a 149x44dp bordered input on the left and an image with a
        // "tap to get" tip on the right. The row sits below the input block and is hidden by
        // refreshLoginState until a 5010 reply calls showSecurityCode.
        int ml = ActivityLauncher.dp2px(context, 8);
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        lp.leftMargin = ml * 2;
        lp.rightMargin = ml * 2;
        lp.bottomMargin = ml;

        securityCodeLayout = new RelativeLayout(context);
        securityCodeLayout.setId(ViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        securityCodeLayout.setLayoutParams(lp);
        contentLayout.addView(securityCodeLayout);


        {// 安全码 布局
            // This local variable shadows the field: the local is the bordered input box, while
            // this.securityCodeLayout is the outer row that the field and isSecurityCodeVisible
            // refer to.
            RelativeLayout securityCodeLayout = new RelativeLayout(context);
            securityCodeLayout.setId(ViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
            RelativeLayout.LayoutParams pwdLayoutLp = new RelativeLayout.LayoutParams(ActivityLauncher.dp2px(context, 149), ActivityLauncher.dp2px(context, 44));
            securityCodeLayout.setLayoutParams(pwdLayoutLp);
            securityCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
            securityCodeLayout.setBackgroundDrawable(EditBoxBackground.create(activity));

            this.securityCodeLayout.addView(securityCodeLayout);

            //安全码提示
            RelativeLayout.LayoutParams pwdTipLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ActivityLauncher.dp2px(context, 44));
            pwdTipLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            securityCodeTip = new TextView(context);
            securityCodeTip.setId(ViewId.SECURITY_CODE_TIP_ID.ordinal());
            securityCodeTip.setLayoutParams(pwdTipLp);
            securityCodeTip.setPadding(ActivityLauncher.dp2px(context, 4), 0, 0, 0);
            securityCodeTip.setGravity(Gravity.CENTER_VERTICAL);
            securityCodeTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
            securityCodeTip.setTextColor(Color.BLACK);
            securityCodeTip.setText(LoginStrings.get(StringKey.pay_security_code_tip));
            securityCodeLayout.addView(securityCodeTip);

            //安全码
            RelativeLayout.LayoutParams pwdLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 44));
            pwdLp.addRule(RelativeLayout.RIGHT_OF, ViewId.SECURITY_CODE_TIP_ID.ordinal());
            pwdLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            securityCodeInput = new CustEditText(context);
            securityCodeInput.setLayoutParams(pwdLp);
            securityCodeInput.setBackgroundColor(Color.TRANSPARENT);
            securityCodeInput.setContentDescription("360login_accAndpwd_verify");
            securityCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
            securityCodeInput.setPadding(ActivityLauncher.dp2px(context, 10), 0, ActivityLauncher.dp2px(context, 4), 0);
            securityCodeInput.setGravity(Gravity.CENTER_VERTICAL);
            securityCodeInput.setSingleLine();
            securityCodeInput.setHintTextColor(Color.LTGRAY);
            securityCodeInput.setHint(LoginStrings.get(StringKey.pay_security_code_hint_tip));
            // Any key press collapses the drop-down; the key is still handled by the field.
            securityCodeInput.setOnKeyListener(keyListener);
            securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            securityCodeInput.prepareEditorActionListener();
            securityCodeInput.bindEditorActionListener();
            securityCodeInput.setOnEditorActionListener(editorActionListener);
            //字符长度
            InputFilter[] filters = {
                    new InputFilter.LengthFilter(4)
            };
            securityCodeInput.setFilters(filters);
            securityCodeLayout.addView(securityCodeInput);

            //安全码图片区域
            RelativeLayout.LayoutParams securityCodeAreaLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            securityCodeAreaLp.addRule(RelativeLayout.RIGHT_OF, ViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
            securityCodeAreaLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            securityCodeClickArea = new LinearLayout(context);
            this.securityCodeLayout.addView(securityCodeClickArea);
            securityCodeClickArea.setOrientation(LinearLayout.VERTICAL);
            securityCodeClickArea.setGravity(Gravity.CENTER);
            securityCodeClickArea.setLayoutParams(securityCodeAreaLp);
            {
                //安全码图片
                RelativeLayout.LayoutParams securityCodeImgLp = new RelativeLayout.LayoutParams(ActivityLauncher.dp2px(context, 94), ActivityLauncher.dp2px(context, 34));
                securityCodeImgLp.leftMargin = ActivityLauncher.dp2px(context, 4);
                securityCodeImgLp.rightMargin = ActivityLauncher.dp2px(context, 2);
                securityCodeImage = new ImageView(context);
                securityCodeImage.setId(ViewId.SECURITY_CODE_BITMAP_ID.ordinal());
                securityCodeImage.setLayoutParams(securityCodeImgLp);
                // Registers the local input box, not the row, with clickListener. It matches none
                // of the views clickListener names, so a tap there only collapses the drop-down.
                securityCodeLayout.setOnClickListener(clickListener);
                securityCodeClickArea.addView(securityCodeImage);
                //点击获取安全码
                RelativeLayout.LayoutParams clickSecurityCodeTipLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                clickSecurityCodeTip = new TextView(context);
                clickSecurityCodeTip.setLayoutParams(clickSecurityCodeTipLp);
                clickSecurityCodeTip.setPadding(ActivityLauncher.dp2px(context, 4), 0, 0, 0);
                clickSecurityCodeTip.setGravity(Gravity.CENTER);
                clickSecurityCodeTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
                clickSecurityCodeTip.setTextColor(0xFFC7C8C5);
                clickSecurityCodeTip.setText(LoginStrings.get(StringKey.pay_click_security_code_tip));
                // A tap on the image area or its tip fetches a new image through VerifyCodeTask;
                // the image itself has no listener, so its taps fall through to this area.
                securityCodeClickArea.setOnClickListener(clickListener);
                securityCodeClickArea.addView(clickSecurityCodeTip);
            }

        }
        securityCodeInput.prepareFocusChangeListener();
        securityCodeInput.bindFocusChangeListener();
        securityCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Set on both gaining and losing focus, like the other fields' focus listeners.
                inputFocusIndex = 3;
            }
        });
    }

    // 登录、切换龙珠、注册
    private void buildButtons(Context context) {
        // Builds the button row below the agreement row. LoginInputDialogButtonsView decides which
        // buttons exist from the phone-register flag, and each click is passed to onButtonClick,
        // which reads the button type from the view tag.
        int ml = ActivityLauncher.dp2px(context, 8);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ViewId.USER_EXP_LICENSE_ID.ordinal());
        lp.leftMargin = ml * 2;
        lp.rightMargin = ml * 2;

        buttonGroupLayout = new RelativeLayout(context);
        buttonGroupLayout.setId(ViewId.BUTTON_GROUP_ID.ordinal());
        buttonGroupLayout.setLayoutParams(lp);
        buttonGroupLayout.setGravity(Gravity.CENTER_VERTICAL);

        boolean allowPhoneRegister = QikuManager.getInstance().isPhoneRegisterAllowed();
        LoginInputDialogButtonsView.OnButtonClickListener listener = new LoginInputDialogButtonsView.OnButtonClickListener() {
            @Override
            public void onButtonClicked(View view) {
                onButtonClick(view);
            }
        };

        buttonsView = new LoginInputDialogButtonsView(context, allowPhoneRegister, listener);

        buttonGroupLayout.addView(buttonsView);
        contentLayout.addView(buttonGroupLayout);
    }

    // 手机注册 情况
    private void buildPhoneRegRow(Context context) {
        // Builds the row of phone-register icon, tip and forgot-password link below the buttons.
        // The tip has weight 1, so it takes whatever width the icon and link leave. forgetPwdBar
        // sits in the same place and stays hidden until showPasswordOnlyMode swaps the two.
        int ml = ActivityLauncher.dp2px(context, 8);
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ViewId.BUTTON_GROUP_ID.ordinal());
        lp.topMargin = ActivityLauncher.dp2px(context, 4);
        lp.bottomMargin = ml * 2;
        lp.leftMargin = ml * 2;
        lp.rightMargin = ml * 2;

        forgetPwdRow = new LinearLayout(context);
        forgetPwdRow.setPadding(0, 0, 0, ActivityLauncher.dp2px(context, 10));
        forgetPwdRow.setLayoutParams(lp);
        forgetPwdRow.setOrientation(LinearLayout.HORIZONTAL);

        /**
         * 提示icon
         */
        phoneRegIcon = new ImageView(context);
        int len = ActivityLauncher.dp2px(context, 15);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(len, len);
        ilp.weight = 0;
        ilp.leftMargin = ActivityLauncher.dp2px(context, 16);
        ilp.rightMargin = ActivityLauncher.dp2px(context, 3);
        ilp.topMargin = ActivityLauncher.dp2px(context, 3);
        phoneRegIcon.setLayoutParams(ilp);
        phoneRegIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneRegIcon.setImageDrawable(resourceLoader.getDrawable(1073741880));

        /**
         * 提示文本
         */
        phoneRegTip = new TextView(context);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tlp.weight = 1;
        phoneRegTip.setLayoutParams(tlp);
        phoneRegTip.setPadding(0, ActivityLauncher.dp2px(context, 5), 0, ActivityLauncher.dp2px(context, 5));
        phoneRegTip.setSingleLine(false);
        phoneRegTip.setText(LoginStrings.get(StringKey.reg_phone_tips2));
        phoneRegTip.setLineSpacing(ActivityLauncher.dp2px(activity, 3), 1.0f);
        phoneRegTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        phoneRegTip.setTextColor(Color.parseColor("#999999"));

        int padding = ActivityLauncher.dp2px(activity, 4);

        /**
         * 忘记密码链接
         */
        forgetPwdLink = new TextView(context);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetPwdLink.setLayoutParams(flp);
        forgetPwdLink.setOnClickListener(clickListener);
        /**
         * 设置下划线
         */
        forgetPwdLink.setText(LoginStrings.get(StringKey.pay_login_forget_pwd));
        forgetPwdLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.NORMAL);
        forgetPwdLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
        forgetPwdLink.setTextColor(Color.parseColor("#999999"));
        // The underline comes from the paint flag, not from text markup.
        forgetPwdLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdLink.getPaint().setAntiAlias(true);

        forgetPwdLink.setPadding(padding, padding, padding, padding);
        forgetPwdLink.setOnClickListener(clickListener);

        forgetPwdRow.addView(phoneRegIcon);
        forgetPwdRow.addView(phoneRegTip);
        forgetPwdRow.addView(forgetPwdLink);

        contentLayout.addView(forgetPwdRow);
    }

    private void buildForgetPwdRow(Context context) {
        // Builds a bar with just a right-aligned forgot-password link below the buttons. It is
        // GONE by default, so the phone-register row occupies this place until
        // showPasswordOnlyMode swaps them.
        int ml = ActivityLauncher.dp2px(context, 8) * 2;
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ViewId.BUTTON_GROUP_ID.ordinal());
        lp.topMargin = ActivityLauncher.dp2px(context, 4);
        lp.bottomMargin = ml;
        lp.leftMargin = ml;
        lp.rightMargin = ml;

        forgetPwdBar = new RelativeLayout(context);
        forgetPwdBar.setPadding(0, 0, 0, ActivityLauncher.dp2px(context, 10));
        forgetPwdBar.setLayoutParams(lp);

        int padding = ActivityLauncher.dp2px(activity, 4);
        forgetPwdTextView = new TextView(context);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        forgetPwdTextView.setLayoutParams(flp);
        forgetPwdTextView.setOnClickListener(clickListener);

        /**
         * 设置下划线
         */
        forgetPwdTextView.setText(LoginStrings.get(StringKey.pay_login_forget_pwd));
        forgetPwdTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
        forgetPwdTextView.setTextColor(Color.parseColor("#999999"));
        forgetPwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdTextView.getPaint().setAntiAlias(true);

        forgetPwdTextView.setPadding(padding, padding, padding, padding);
        forgetPwdTextView.setOnClickListener(clickListener);
        forgetPwdBar.addView(forgetPwdTextView);
        forgetPwdBar.setVisibility(View.GONE);

        contentLayout.addView(forgetPwdBar);

    }

    /**
     * Handles the keyboard's done action on the password and security code fields and starts a
     * login from there. It calls doLogin2(true) directly, without the network, agreement,
     * recent-failure and special-character checks that doUserLogin makes.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            Logger.d("LoginInputDialog", "actionId = ", actionId, " eventaction: ", null == keyEvent ? "event null" : keyEvent.getAction());
            // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which comes with Enter key
            // events, so both soft and hardware keyboards reach this branch.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                // Soft keyboards pass a null event, while a key press brings a down event and then
                // an up event; acting only on null or up starts one login per press.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // With the security row shown, an empty code does nothing; without it, an
                    // empty password shows the empty-field tip instead of logging in.
                    if (isSecurityCodeVisible()) {
                        String securityCode = getSecurityCode();
                        if (!TextUtils.isEmpty(securityCode)) {
                            Logger.d("LoginInputDialog", new Object[]{"\u9a8c\u8bc1\u7801\u767b\u5f55"});
                            doLogin2(true);
                        }
                    } else {
                        String pwd = pwdInput.getText().toString();
                        if (!TextUtils.isEmpty(pwd)) {
                            Logger.d("LoginInputDialog", new Object[]{"\u5bc6\u7801\u767b\u5f55"});
                            doLogin2(true);
                        } else {
                            errorTip.setVisibility(View.VISIBLE);
                            errorTip.setText(LoginStrings.get(StringKey.pay_username_or_password_null));
                        }
                    }
                }
                // Returns true for these actions even when nothing started, so the keyboard does
                // not apply its own handling.
                return true;
            }
            return false;
        }
    };

    /**
     * Builds a centered row below the security code row: checkbox with label, a divider and the
     * license link. Its id USER_EXP_LICENSE_ID is the anchor that the button row is placed below.
     */
    private void buildAgreementRow(Context context) {

        LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        lp.bottomMargin = ActivityLauncher.dp2px(context, 5);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(ViewId.USER_EXP_LICENSE_ID.ordinal());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout rb = buildAgreementCheckBox();
        linearLayout.addView(rb);
        View divider = buildDivider(context);
        linearLayout.addView(divider);
        View licenseLink = buildLicenseLink(context);
        linearLayout.addView(licenseLink);
        linearLayout.setLayoutParams(lp);
        contentLayout.addView(linearLayout);
    }

    /**
     * The checkbox starts from the stored agreement choice and writes its checked state back on
     * each click; checkAgreement later blocks doUserLogin while it is unchecked.
     */
    private LinearLayout buildAgreementCheckBox() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityLauncher.dp2px(activity, 12), ActivityLauncher.dp2px(activity, 12));

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        agreementCheckBox = new ImageCheckBox(activity);

        // 用户体验协议是否被选中
        boolean selected = SdkPrefs.isUserExperienceJoined(activity);
        agreementCheckBox.setChecked(selected);

        agreementCheckBox.setLayoutParams(lp);
        agreementCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = agreementCheckBox.isChecked();
                SdkPrefs.setUserExperienceJoined(activity, checked);
            }

        });
        linearLayout.addView(agreementCheckBox);

        TextView label = new TextView(activity);

        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLp.leftMargin = ActivityLauncher.dp2px(activity, 4);
        label.setText(LoginStrings.get(StringKey.reg_user_experience_join));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.parseColor("#bababa"));

        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label opens the user experience page, passing on the
                // screen_orientation extra, which defaults to false.
                ActivityLauncher.openUserExperience(activity, loginIntent.getBooleanExtra("screen_orientation", false));
            }
        });
        linearLayout.addView(label, labelLp);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(ll);
        return linearLayout;
    }

    private View buildDivider(Context context) {
        // A 1x12dp grey line with 5dp on each side, separating the agreement label from the
        // license link.
        ImageView divider = new ImageView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityLauncher.dp2px(context, 1), ActivityLauncher.dp2px(context, 12));
        lp.gravity = Gravity.CENTER_VERTICAL;
        int ml = ActivityLauncher.dp2px(context, 5);
        lp.leftMargin = ml;
        lp.rightMargin = ml;
        divider.setLayoutParams(lp);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        divider.setImageDrawable(new ColorDrawable(0xffbababa));
        return divider;
    }
    /**
     * A single-line link that opens the license page, passing on the screen_orientation extra like
     * the agreement label.
     */
    private View buildLicenseLink(Context context) {
        LinearLayout.LayoutParams licenseLinkLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        licenseLinkLp.gravity = Gravity.CENTER_VERTICAL;

        TextView licenseLink = new TextView(context);
        licenseLink.setText(LoginStrings.get(StringKey.soft_license_tip));
        licenseLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        licenseLink.setSingleLine(true);
        licenseLink.setTextColor(Color.parseColor("#bababa"));
        licenseLink.setLayoutParams(licenseLinkLp);
        licenseLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActivityLauncher.openLicense(activity, loginIntent.getBooleanExtra("screen_orientation", false));
            }
        });
        return licenseLink;
    }

    private void buildTitle(Context context) {
        // Builds the centered bold title with 12dp above and below. Its touch listener counts
        // quick taps and starts network diagnosis on the fifth.
        titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        contentLayout.addView(titleLayout);

        int heightAndPadding = ActivityLauncher.dp2px(context, 12);
        //标题文字
        android.widget.LinearLayout.LayoutParams textLp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.topMargin = heightAndPadding;
        textLp.bottomMargin = heightAndPadding;

        titleText = new TextView(context);
        titleText.setLayoutParams(textLp);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
        TextPaint tp = titleText.getPaint();
        tp.setFakeBoldText(true);
        titleText.setText(LoginStrings.get(StringKey.logininput_dlg_title));
        titleLayout.addView(titleText);

        // 连续快速点击标题5次触发网络诊断
        titleText.setOnTouchListener(new OnTouchListener() {
            // Time in milliseconds of the last touch-down; the 300 ms gap test compares against
            // it.
            private long tm;
            // Number of touch-downs in the current quick run; 1 starts a new run.
            private int tapcount;

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                int action = motionevent.getAction();
                Logger.d("LoginInputDialog", "点击事件" + action);
                switch (action) {
                    // 0 is MotionEvent.ACTION_DOWN.
                    case 0:
                        long l1 = System.currentTimeMillis();
                        // A gap of 300 ms or more starts a new run at 1. For example downs at 0,
                        // 200, 450, 600 and 850 ms have gaps of 200, 250, 150 and 250, so the
                        // count reaches 5; a 300 ms pause anywhere resets it to 1.
                        if (l1 - tm >= 300L) {
                            tapcount = 1;
                        } else {
                            tapcount++;
                        }
                        tm = l1;
                        break;

                    // 1 is MotionEvent.ACTION_UP; the diagnosis starts on the up event that
                    // follows the fifth quick down.
                    case 1:
                        if (tapcount >= 5) {
                            Logger.d("LoginInputDialog", "点击5次icon+mOpenApiServerIp:" + openApiServerIp);
                            NetDiagTool.getInstance().start(activity, ReportConfig.LOGIN, new DiagnoseListener() {
                                @Override
                                public void onFinish() {
                                    Logger.d("LoginInputDialog", "onNetDiagnoseFinish!");
                                }

                            });
                            // Both values are reset so a sixth quick tap starts counting from
                            // scratch instead of starting diagnosis again.
                            tapcount = 0;
                            tm = 0L;
                        }
                        break;

                    default:
                        break;
                }
                // Returns true for every event, so the title consumes all its touches.
                return true;
            }
        });

    }

    private void buildDiagnoseTrigger(Context context) {
        // 点击显示错误码的触发区域
        diagnoseTrigger = new RelativeLayout(context);
        // A 10x10dp transparent square in the top left of contentLayout.
        LinearLayout.LayoutParams dtrigLp = new LinearLayout.LayoutParams(ActivityLauncher.dp2px(context, 10), ActivityLauncher.dp2px(context, 10));
        dtrigLp.leftMargin = 0;
        dtrigLp.topMargin = 0;
        diagnoseTrigger.setBackgroundColor(0x00000000);
        diagnoseTrigger.setLayoutParams(dtrigLp);
        contentLayout.addView(diagnoseTrigger);
        diagnoseTrigger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while errorCode is empty, that is before any failed login or
                // passed-in error code; otherwise the toast shows the code with the version code
                // and name.
                if (!TextUtils.isEmpty(errorCode))
                    ToastUtil.showAtGravity(activity, "EC: " + errorCode + " vc: " + LoginVersion.VERSION_CODE + " vn: " + LoginVersion.VERSION_NAME, Gravity.BOTTOM);
            }
        });
    }

    // 用户名、密码输入框
    private void buildInputFields(Context context) {
        // Builds the error tip, the name box (tip, field, drop-down arrow, clear button) and the
        // password box (tip, field, clear button), then the focus listeners. The text watchers and
        // focus listeners set here keep the drop-down, the clear buttons, the error tip and the
        // password flags in step with what the user types.
        int ml = ActivityLauncher.dp2px(context, 8);
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ml;
        lp.rightMargin = ml;
        // 28dp at the top leaves room for the title above the input block.
        lp.topMargin = ActivityLauncher.dp2px(context, 28);
        lp.bottomMargin = ml;

        inputLayout = new RelativeLayout(context);
        inputLayout.setId(ViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        inputLayout.setLayoutParams(lp);
        contentLayout.addView(inputLayout);

        /* 错误提示文本 start */
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLp.leftMargin = ml;
        errorTip = new TextView(context);
        errorTip.setBackgroundDrawable(resourceLoader.getDrawable(-1073741760));
        errorTip.setId(ViewId.INPUT_TIP_ID.ordinal());
        errorTip.setPadding(4, 0, 4, 0);
        errorTip.setLayoutParams(tipLp);
        errorTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
        errorTip.setTextColor(0xFFEA8372);
        errorTip.setText(LoginStrings.get(StringKey.pay_login_name_or_pwd_error));
        errorTip.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's space, so the fields do not move when an
        // error appears.
        errorTip.setVisibility(View.INVISIBLE);
        inputLayout.addView(errorTip);
        /* 错误提示文本 end */

        //帐号 布局
        RelativeLayout.LayoutParams nameLayoutLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 44));
        nameLayoutLp.leftMargin = ml;
        nameLayoutLp.rightMargin = ml;
        nameLayoutLp.addRule(RelativeLayout.BELOW, ViewId.INPUT_TIP_ID.ordinal());
        RelativeLayout nameLayout = new RelativeLayout(context);
        nameLayout.setId(ViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        nameLayout.setLayoutParams(nameLayoutLp);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameLayout.setBackgroundDrawable(EditBoxBackground.create(activity));
        inputLayout.addView(nameLayout);

        //帐号提示
        RelativeLayout.LayoutParams nameTipLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ActivityLauncher.dp2px(context, 44));
        nameTipLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        userNameTip = new TextView(context);
        userNameTip.setId(ViewId.INPUT_NAME_TIP_ID.ordinal());
        userNameTip.setLayoutParams(nameTipLp);
        userNameTip.setPadding(ActivityLauncher.dp2px(context, 4), 0, 0, 0);
        userNameTip.setGravity(Gravity.CENTER_VERTICAL);
        userNameTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
        userNameTip.setTextColor(Color.BLACK);
        userNameTip.setText(LoginStrings.get(StringKey.pay_login_user_name_tip));
        nameLayout.addView(userNameTip);

        //帐号
        RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 44));
        nameLp.addRule(RelativeLayout.RIGHT_OF, ViewId.INPUT_NAME_TIP_ID.ordinal());
        nameLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        userNameInput = new CustEditText(context);
        userNameInput.setId(ViewId.INPUT_NAME_TXT_ID.ordinal());
        userNameInput.setContentDescription("360login_accAndpwd_acc");
        userNameInput.setLayoutParams(nameLp);
        userNameInput.setBackgroundColor(Color.TRANSPARENT);
        userNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
        // The 33dp right padding leaves room for the clear button; refreshLoginState and the focus
        // handlers change it later.
        userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(context, 33), 0);
        userNameInput.setGravity(Gravity.CENTER_VERTICAL);
        userNameInput.setSingleLine();
        userNameInput.setHintTextColor(Color.LTGRAY);
        userNameInput.setHint(LoginStrings.get(StringKey.pay_login_user_name_hint_tip));
        userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        userNameInput.prepareTextChangedListener();
        userNameInput.bindTextChangedListener();
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the name empties the password, so a password filled or typed for
                // one name is not kept for another.
                pwdInput.setText("");
                // The fake placeholder is dropped together with the password and loginLogic is
                // told to reset its fake-password state.
                if (fakePwdShown) {
                    fakePwdShown = false;
                    loginLogic.resetFakePwd();
                }
                if (!TextUtils.isEmpty(s)) {
                    if (userNameInput.isFocused()) {
                        // The clear button appears only while the field has focus and holds text.
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
                updateDropDown(false);
                // The drop-down filter is cleared by passing null, after the list was collapsed.
                updateDropDownFilter((String) null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the name hides the current error tip.
                hideErrorTip();
            }
        });

        ActivityLauncher.showSoftInput(context, userNameInput);
        userNameInput.setOnKeyListener(keyListener);
        nameLayout.addView(userNameInput);

        {
            // 箭头
            RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(ActivityLauncher.dp2px(context, 38), LayoutParams.MATCH_PARENT);
            arrowLp.addRule(RelativeLayout.ALIGN_RIGHT, ViewId.INPUT_NAME_TXT_ID.ordinal());
            arrowLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // On devices where ActivityLauncher asks for it, the arrow is shifted 2dp from the
            // right and 4dp up.
            if (ActivityLauncher.needsArrowOffset((Context) activity)) {
                arrowLp.rightMargin = ActivityLauncher.dp2px(context, 2);
                arrowLp.bottomMargin = ActivityLauncher.dp2px(context, 4);
            }
            dropDownArrow = new ImageView(context);
            dropDownArrow.setId(ViewId.DROP_DOWN_VIEW_ID.ordinal());
            dropDownArrow.setLayoutParams(arrowLp);

            dropDownArrow.setClickable(true);
            dropDownArrow.setOnClickListener(this.clickListener);

            nameLayout.addView(dropDownArrow);

            // 初始化成默认收缩态，背景显示向下
            updateDropDown(false);
        }

        // 清除按钮
        int clearNameBtnPadding = ActivityLauncher.dp2px(activity, 8);
        // A 34x34dp button aligned to the right edge of the name field with 4dp margin;
        // refreshLoginState moves it to 40dp when the arrow is shown.
        clearNameParams = new RelativeLayout.LayoutParams(ActivityLauncher.dp2px(activity, 34), ActivityLauncher.dp2px(activity, 34));
        clearNameParams.addRule(RelativeLayout.ALIGN_RIGHT, ViewId.INPUT_NAME_TXT_ID.ordinal());
        clearNameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        clearNameParams.rightMargin = ActivityLauncher.dp2px(activity, 4);
        clearNameButton = new ImageView(activity);
        resourceLoader.setViewDrawable(this.clearNameButton, 1073741841);
        clearNameButton.setVisibility(GONE);
        clearNameButton.setLayoutParams(clearNameParams);
        clearNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also clears the password through the name watcher.
                userNameInput.setText("");
                hideErrorTip();
            }
        });
        clearNameButton.setPadding(clearNameBtnPadding, clearNameBtnPadding, clearNameBtnPadding, clearNameBtnPadding);
        nameLayout.addView(clearNameButton);

        {//密码 布局
            RelativeLayout.LayoutParams pwdLayoutLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 44));
            pwdLayoutLp.leftMargin = ml;
            pwdLayoutLp.rightMargin = ml;
            // The -1 top margin makes the password box overlap the name box by one pixel, so their
            // borders merge.
            pwdLayoutLp.topMargin = -1;
            pwdLayoutLp.bottomMargin = ml;
            pwdLayoutLp.addRule(RelativeLayout.BELOW, ViewId.INPUT_NAME_LAYOUT_ID.ordinal());

            RelativeLayout pwdLayout = new RelativeLayout(context);
            pwdLayout.setLayoutParams(pwdLayoutLp);
            pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
            pwdLayout.setBackgroundDrawable(EditBoxBackground.create(activity));
            inputLayout.addView(pwdLayout);

            //密码提示
            RelativeLayout.LayoutParams pwdTipLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ActivityLauncher.dp2px(context, 44));
            pwdTipLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            pwdTip = new TextView(context);
            pwdTip.setId(ViewId.INPUT_PWS_LAYOUT_ID.ordinal());
            pwdTip.setLayoutParams(pwdTipLp);
            pwdTip.setPadding(ActivityLauncher.dp2px(context, 4), 0, 0, 0);
            pwdTip.setGravity(Gravity.CENTER_VERTICAL);
            pwdTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
            pwdTip.setTextColor(Color.BLACK);
            pwdTip.setText(LoginStrings.get(StringKey.pay_login_user_pwd_tip));
            pwdLayout.addView(pwdTip);


            //密码
            RelativeLayout.LayoutParams pwdLp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ActivityLauncher.dp2px(context, 44));
            pwdLp.addRule(RelativeLayout.RIGHT_OF, ViewId.INPUT_PWS_LAYOUT_ID.ordinal());
            pwdLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            pwdInput = new CustEditText(context);
            pwdInput.setLayoutParams(pwdLp);
            pwdInput.setBackgroundColor(Color.TRANSPARENT);
            pwdInput.setContentDescription("360login_accAndpwd_pwd");
            pwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);

            pwdInput.setGravity(Gravity.CENTER_VERTICAL);
            pwdInput.setSingleLine();
            pwdInput.setHintTextColor(Color.LTGRAY);
            // Password variation of plain text input, so characters are hidden.
            pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            pwdInput.setHint(LoginStrings.get(StringKey.pay_login_user_pwd_hint_tip));
            pwdInput.setOnKeyListener(keyListener);
            pwdInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 33), 0);
            pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pwdInput.prepareEditorActionListener();
            pwdInput.bindEditorActionListener();
            pwdInput.setOnEditorActionListener(editorActionListener);
            pwdInput.prepareTextChangedListener();
            pwdInput.bindTextChangedListener();
            pwdInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any change to the password means a typed credential, so the login type
                    // becomes "2".
                    Login.setLoginType("2");
                    if (!TextUtils.isEmpty(s)) {
                        if (pwdInput.isFocused()) {
                            clearPwdButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearPwdButton.setVisibility(View.GONE);
                    }
                    // Marks the password as typed, so getStoredPwd hashes the field text instead
                    // of reading the stored value.
                    pwdEdited = true;
                    // The fake placeholder is dropped only when the field has focus, so the code's
                    // own setText calls while focus is elsewhere keep it.
                    if (fakePwdShown && pwdInput.isFocused()) {
                        fakePwdShown = false;
                        loginLogic.resetFakePwd();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The error tip hides only when a name is present and the user is typing in
                    // the password field.
                    if (!TextUtils.isEmpty(userNameInput.getText()) && pwdInput.isFocused()) {
                        hideErrorTip();
                    }
                }
            });
            pwdLayout.addView(pwdInput);
            //清除按钮
            RelativeLayout.LayoutParams clearPwdParams = new RelativeLayout.LayoutParams(ActivityLauncher.dp2px(activity, 34), ActivityLauncher.dp2px(activity, 34));
            clearPwdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearPwdParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            clearPwdParams.rightMargin = ActivityLauncher.dp2px(activity, 4);

            clearPwdButton = new ImageView(context);
            clearPwdButton.setLayoutParams(clearPwdParams);
            clearPwdButton.setImageDrawable(resourceLoader.getDrawable(1073741841));
            clearPwdButton.setOnClickListener(this.clickListener);
            clearPwdButton.setVisibility(GONE);
            clearPwdButton.setPadding(clearNameBtnPadding, clearNameBtnPadding, clearNameBtnPadding, clearNameBtnPadding);
            pwdLayout.addView(clearPwdButton);
        }

        // The CustEditText prepare and bind calls are made before a focus listener is set, as with
        // the other listeners in this file.
        userNameInput.prepareFocusChangeListener();
        userNameInput.bindFocusChangeListener();
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus collapses the drop-down and hides the error tip; the padding and
                // clear button follow in onUserNameFocusChanged.
                if (hasFocus) {
                    updateDropDown(false);
                    hideErrorTip();
                }
                inputFocusIndex = 1;
                onUserNameFocusChanged(hasFocus);
            }
        });

        pwdInput.prepareFocusChangeListener();
        pwdInput.bindFocusChangeListener();
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(userNameInput.getText())) {
                        // On entering the password field with an empty name, the empty-field tip
                        // is shown straight away.
                        showErrorTip(StringKey.pay_username_or_password_null, "");
                    } else {
                        hideErrorTip();
                    }
                }
                inputFocusIndex = 2;
                onPwdFocusChanged(hasFocus);
            }
        });
    }
    /**
     * 下拉框展开或收缩
     *
     * @param pwdVisible
     */
    private void updateDropDown(boolean pwdVisible) {
        /* 用户名下拉框标题动态设置 start */
        if (userListAdapter != null) {
            // The argument means expand, whatever its name. With no saved accounts the arrow and
            // the list are both hidden; otherwise the arrow shows, the list follows the argument
            // and the arrow drawable matches. Until buildUserList creates the adapter, only the
            // redraw below happens.
            if (userListAdapter.getCount() == 0) {
                dropDownArrow.setVisibility(View.GONE);
                setUserListVisibility(false);
            } else {
                dropDownArrow.setVisibility(View.VISIBLE);
                passwordVisible = pwdVisible;
                setUserListVisibility(pwdVisible);
                if (pwdVisible) {
                    // When expanding, the list height is set for the current row count, at most
                    // three rows.
                    resizeDropDown(activity, userListAdapter.getCount());
                    // The name clear button is made invisible and unclickable while the list is
                    // open, and restored when it closes.
                    clearNameButton.setAlpha(0);
                    clearNameButton.setClickable(false);
                } else {
                    clearNameButton.setAlpha(255);
                    clearNameButton.setClickable(true);
                }
                setDropDownArrowState(pwdVisible);
            }
        }
        /* 用户名下拉框标题动态设置 end */

        if (contentLayout != null) {
            // postInvalidateDelayed can be called from any thread and makes contentLayout redraw
            // with the new state.
            contentLayout.postInvalidateDelayed(0L);
        }
    }

    // 下拉框展开/收缩
    private void setUserListVisibility(boolean pwdVisible) {
        // Expanding places the container below the arrow before showing it; collapsing just hides
        // it.
        if (pwdVisible) {
            //下拉框坐标定位
            layoutUserList();
            userListContainer.setVisibility(View.VISIBLE);
        } else {
            userListContainer.setVisibility(View.GONE);
        }
    }

    // 下拉框 布局定位
    private void layoutUserList() {
        // Places the list below the arrow in window coordinates. Example at a density of 2: ml is
        // 16 px, an input block 600 px wide gives a width of 568 px, and an arrow at window y=300
        // with height 88 gives a top margin of 300+88-16 = 372 px.
        int ml = ActivityLauncher.dp2px(activity, 8);
        int dw = inputLayout.getWidth();
        int width = dw - ml * 2;

        LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        int[] pos = new int[2];
        dropDownArrow.getLocationInWindow(pos);

        lp.topMargin = pos[1] + dropDownArrow.getHeight() - ml;
        lp.leftMargin = ml * 2;
        lp.rightMargin = ml * 2;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userListContainer.setLayoutParams(lp);
    }

    private void setDrawableStates(View view, int normalResId, int pressedResId, int focusedResId) {
        // Applies the skin drawables as a state set only when every one of them resolves;
        // otherwise the view keeps its current background.
        Drawable normal = resourceLoader.getDrawable(normalResId);
        Drawable pressed = resourceLoader.getDrawable(pressedResId);
        Drawable focused = resourceLoader.getDrawable(pressedResId);
        if (normal != null && pressed != null && focused != null) {
            resourceLoader.applyStateDrawables(view, normal, pressed, focused);
        }
    }

    private void setDropDownArrowState(boolean bExpand) {
        // Expanded and collapsed arrows use different skin resource numbers for the normal and
        // pressed looks.
        if (bExpand) {
            setDrawableStates(dropDownArrow, 1073741851, 1073741853, 1073741853);
        } else {
            setDrawableStates(dropDownArrow, 1073741850, 1073741852, 1073741852);
        }
    }
    public String getUserName() {
        // Returns the raw text; doUserLogin trims it for its checks, but doLogin2 passes the
        // untrimmed text to loginLogic.
        return userNameInput.getText().toString();
    }

    private String getStoredPwd() {
        // Picks the password value that buildLoginParams gives loginLogic.
        String pwd = null;
        if (pwdEdited) {
            // A typed password is sent as HashUtils.digest of the field text; with the fake
            // placeholder shown getPassword returns "", so that empty string is what gets hashed.
            pwd = HashUtils.digest(getPassword());
        } else {// 用户未修改过密码，直接使用存储的密码
            String userName = this.getUserName();
            // Without edits, the value remembered for this name comes from the account store; it
            // may be "none", which doUserLogin treats as missing.
            pwd = loginLogic.getAccountStore().getStoredPwd(userName);
        }

        return pwd;
    }

    private String getSecurityCode() {
        return securityCodeInput.getText().toString();
    }

    /**
     * True while the seven-character placeholder fills the password field. It is cleared by a name
     * change, an edit while the field has focus, the clear button, the loginWith methods, or a
     * finished login whose account no longer qualifies.
     */
    private boolean fakePwdShown = false;

    /**
     * @param loginParams 登录参数
     * @param show
     * @return 是否已开始登录
     */
    public boolean handleLoginParams(Map loginParams, boolean show) {
        // Handles one login request from a param map and returns whether a login was started. Two
        // optional "true" flags are applied first, then exactly one of three requests is chosen in
        // this order: a name with password, a token login, then a doauth by name.
        if (null == loginParams) {
            return false;
        }

        String isLocalPhoneAccount = (String) loginParams.get("is_local_phone_account");
        // These two flags are only ever switched on here; showAutoLoginProgress is cleared again
        // by resetLoginState.
        if (!TextUtils.isEmpty(isLocalPhoneAccount) && isLocalPhoneAccount.equals("true")) {
            loginLogic.setLocalPhoneAccount(true);
        }
        String showAutoLoginProgress = (String) loginParams.get("show_auto_login_progress");
        if (!TextUtils.isEmpty(showAutoLoginProgress) && showAutoLoginProgress.equals("true")) {
            this.showAutoLoginProgress = true;
        }

        if (loginParams.containsKey("login_name")) {
            // A name marked as a random account is also recorded as such in loginLogic before the
            // login starts.
            boolean isLocalLittlePhone = loginParams.containsKey("login_random_account")
                    && "true".equals(loginParams.get("login_random_account"));
            if (isLocalLittlePhone) {
                loginLogic.setRandomAccountName((String) loginParams.get("login_name"));
            }
            // A missing login_pwd or login_type arrives as null and is passed on unchanged.
            loginWithPwd((String) loginParams.get("login_name"), (String) loginParams.get("login_pwd"),
                    (String) loginParams.get("login_type"), show);
            return true;
        } else if (loginParams.containsKey("token_login_account")) {
            loginWithAccount((String) loginParams.get("token_login_account"), (String) loginParams.get("token_login_token"),
                    (String) loginParams.get("token_login_new_password"), (String) loginParams.get("login_type"), show);
            return true;
        } else if (loginParams.containsKey("login_just_doauth")) {
            // The doauth request reads login_account, not login_name, and always logs in directly
            // whatever show is.
            loginWithName((String) loginParams.get("login_account"), true);
            return true;
        } else {
            return false;
        }
    }

    public void loginWithAccount(String userName, String token, String newPwd, String type, boolean directlyLogin) {
        if (userNameInput != null) {
            // Setting the name fires the name watcher, which already empties the password; the
            // explicit clear below also covers the fake-password reset.
            userNameInput.setText(userName);
        }
        if (pwdInput != null) {
            pwdInput.setText("");
            if (fakePwdShown) {
                fakePwdShown = false;
                loginLogic.resetFakePwd();
            }
        }

        //pwd 是token
        loginLogic.setTokenInfo(new CertConfig.TokenInfo(userName, token, newPwd));
        loginLogic.setLoginMethodType(3);
        loginLogic.setUserName(userName);
        Login.setLoginType(type);

        doLogin2(directlyLogin);
    }

    /**
     * 用户账号和密码
     *
     * @param userName       帐号
     * @param pwd            密码
     * @param type           登录类型
     * @param directlyLogin  是否立即登录
     */
    public void loginWithPwd(String userName, String pwd, String type, boolean directlyLogin) {
        // The name must be set before the password, because the name watcher empties the password
        // field on every name change.
        if (userNameInput != null) {
            userNameInput.setText(userName);
        }
        if (pwdInput != null) {
            pwdInput.setText(pwd);
            if (fakePwdShown) {
                fakePwdShown = false;
                loginLogic.resetFakePwd();
            }
        }

        loginLogic.setUserName(userName);
        // The caller's login type is applied before doLogin2, which may overwrite it with "5" on
        // the silent path.
        Login.setLoginType(type);
        doLogin2(directlyLogin);
    }

    /**
     *
     * @param userName  帐号
     * @param directlyLogin 是否立即登录
     */
    public void loginWithName(String userName, boolean directlyLogin) {
        // Fills only the name, empties the password and starts a login with whatever method type
        // and stored state loginLogic already has.
        if (userNameInput != null) {
            userNameInput.setText(userName);
        }
        if (pwdInput != null) {
            pwdInput.setText("");
            if (fakePwdShown) {
                fakePwdShown = false;
                loginLogic.resetFakePwd();
            }
        }

        loginLogic.setUserName(userName);
        doLogin2(directlyLogin);
    }

    public void cancelPendingLogin() {
        // Does nothing when no login has been started.
        if (pendingCallback != null) {
            pendingCallback.cancel();
        }
    }

    public LoginCallback createLoginCallback() {
        // Cancels the previous callback, so a reply to an older request is not acted on; only this
        // newest one handles results.
        if (this.pendingCallback != null) {
            this.pendingCallback.cancel();
        }
        pendingCallback = new LoginCallback() {
            @Override
            public void onResult(JSONObject result) {
                // A cancelled callback skips result handling but still resets the login flags
                // below.
                if (!isCancelled()) {
                    handleLoginError(result);
                }
                resetLoginState();
                // After any reply, the fake placeholder is removed if loginLogic no longer allows
                // it for the name in the field.
                if (fakePwdShown) {
                    final String text = userNameInput.getText().toString();
                    if (!loginLogic.shouldShowFakePwd(text)) {
                        fakePwdShown = false;
                        pwdInput.setText("");
                    }
                }
            }
        };

        return pendingCallback;
    }
    //登录请求
    private void doLogin2(boolean directlyLogin) {
        // Starts a login with the current field state. directlyLogin true means a manual login
        // with the progress dialog; false means a silent login reported to the host through action
        // 4.
        ActivityLauncher.hideSoftInput(activity);
        Logger.log("jw", "isManualLogin:" + directlyLogin + ",type:" + loginLogic.getLoginMethodType());
        loginLogic.setManualLogin(directlyLogin);
        // Reads as (!directlyLogin && usingStoredPwd) || showAutoLoginProgress. For example a
        // manual login with showAutoLoginProgress set still takes the silent branch and forces
        // type "5", while a silent login without a remembered credential shows the progress
        // dialog.
        if (!directlyLogin && usingStoredPwd || showAutoLoginProgress) {
            loginHandler.onAction(4, null);
            Login.setLoginType("5");
        } else {
            loginProgress.showProgressWithTips(LoginStrings.get(StringKey.login_ongoing));
        }

        // A manual login with no method type chosen yet (0) is switched to type 2.
        if (directlyLogin && 0 == loginLogic.getLoginMethodType()) {
            loginLogic.setLoginMethodType(2);
        }

        // The name in the field wins over any name set earlier on loginLogic.
        loginLogic.setUserName(getUserName());
        LoginParams params = buildLoginParams();
        pendingCallback = createLoginCallback();
        // The SDK login is forced unless a remembered credential is used and the built params do
        // not report a "none" password; for example usingStoredPwd true with isPwdNone false gives
        // false.
        boolean forceSdkLogin = (!usingStoredPwd || params.isPwdNone());
        Logger.d("LoginInputDialog", "doLogin(isManualLogin) isForceSdkLogin = " + forceSdkLogin);
        Logger.d("LoginInputDialog", "doLogin(isManualLogin) mIsMemoryPwd = " + usingStoredPwd);
        Logger.d("LoginInputDialog", "doLogin(isManualLogin) login.isPwdNone() = " + params.isPwdNone());
        loginLogic.login(pendingCallback, params, forceSdkLogin);
    }

    private LoginParams buildLoginParams() {
        // The password must be on loginLogic before buildLogin runs; the security code sc and text
        // are passed as they are, even when the row is hidden.
        loginLogic.setPassword(getStoredPwd());
        return loginLogic.buildLogin(true, usingStoredPwd, this.securityCodeSc, this.getSecurityCode());
    }

    private boolean containsSpecialChars(String str) {
        // True as soon as any of the eight listed characters appears; for example "a=b" or "x&y"
        // is rejected by doUserLogin before a request is made.
        for (char ch : str.toCharArray()) {
            if (ch == '=' || ch == '%' || ch == '<' || ch == '>' || ch == '\'' || ch == '"' || ch == '&' || ch == '^') {
                return true;
            }
        }

        return false;
    }

    private void hideErrorTip() {
        // INVISIBLE keeps the tip's space, as at build time.
        errorTip.setVisibility(INVISIBLE);
    }

    private void showErrorTip(StringKey key, String strErrno) {
        // Looks up the text for the key and shows it through showErrorMessage.
        String message = LoginStrings.get(key);
        this.showErrorMessage(message, strErrno);
    }

    private void showErrorMessage(String message, String strErrno) {
        // One suppressed call consumes the flag, so only the first message after a silent login is
        // swallowed.
        if (suppressErrorTip) {
            suppressErrorTip = false;
            return;
        }
        this.errorTip.setVisibility(View.VISIBLE);
        // When an error code is known, a formatted code line built from errorCode and the server
        // code is appended.
        if (!TextUtils.isEmpty(errorCode)) {

            String format = LoginStrings.get(StringKey.login_errcode_tip_fmt);
            String errcodeTip = String.format(format, errorCode, strErrno);
            // A message over 20 characters gets a newline before the code line. For example a
            // 25-character message becomes the message, a line break, then the formatted code; a
            // 12-character message keeps the code on the same line.
            if (message.length() > 20) {//换行
                message += "\n";
            }
            message = message + errcodeTip;
        }

        errorTip.setText(message);
    }

    private void showSecurityCode() {
        // Shows the row, requests an image and switches the keyboard actions so the password field
        // moves on to the code.
        this.securityCodeLayout.setVisibility(View.VISIBLE);
        new VerifyCodeTask(activity, this.loginIntent).start(this.verifyCodeCallback);
        this.setImeOptions(true);
    }

    // 获取安全码的callback
    private ResultListener verifyCodeCallback = new ResultListener() {

        // Reads the JSON reply of VerifyCodeTask: the sc value and a Base64 bitmap shown in the
        // security code image.
        @Override
        public void onResult(String result, Context context) {
            super.onResult(result, context);
            // The result text is read through getResult after the base class has handled the call.
            String resultStr = getResult();
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(resultStr)) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    // The sc value is kept and sent with the next login by buildLoginParams
                    // together with the typed code.
                    securityCodeSc = json.getString("sc");
                    // The bitmap field is decoded with the Base64 flags given here and then turned
                    // into a Bitmap.
                    byte[] decoded_bytes = Base64.decode(json.optString("bitmap"), 23);
                    bitmap = BitmapFactory.decodeByteArray(decoded_bytes, 0, decoded_bytes.length);
                } catch (JSONException e) {
                    Logger.e("LoginInputDialog", "verify task cb error!", e);
                }
                // A failed decode leaves the previous image on screen.
                if (bitmap != null)
                    securityCodeImage.setImageBitmap(bitmap);

            }
        }

    };

    /**
     * 是否显示自动登录进度
     */
    private boolean showAutoLoginProgress = false;

    /**
     * Collapses the drop-down on any key and returns false, so the key still reaches the field.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            updateDropDown(false);
            return false;
        }
    };

    /*
     * 点击下拉框删除用户按钮
     */
    private DropDownItemView.OnDeleteListener dropDownDeleteListener = new DropDownItemView.OnDeleteListener() {
        // Asks the user to confirm a delete from the drop-down. The lock and removingUser allow
        // one pending delete at a time; a second tap while a confirmation is open is ignored.
        @Override
        public void onDelete(final String userName) {
            synchronized (LoginInputDialog.this.removeUserCallback) {
                if (!LoginInputDialog.this.removingUser) {
                    LoginInputDialog.this.removingUser = true;
                    final String message = "您确定要删除Nova帐号" + userName + "?";
                    DialogListener dialogCallback = new DialogListener() {

                        @Override
                        public void onConfirm() {
                            // On confirm the flag stays set, so removeUserCallback can handle the
                            // result once and clear it.
                            loginLogic.removeUser(LoginInputDialog.this.removeUserCallback, userName);
                            loginHandler.dismissDialog();
                        }

                        @Override
                        public void onCancel() {
                            loginHandler.dismissDialog();
                            LoginInputDialog.this.removingUser = false;
                        }

                        @Override
                        public void onDismiss() {
                            loginHandler.dismissDialog();
                            LoginInputDialog.this.removingUser = false;
                        }
                    };
                    loginHandler.showConfirmDialog(message, "取消", "删除", dialogCallback);
                }
            }
        }
    };

    /**
     * True from a delete tap until the confirmation is cancelled or dismissed, or the remove
     * result has been handled.
     */
    private boolean removingUser = false;

    /**
     * Shared by the arrow, links, security code area, content area, password clear button and
     * close button. The drop-down collapses on every click that is not the arrow.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are handled only while the host reports view type 2; otherwise they are
            // ignored.
            if (loginHandler.getCurrentViewType() != 2) {
                return;
            }
            if (dropDownArrow != view) {
                updateDropDown(false);
            }
            if (dropDownArrow == view) {
                // The arrow toggles the stored expanded state.
                passwordVisible = !passwordVisible;
                updateDropDown(passwordVisible);
            } else if (forgetPwdLink == view || forgetPwdTextView == view) {
                Map map = new HashMap();
                String uid = getUserName();
                if (!TextUtils.isEmpty(uid)) {
                    // The account key is always present, holding the typed name or an empty
                    // string, before action 9 is sent.
                    map.put("find_pwd_account", uid);
                } else {
                    map.put("find_pwd_account", "");
                }
                loginHandler.onAction(9, map);
                StatReporter.onEvent(activity, "360sdk_login_find_pwd_click");
            } else if (securityCodeClickArea == view) {
                new VerifyCodeTask(activity, loginIntent).start(verifyCodeCallback);
            } else if (contentLayout == view) {
                updateDropDown(false);
            } else if (clearPwdButton == view) {
                pwdInput.setText("");
                if (fakePwdShown) {
                    fakePwdShown = false;
                    loginLogic.resetFakePwd();
                }
            } else if (closeButton == view) {
                ((ActivityCallback) activity).execCallback(LoginPluginConstants.ResultCode.CLOSE);
                ActivityLauncher.create(loginHandler).launch(activity);
                activity.finish();
            }
        }
    };

    private void updateDropDownFilter(String userName) {
        // Must not run before buildUserList, since the adapter is used without a null check; the
        // name watcher passes null here.
        userListAdapter.setFilter(userName);
    }

    /**
     * 删除用户回调
     *
     * @param userName
     */
    private void onRemoveUserResult(boolean isSuccessFromRemote, String userName) {
        // The account store is updated first, then the views change on the UI thread.
        loginLogic.getAccountStore().onUserRemoved(isSuccessFromRemote, userName);
        refreshAfterRemove(userName);
    }

    private void refreshAfterRemove(final String userName) {

        // Posted to the UI thread, since the remove result may arrive from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the removed account is the one in the name field, the field is cleared (and
                // with it the password).
                if (userName.equals(userNameInput.getText().toString())) {
                    clearUserName();
                }
                // With no saved accounts left, the name padding and clear button margin go back to
                // the arrow-less 33dp and 4dp.
                if (!loginLogic.getAccountStore().hasAccounts()) {
                    userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 33), 0);
                    clearNameParams.rightMargin = ActivityLauncher.dp2px(activity, 4);
                    clearNameButton.setLayoutParams(clearNameParams);
                }

                userListAdapter.removeUser(userName);
                resizeDropDown(activity, userListAdapter.getCount());
                updateDropDown(false);
            }
        });
    }

    private void resizeDropDown(Context context, int listCount) {
        // At most three rows are shown. For example 5 accounts with rows of 40 px and dividers of
        // 1 px give (40+1)*3+1 = 124 px; 2 accounts give 83 px. No account leaves the height
        // unchanged.
        int showItemCount = (listCount > 3 ? 3 : listCount);
        if (showItemCount > 0) {
            int itemHeight = DropDownItemView.getItemHeight(context);
            int dividerHeight = userListView.getDividerHeight();
            Logger.d("LoginInputDialog", "itemHeight=" + itemHeight);
            Logger.d("LoginInputDialog", "dividerHeight=" + dividerHeight);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    (itemHeight + dividerHeight) * showItemCount + dividerHeight);

            userListView.setLayoutParams(lp);

        }
    }

    /**
     * Consecutive 5007 or 5009 replies; any other errno, success included, resets it to 0.
     */
    private int serverErrorCount = 0;//连续帐号不存在或密码错误次数

    private boolean handleLoginResponse(JSONObject loginJson) {

        // Returns true only for errno 0, after the success handling; every other case shows a
        // message and returns false.
        Logger.d("LoginInputDialog", "return data = " + (loginJson != null ? loginJson.toString() : "null"));

        boolean success = false;

        if (null != loginJson) {
            try {
                // A missing errno reads as -1, which the network check below handles.
                int errno = loginJson.optInt("errno", -1);
                String strErrno = loginJson.optString("server_code", "");

                // A nonzero errno is kept for later messages and for the diagnose toast; for an
                // external login, the server IP is resolved in the background.
                if (errno != 0) {
                    errorCode = String.valueOf(errno);
                    if (loginLogic.isExternalLogin()) {
                        fetchOpenApiIp();
                    }
                }
                // The find-password hint toast first shows on the third such reply in a row. For
                // example 5009, 5007, 5009 shows it; 5009, 5012, 5009 does not.
                if (5009 == errno || 5007 == errno) {
                    serverErrorCount++;
                    if (serverErrorCount >= 3)
                        ToastUtil.show(activity, "您可以找回密码或注册一个新帐号");
                } else serverErrorCount = 0; //重置为0

                String errmsg = loginJson.optString("errmsg", null);
                if (errno == 0) {
                    onLoginSuccess(loginJson);
                    success = true;
                } else if (errno == 5006) {
                    showErrorTip(StringKey.pay_login_name_can_not_be_empty, strErrno);
                } else if (errno == 5007) {
                    // The failing name and time are recorded so doUserLogin refuses the same name
                    // for three minutes.
                    lastFailedName = getUserName();
                    if (!TextUtils.isEmpty(lastFailedName)) {
                        lastFailedTime = System.currentTimeMillis();
                    }
                    showErrorTip(StringKey.pay_login_name_isnotexist_error, strErrno);
                } else if (errno == 5008) {
                    showErrorTip(StringKey.pay_login_account_invalid, strErrno);
                } else if (errno == 5009) {
                    showErrorTip(StringKey.pay_login_pwd_error, strErrno);
                } else if (errno == 5010) {
                    // 5010 shows the security code row and loads its image, besides the tip.
                    showErrorTip(StringKey.pay_security_code_hint_tip, strErrno);
                    showSecurityCode();
                } else if (errno == 5011) {
                    showErrorTip(StringKey.pay_security_code_error, strErrno);
                    // 5011 fetches a new image after showing the tip.
                    new VerifyCodeTask(activity, loginIntent).start(verifyCodeCallback);
                } else if (errno == 5012) {
                    showErrorTip(StringKey.pay_login_fail, strErrno);
                } else if (errno == 5025) {
                    showErrorTip(StringKey.pay_login_too_times, strErrno);
                } else if (errno == 5099) {
                    showErrorTip(StringKey.pay_login_fail, strErrno);
                } else if (errno == 99101) {
                    showErrorTip(StringKey.pay_login_fail, strErrno);
                } else if (errno == 99102) {
                    showErrorTip(StringKey.pay_login_fail, strErrno);
                } else if (errno == 4010206) {
                    showErrorTip(StringKey.pay_login_name_or_pwd_error, strErrno);
                } else if (errno == 4010207) {
                    showErrorTip(StringKey.pay_login_expiry, strErrno);
                } else if (errno == 1020400) {
                    // A server message is preferred; the local text is shown only when errmsg is
                    // empty.
                    if (!TextUtils.isEmpty(errmsg)) {
                        showErrorMessage(errmsg, strErrno);
                    } else {
                        showErrorTip(StringKey.serverret_autch_wronge_toomuch_times, strErrno);
                    }

                } else if (errno == -1) {
                    // For -1 a toast replaces the tip when loginLogic reports the network as
                    // unavailable.
                    if (loginLogic.isNetworkUnavailable()) {// 网络不可用
                        ToastUtil.showWithDuration(activity, LoginStrings.get(StringKey.network_not_connected), Toast.LENGTH_SHORT);
                    } else {
                        showErrorTip(StringKey.pay_login_fail, strErrno);
                    }
                } else {
                    boolean handled = false;
                    // Under method type 3 some extra codes are mapped to local texts, which
                    // replace errmsg.
                    if (loginLogic.getLoginMethodType() == 3) {
                        switch (errno) {
                            case 1030:
                                errmsg = LoginStrings.get(StringKey.serverret_phonenum_empty);
                                handled = true;
                                break;
                            case 1034:
                                errmsg = LoginStrings.get(StringKey.serverret_phone_length);
                                handled = true;
                                break;
                            case 221:
                                errmsg = LoginStrings.get(StringKey.serverret_account_disabled);
                                handled = true;
                                break;
                            case 222:
                                errmsg = LoginStrings.get(StringKey.serverret_account_invalid);
                                handled = true;
                                break;
                            case 105000:
                            case 105001:
                                errmsg = LoginStrings.get(StringKey.serverret_login_failed);
                                handled = true;
                                break;
                            default:
                                break;
                        }
                    }

                    // The WAP APN hint is shown only for codes not mapped above, then the server
                    // message, then a generic name-or-password text.
                    if (!handled && DisplayUtil.isWapApn(activity)) {
                        showErrorMessage(LoginStrings.get(StringKey.apn_wap_tips), strErrno);
                    } else if (TextUtils.isEmpty(errmsg)) {
                        showErrorTip(StringKey.pay_login_name_or_pwd_error, strErrno);
                    } else {
                        showErrorMessage(errmsg, strErrno);

                    }
                }
            } catch (Exception e) {
                Logger.e("LoginInputDialog", "set res error!", e);
            }
        } else {
            // A null reply shows the generic failure tip with no server code.
            showErrorTip(StringKey.pay_login_fail, "");
        }

        return success;
    }

    private void onLoginSuccess(JSONObject loginJson) {

        // The password passed on is "" while the fake placeholder is shown, together with whether
        // the user edited the field.
        loginLogic.saveLoginResult(loginJson, loginLogic.getCurrentUserId(), getPassword(), pwdEdited);
        // The drop-down is refreshed so the account just used is listed.
        refreshDropDownData();

        if ("SOCIAL_PAY".equalsIgnoreCase("pay")) {
            ((LoginModule) loginHandler).handleLoginResult(activity, loginJson.toString());
        } else {
            finishWithResult(loginJson);
        }

        String successTip = LoginConfigHelper.formatLoginSuccessTips(activity, loginLogic.getCurrentUserId());
        // A success toast built from the current user id follows.
        ToastUtil.show(activity, successTip);
    }

    private void finishWithResult(JSONObject result) {
        // The activity must implement ActivityCallback; it receives the JSON as a string and is
        // then finished.
        ActivityCallback ac = (ActivityCallback) this.activity;
        Logger.d("LoginInputDialog", "setFinish , data is " + result.toString());
        ac.execCallback(result.toString());
        this.activity.finish();
    }

    private void refreshDropDownData() {
        // Null names leave the adapter as it is; otherwise the last-login name is passed as well.
        // This assumes the store's last login is non-null whenever names exist.
        String[] originUserList = loginLogic.getAccountStore().getUserNames();
        if (originUserList != null) {
            String lastUser = loginLogic.getAccountStore().getLastLogin().getUserName();
            Logger.d("LoginInputDialog", "initDropDownListData = " + lastUser);
            userListAdapter.setUsers(originUserList, lastUser);
        }
    }

    //记录最后一次帐号不存在的登录失败信息
    private String lastFailedName = null;
    /**
     * With lastFailedName, the three-minute refusal window that doUserLogin checks.
     */
    private long lastFailedTime = 0;

    private void setImeOptions(boolean securityCodeVisible) {
        // With the security row shown, the password field's keyboard action becomes next so it
        // moves on to the code; otherwise the password field is the last and uses done.
        if (securityCodeVisible) {
            userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            securityCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private void hideClearButtons() {
        // Hides both clear buttons, used when either field loses focus.
        clearNameButton.setVisibility(View.GONE);
        clearPwdButton.setVisibility(View.GONE);
    }

    private void updateClearButtons(boolean pwdVisiable) {
        // Shows the clear button of the focused field and hides the other's.
        if (pwdVisiable) {
            clearNameButton.setVisibility(View.GONE);
            clearPwdButton.setVisibility(View.VISIBLE);
        } else {
            clearNameButton.setVisibility(View.VISIBLE);
            clearPwdButton.setVisibility(View.GONE);
        }
    }

    private void onUserNameFocusChanged(boolean focused) {
        // The name's right padding leaves room for the buttons: 68dp focused and 48dp unfocused
        // with saved accounts (arrow shown), 33dp and 18dp without.
        if (focused) {
            updateClearButtons(false);
            if (loginLogic.getAccountStore().hasAccounts()) {
                userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 68), 0);
            } else {
                userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 33), 0);
            }

            // An empty name keeps the clear button hidden even with focus.
            if (TextUtils.isEmpty(userNameInput.getText().toString())) {
                clearNameButton.setVisibility(View.GONE);
            }
        } else {
            hideClearButtons();
            if (loginLogic.getAccountStore().hasAccounts()) {
                userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 48), 0);
            } else {
                userNameInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 18), 0);
            }
        }
    }

    private void onPwdFocusChanged(boolean focused) {
        // Focused, the password keeps 33dp right padding for its clear button, shown only when the
        // field has text; unfocused, 18dp with both buttons hidden.
        if (focused) {
            updateClearButtons(true);
            pwdInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 33), 0);
            if (TextUtils.isEmpty(pwdInput.getText().toString())) {
                clearPwdButton.setVisibility(GONE);
            } else {
                clearPwdButton.setVisibility(VISIBLE);
            }
        } else {
            hideClearButtons();
            pwdInput.setPadding(ActivityLauncher.dp2px(activity, 10), 0, ActivityLauncher.dp2px(activity, 18), 0);
        }
    }

    private void restoreFocus() {
        // Focus goes back to the field recorded by the focus listeners; any other index requests
        // nothing.
        if (inputFocusIndex == 1) {
            userNameInput.requestFocus();
        } else if (inputFocusIndex == 2) {
            pwdInput.requestFocus();
        } else if (inputFocusIndex == 3) {
            securityCodeInput.requestFocus();
        }
    }

    private void showPasswordOnlyMode() {
        // Hides the register buttons and the phone-register tip and icon, and swaps the row with
        // the forgot-password link for the plain bar.
        buttonsView.hideRegisterButtons();
        phoneRegTip.setVisibility(INVISIBLE);
        phoneRegIcon.setVisibility(INVISIBLE);
        forgetPwdRow.setVisibility(GONE);
        forgetPwdBar.setVisibility(VISIBLE);
    }

    /**
     * True while a one-key registration request is running; it blocks a second request until the
     * response arrives.
     */
    private boolean smsRegisterInProgress = false;

    private void startPhoneRegister(RegisterMainLayout.RegisterCallback listener) {

        // Returns early when the network check fails; the checkNetwork helper takes the message
        // text and launch source.
        if (!ActivityLauncher.checkNetwork(activity, LoginStrings.get(StringKey.network_not_connected), launchSource)) return;

        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a ready SIM, action 7 is sent with the nosim dialog type and no request is made.
        if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            final Map params = new HashMap();
            params.put("dlgtype", "nosim");
            loginHandler.onAction(7, params);
            return;
        }

        ActivityLauncher.hideSoftInput(activity);
        // The progress dialog is shown before the request and hidden in doPhoneRegister's response
        // callback.
        loginProgress.showProgressWithTips(LoginStrings.get(StringKey.reg_account_process));
        doPhoneRegister();
    }

    private void doPhoneRegister() {
        // A second tap while a request runs only logs and returns.
        if (smsRegisterInProgress) {
            Logger.d("LoginInputDialog", "registerBySms already clicked once!");
            return;
        }
        smsRegisterInProgress = true;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(final Map respones) {
                loginProgress.hide();
                // The response counts as safe unless its error_md5 value is "md5 failure"; the
                // progress is hidden first and the flag is cleared after handling.
                onRegisterResponse(!"md5 failure".equals(respones.get("error_md5")), respones);

                smsRegisterInProgress = false;
            }
        };

        MessageDialog.show(activity, "小按钮手机号一键注册开始", false, "", false, true, true);
        OneKeyRegisterRequest request = new OneKeyRegisterRequest();
        request.execute(activity, loginIntent, callback);
    }

    private void showRegisterResult(int errno) {
        // Only shows a message dialog per errno; the registration flow itself continues in
        // onRegisterResponse.
        switch (errno) {
            case 0:
                MessageDialog.show(activity, "小手机号一键注册成功", false, "", false, true, true);
                break;
            case 1037:
                MessageDialog.show(activity, "小手机号一键注册帐号已存在成功", false, "", false, true, true);
                break;
            case 5010:
                MessageDialog.show(activity, "小手机号一键注册失败", false, "errno：" + errno + "，errmsg：需要验证码", false, true, true);
                break;
            case 5011:
                MessageDialog.show(activity, "小手机号一键注册失败", false, "errno：" + errno + "，errmsg：验证码错误", false, true, true);
                break;
            default:
                MessageDialog.show(activity, "小按钮手机号一键注册失败", true, "" + errno, false, true, true);
                break;
        }
    }

    @Override
    public void onRegisterResponse(boolean isSafe, Map response) {
        Logger.d("check", response.get("result"));
        try {
            // Reads the result JSON; a JSONException from a missing or bad field is logged and
            // nothing else happens.
            JSONObject result = new JSONObject((String) response.get("result"));
            int errno = result.getInt("errno");
            showRegisterResult(errno);
            switch (errno) {
                case 0:
                case 1037:
                    // 1037 follows the same token login as 0, but only errno 0 is reported with
                    // LoginReporter.
                    if (0 == errno) {
                        LoginReporter.report(result.toString(), "up_line_sms", activity);
                    }
                    String tmptoken = result.getString("tmptoken");
                    String mobile = result.getString("mobile");
                    ActivityLauncher.hideSoftInput(activity);

                    Map params = new HashMap();
                    params.put("token_login_account", mobile);
                    params.put("token_login_token", tmptoken);
                    params.put("login_type", "4");
                    params.put("is_local_phone_account", "true");
                    // The new mobile and temporary token go through handleLoginParams as a token
                    // login of type "4", marked as a local phone account, and start at once.
                    handleLoginParams(params, true);
                    break;

                case 9997:
                    // 9997 opens the same no-SIM dialog as startPhoneRegister.
                    Map map1 = new HashMap();
                    map1.put("dlgtype", "nosim");
                    loginHandler.onAction(7, map1);
                    break;
                default:
                    // Every other errno opens the no-phone-number dialog and sends a failure stat
                    // with the errno, message, last qid and trust setting.
                    Map map = new HashMap();
                    map.put("dlgtype", "nophonenum");
                    loginHandler.onAction(7, map);
                    HashMap map2 = new HashMap();
                    String errmsg = "";
                    try {
                        errmsg = result.optString("errmsg", "");
                    } catch (Exception e) {

                    }
                    map2.put("login_error_no", "" + errno);
                    map2.put("login_error_msg", errmsg);

                    map2.put("login_account_type", "phone");
                    map2.put("login_is_auto", "false");
                    map2.put("lastqid", AccountInfo.getLastQid(activity));
                    map2.put("trustAllCer", CertConfig.isTrustAllCer() ? "true" : "false");
                    StatReporter.onEventWithParams(activity, "360sdk_login_failed", map2);
                    break;
            }
        } catch (JSONException e) {
            Logger.e("LoginInputDialog", "onRes error!", e);
        }
    }

    /**
     * 显示传入的错误信息
     *
     * @param params
     */
    private void handleDialogParams(Map params) {
        // Does nothing for a null map. An error message is shown only when non-empty; errorCode is
        // first cleared, then set from show_error_code when present, so showErrorMessage appends
        // only a passed-in code.
        if (null == params)
            return;

        if (params.containsKey("show_error_msg")) {
            String errMsg = (String) params.get("show_error_msg");
            String strErrno = (String) params.get("server_code");
            if (null == strErrno) strErrno = "";
            if (!TextUtils.isEmpty(errMsg)) {
                errorCode = "";
                if (params.containsKey("show_error_code"))
                    errorCode = (String) params.get("show_error_code");
                showErrorMessage(errMsg, strErrno);
            }
        }
        // Only the exact string "false" switches to password-only mode.
        if (params.containsKey("show_one_key_reg") && ((String) params.get("show_one_key_reg")).equals("false")) {
            showPasswordOnlyMode();
        }
    }

    private void resetLoginState() {
        // Clears the auto-progress and one-time error suppression flags and resets the fake
        // password in loginLogic; called before showing and after each login reply.
        Logger.d("LoginInputDialog", "resetLoginParams Entry!");
        showAutoLoginProgress = false;
        this.suppressErrorTip = false;
        loginLogic.resetFakePwd();
    }

    private void handleLoginError(JSONObject loginJson) {
        // A reply is ignored when loginLogic no longer has a login task.
        if (null == loginLogic.getLoginTask()) {// 登录请求已失效
            Logger.d("LoginInputDialog", "login invilidate");
            return;
        }

        if (handleLoginResponse(loginJson)) {// 登录成功
            // Success sends action 0 and failure action 2. A failed login that is not external
            // also shows the expired-auto-login toast.
            loginHandler.onAction(0, null);
        } else {// 登录失败
            if (!loginLogic.isExternalLogin()) {
                ToastUtil.show(activity, "自动登录已过期，请重新输入账号密码登录");
            }
            loginHandler.onAction(2, null);
        }
    }

    @Override
    public void makeVisible() {
        // Same as show.
        setVisibility(VISIBLE);
    }

    private void fetchOpenApiIp() {
        // The host lookup runs on a new thread, so the result reaches openApiServerIp some time
        // later and the caller does not wait.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                openApiServerIp = ActivityLauncher.resolveHostIp("openapi.service.example");
            }


        });
        t.start();
    }

    /**
     * 报错
     */
    private void buildErrorReportDialog(Context context) {
        // Built only once; later calls return at once. The layout holds a title, an IP line, a
        // support note and a confirm button in a 300dp box.
        if (diagnoseDialogLayout != null) return;
        android.widget.LinearLayout.LayoutParams rootLp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        diagnoseDialogLayout = new LinearLayout(context);
        diagnoseDialogLayout.setLayoutParams(rootLp);
        diagnoseDialogLayout.setOrientation(LinearLayout.VERTICAL);
        diagnoseDialogLayout.setBackgroundColor(0x00ffffff);
        diagnoseDialogLayout.setGravity(Gravity.CENTER);
        // 标题、IP信息、确认按钮
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ActivityLauncher.dp2px(context, 300), LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundDrawable(resourceLoader
                .getDrawable(-1073741784));
        contentLayout.setGravity(Gravity.CENTER);
        int padValue = ActivityLauncher.dp2px(context, 10);
        contentLayout.setPadding(0, padValue, 0, padValue);
        {// 标题 start
            TextView diagnoseDialogTitle = new TextView(context);
            diagnoseDialogTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            diagnoseDialogTitle.setText("登录异常报告");
            diagnoseDialogTitle.setTextColor(0xffff7f16);
            diagnoseDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.INPUT);
            contentLayout.addView(diagnoseDialogTitle);
        }// 标题 end
        {// 中间内容 start
            LinearLayout diagnoseDialogContent = new LinearLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            diagnoseDialogContent.setLayoutParams(llp);
            diagnoseDialogContent.setOrientation(LinearLayout.VERTICAL);
            diagnoseDialogContent.setGravity(Gravity.CENTER_HORIZONTAL);
            diagnoseDialogContent.setPadding(0, ActivityLauncher.dp2px(activity, 20), 0,
                    ActivityLauncher.dp2px(activity, 20));
            { // IP地址显示
                diagnoseIpText = new TextView(context);
                diagnoseIpText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                diagnoseIpText.setText("ip地址：127.0.0.1");
                diagnoseIpText.setTextColor(0xff000000);
                diagnoseIpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
                diagnoseDialogContent.addView(diagnoseIpText);
            } // IP地址显示
            { // 反馈邮箱地址 start
                // The support note is built as HTML so the line break tag takes effect through
                // Html.fromHtml.
                StringBuilder sb = new StringBuilder()
                        .append("<html>")
                        .append("请将以上IP地址反馈给Nova客服：").append("<br>")
                        .append("service@support.example").append("</html>");

                TextView diagnoseDialogSupport = new TextView(activity);
                diagnoseDialogSupport
                        .setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                diagnoseDialogSupport.setPadding(0, ActivityLauncher.dp2px(activity, 10), 0, 0);
                diagnoseDialogSupport.setGravity(Gravity.CENTER);
                diagnoseDialogSupport
                        .setText(Html.fromHtml(sb.toString()));
                diagnoseDialogSupport.setTextColor(0xff000000);
                diagnoseDialogSupport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
                diagnoseDialogContent.addView(diagnoseDialogSupport);
            } // 反馈邮箱地址 end
            contentLayout.addView(diagnoseDialogContent); // 添加到对话框中
        }// 中间内容 end
        { // 确认按钮 start
            CustButton diagnoseDialogButton = new CustButton(context);
            diagnoseDialogButton.setLayoutParams(new LinearLayout.LayoutParams(
                    ActivityLauncher.dp2px(activity, 70), ActivityLauncher.dp2px(activity, 40)));
            diagnoseDialogButton.setText("确定");
            diagnoseDialogButton.setTextColor(0xffffffff);
            diagnoseDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
            setDrawableStates(diagnoseDialogButton,
                    -1073741778,
                    -1073741778,
                    -1073741778);
            diagnoseDialogButton.prepareStateStyle();
            diagnoseDialogButton.applyStateStyle();
            diagnoseDialogButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button dismisses diagnoseDialog only when the layout is attached to a
                    // parent and the dialog exists.
                    if (diagnoseDialogLayout != null
                            && diagnoseDialogLayout.getParent() != null)
                        if (diagnoseDialog != null) {
                            diagnoseDialog.dismiss();
                        }
                }
            });
            contentLayout.addView(diagnoseDialogButton);
        } // 确认按钮 end
        diagnoseDialogLayout.addView(contentLayout); // 添加内容层到背景层中
    } // 错误报告对话框 end

    public void refreshAgreementState() {
        // Re-reads the stored agreement choice into the checkbox; before buildViews the checkbox
        // is null and nothing happens.
        if (null != agreementCheckBox) {
            agreementCheckBox.setChecked(SdkPrefs.isUserExperienceJoined(activity));
        }
    }

    private String getPassword() {
        // While the fake placeholder is shown, an empty string is returned instead of the field
        // text.
        if (fakePwdShown)
            return "";

        final Editable editable = pwdInput.getText();
        if (null != editable)
            return editable.toString();
        return "";
    }

    private void onButtonClick(View view) {//按钮点击事件处理

        // The drop-down is collapsed before any button action.
        updateDropDown(false);

        // The button type is read from the view tag that LoginInputDialogButtonsView sets; an
        // unknown tag matches no branch and nothing happens.
        LoginInputDialogButtonsView.ButtonType clickType = (LoginInputDialogButtonsView.ButtonType) view.getTag();
        if (LoginInputDialogButtonsView.ButtonType.emLoginBtn == clickType) {//立即登录
            Logger.d("LoginInputDialog", "emLoginBtn click");
            doUserLogin();
            Logger.log("jw", "now_login_click");
            StatReporter.onEvent(activity, "360sdk_login_account_login_click");
            return;
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalAccountPasswordRegisterBtn == clickType) {//帐号密码注册
            Logger.d("LoginInputDialog", "emNormalAccountPasswordRegisterBtn click");
            openPwdRegister();
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalOnekeyBtn == clickType) {
            Logger.d("LoginInputDialog", "emNormalOnekeyBtn click");
            this.startPhoneRegister(this);
            Logger.log("jw", "one_key login click...");
            StatReporter.onEvent(activity, "360sdk_login_account_login_click_phone");
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalRapidRegisterBtn == clickType) {
            Logger.d("LoginInputDialog", "emNormalRapidRegisterBtn click");
            // Rapid register either registers a random account (action 15) or opens the register
            // dialog, as LoginConfigHelper decides with phone-login availability as input.
            if (LoginConfigHelper.isQuickRegisterRandomAccount(activity, ActivityLauncher.isPhoneLoginAvailable(activity))) {
                doRandomRegister();
            } else {
                openRapidRegister();
            }
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuOneKeyBtn == clickType) {
            Logger.d("LoginInputDialog", "emQikuOneKeyBtn click");
            this.startPhoneRegister(this);
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuRapidRegisterBtn == clickType) {
            Logger.d("LoginInputDialog", "emQikuRapidRegisterBtn click");
            openRapidRegister();
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuSwitchBtn == clickType) {
            Logger.d("LoginInputDialog", "emQikuSwitchBtn click");
            onQikuLogin();
        }
    }

    private boolean checkAgreement() {
        // Returns true only when the checkbox exists and is checked. Otherwise a dialog is shown
        // and false is returned, so the login stops; agreeing checks and saves the box, and the
        // user must tap login again.
        if (null != agreementCheckBox && agreementCheckBox.isChecked()) {
            return true;
        }

        CustomDialog customDialog = new CustomDialog(activity, null);
        customDialog.addMessageView(null, LoginStrings.get(StringKey.reg_approve_contract));
        customDialog.setPositiveButton("同意", new CustomDialog.ClickCallback() {
            @Override
            public void onClick2(View view) {
                if (null != agreementCheckBox) {
                    agreementCheckBox.setChecked(true);
                    boolean selected = agreementCheckBox.isChecked();
                    SdkPrefs.setUserExperienceJoined(activity, selected);
                }
            }
        });
        customDialog.setNegativeButton("不同意", new CustomDialog.ClickCallback() {
            @Override
            public void onClick2(View view) {
                // Declining is handed to ActivityLauncher.onContractDeclined.
                ActivityLauncher.onContractDeclined((Context) activity);
            }
        });
        customDialog.setCancelable(true);
        customDialog.show();

        return false;
    }

    private void doUserLogin() {
        // Each check below stops the login with a message; the order is network, agreement, empty
        // fields, recent missing account, special characters, then security code.
        if (!ActivityLauncher.checkNetwork(activity, LoginStrings.get(StringKey.network_not_connected), launchSource)) return;
        if (!checkAgreement()) return;

        String userName = getUserName().trim();
        String pwd = getStoredPwd();
        // Reads as emptyName || ((emptyPwd || pwd is "none") && !fakePwdShown). For example name
        // "abc" with stored "none" and no placeholder is refused, while the same name with the
        // fake placeholder passes.
        if (TextUtils.isEmpty(userName) || (TextUtils.isEmpty(pwd) || pwd.equals("none")) && !this.fakePwdShown) {
            errorTip.setVisibility(View.VISIBLE);
            errorTip.setText(LoginStrings.get(StringKey.pay_username_or_password_null));
            return;
        }
        // 隐藏错误信息
        hideErrorTip();
        // 3分钟内不再用刚提示不存在的帐号请求登录
        if (!TextUtils.isEmpty(lastFailedName) && lastFailedName.equals(userName) && System.currentTimeMillis() - lastFailedTime <= 3 * 60 * 1000) {
            showErrorTip(StringKey.pay_login_name_or_pwd_error, "");
            return;
        }
        // 特殊字符
        if (containsSpecialChars(userName)) {
            showErrorTip(StringKey.reg_name_with_special, "");
            return;
        }

        // With the security row shown, an empty code stops the login.
        if (isSecurityCodeVisible()) {
            String code = getSecurityCode();
            if (null == code || code.length() == 0) {
                showErrorTip(StringKey.security_code_tip, "");
                return;
            }
        }

        // 显示登录动画，执行登录操作
        doLogin2(true);

    }

    /**
     * 奇酷登录
     */
    private void onQikuLogin() {
        // Sends two click stats, then hands the login to QikuManager.
        StatReporter.onEvent(activity, "360sdk_login_360_qikulogin_click");
        StatReporter.onEvent(activity, "360sdk_login_click_qiku_button");
        QikuManager.getInstance().startQikuLogin(activity);
    }

    /** 帐号密码注册 ************************************************************************/
    private void openPwdRegister() {
        // Lets the host react first, then starts this same activity class for a result with
        // request code 102. It passes all current extras, changing function_code to 259,
        // callback_id to 0 and is_in_sdk_call to true.
        loginHandler.onOpenLogin();

        Intent loginInputDlgIntent = new Intent(activity, activity.getClass());
        loginInputDlgIntent.putExtras(loginIntent.getExtras());
        loginInputDlgIntent.putExtra("function_code", 259);
        loginInputDlgIntent.putExtra("callback_id", 0L);
        loginInputDlgIntent.putExtra("is_in_sdk_call", true);

        activity.startActivityForResult(loginInputDlgIntent, 102);
    }

    /**
     * 快速注册
     */
    private void openRapidRegister() {
        // Sends action 7 with the 360register dialog type; the same action with other types opens
        // the nosim and nophonenum dialogs.
        final Map map = new HashMap();
        map.put("dlgtype", "360register");
        this.loginHandler.onAction(7, map);
    }

    // 随机注册
    private void doRandomRegister() {
        // Random-account registration is left to the host through action 15.
        Logger.d("LoginInputDialog", "doRandomAccountRegister entry!");
        loginHandler.onAction(15, null);
    }
}
