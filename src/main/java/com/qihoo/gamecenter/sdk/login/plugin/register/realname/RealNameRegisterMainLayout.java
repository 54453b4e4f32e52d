/*
 * Runs a full-screen real-name identity check inside an Activity: it hosts a RealNameRegisterView,
 * hidden at first, and lays a ProgressView over it while a request is in flight. When the inner
 * view reports a name and ID through operationListener, the layout shows progress and posts qid,
 * name and id through AntiAddictionHelper. The callback removes the progress and parses the "ret"
 * object of the JSON reply. Depending on the reply, it reveals the form, toasts the server
 * message, or finishes the Activity with result code 103. The fields isInternalInvoke, switchOn
 * and dismissable carry state from the request to the reply handling and the back-key handling.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.antiaddiction.AntiAddictionHelper;
import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be the hosting Activity, because it is used for finishing, setting
 * results, toasts and reports.
 */
public class RealNameRegisterMainLayout extends FrameLayout {

    private Activity activity;
    private Intent intent;
    private ProgressView progressView;
    private RealNameRegisterView registerView;
    /**
     * Set by every showProgress call and reset to true once a reply arrives, so the back key
     * cannot remove the overlay while a request runs.
     */
    private boolean dismissable = true;
    /**
     * Taken from the last reply's "switch" value, where "1" gives true; while true and no progress
     * is shown, handleBackPressed leaves the back event to the caller.
     */
    private boolean switchOn = false;
    /**
     * Copied from the flag of the latest onOperation, then read later in the request and the reply
     * handler to pick the qid and the parsing branch.
     */
    private boolean isInternalInvoke = false;

    // 是否使用实名认证
    private AtomicBoolean realNameEnabled = new AtomicBoolean(true);

    /**
     * 关闭实名认证界面的回调
     */
    private CloseListener closeListener = new CloseListener() {
        @Override
        public void onClose() {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * 确定实名认证的回调
     */
    private OperationListener operationListener = new OperationListener() {
        @Override
        public void onOperation(final String name, final String id, final boolean isCheckRegisternSwitcher) {
            // Stored before the request starts because requestRealNameAuth and the asynchronous
            // handleResultJson both read it afterwards.
            isInternalInvoke = isCheckRegisternSwitcher;
            // Any exception here, for example when no view has focus, is swallowed so the request
            // is still sent.
            try {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {}
            boolean isWifi = ActivityLauncher.isWifi(activity);
            DebugLogger.debug("RealNameRegisterMainLayout", "real name register is wifi? " + isWifi);
            // The message depends on the network type and the flag. Only the real submission,
            // where the flag is false, dims the background, and all four cases pass false for
            // _dismissable.
            if (!isWifi){
                if (isCheckRegisternSwitcher) {
                    showProgress("    正在请求实名认证...    ", false, false);
                } else {
                    showProgress("    正在实名认证...    ", false, true);
                }
            } else {
                if (isCheckRegisternSwitcher) {
                    showProgress("    启动实名认证中，请稍等...    ", false, false);
                } else {
                    showProgress("    正在实名认证...    ", false, true);
                }
            }
            requestRealNameAuth(name, id);
        }
    };

    /**
     * The cast throws if the context is not an Activity, and the intent must be set before
     * initView reads its extras.
     */
    public RealNameRegisterMainLayout(Context context, Intent _intent) {
        super(context);
        this.activity = (Activity) context;
        this.intent = _intent;
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        Bundle bundle = intent.getExtras();

        //是否启用实名认证
        try {
            // A missing key reads as 0. A null bundle throws, the exception is logged, and
            // real-name checking stays enabled, so only a value of 3 disables it.
            int code_ = bundle.getInt("smrzCode_");
            if(code_ == 3) {
                realNameEnabled.set(false);
            }
        }catch (Exception e) {
            Logger.log("RealNameRegisterMainLayout","实名认证code获取失败");
        }

        // The flag is read once here, so later changes to realNameEnabled are not passed on to the
        // view.
        registerView = new RealNameRegisterView(activity, realNameEnabled.get());
        registerView.setOperationListener(operationListener);
        registerView.setCloseListener(closeListener);
        // 注册界面，先设置为GONE，之后收到服务器验证后再显示出来
        registerView.setVisibility(View.GONE);
        addView(registerView);
    }

    /**
     * 显示progress
     *
     * @param _dismissable 按返回键时是否可关闭progress，true可关闭，false不可关闭
     * @param dimBackground 是否给背景添加阴影
     */
    public void showProgress(String message, boolean _dismissable, boolean dimBackground) {
        dismissable = _dismissable;
        progressView = new ProgressView(activity);
        // 对界面添加阴影
        if (dimBackground) {
            // An alpha of 80 out of 255 gives a translucent dark-grey veil over the form.
            progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        }
        progressView.setViewTips(message);
        progressView.showProgress();
        addView(progressView);
    }

    /**
     * 处理点击"返回"事件
     * @return true, 事件消费了；false，事件未被消费
     */
    public boolean handleBackPressed() {
        //未启用实名认证，则消费返回事件
        if(!realNameEnabled.get()) {
            // With real-name checking disabled, every back press is swallowed and nothing is
            // closed.
            return true;
        }

        // Progress is checked first. dismissProgress(true) also returns true when the progress is
        // not dismissable, so back presses are absorbed during a request.
        if (dismissProgress(true)) {    // 1. 是否需要关闭ProgressView
            return true;
        } else if (switchOn) {
            return false;
        } else {    // 2. 是否需要关闭当前界面
            finishWithResult();
            return true;
        }
    }

    /**
     * 隐藏progress
     *
     * @param checkDismissable 需要检测 dismissable
     * @return true, 成功隐藏progress；false，progress从未被show。即progressView为空。
     */
    public boolean dismissProgress(boolean checkDismissable) {
        // Returns true without hiding anything so that callers treat the event as handled.
        if (checkDismissable && !dismissable) {
            return true;
        }
        if (progressView != null) {
            progressView.hide();
            removeView(progressView);
            progressView = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求服务器，验证用户输入的姓名和身份证号
     *
     * @param name 姓名
     * @param id   身份证号
     */
    private void requestRealNameAuth(final String name, final String id) {
        StringBuilder sb = new StringBuilder();
        // The fixed qid is used for the switch check; a submission uses the "qihoo_user_id" extra.
        String uid_ = "1000";
        if (!isInternalInvoke) {
            uid_ = intent.getStringExtra("qihoo_user_id");
        }
        sb.append("qid=" + uid_);
        // This encodes with the platform default charset, so a space becomes "+". For example,
        // name "a b" and id "x" with the flag set give "qid=1000&name=a+b&id=x".
        sb.append("&name=" + URLEncoder.encode(name));
        sb.append("&id=" + URLEncoder.encode(id));
        AntiAddictionHelper.postWithBuilder("https://api.example/internal/authentication_v2.json?", null, sb, new ResultCallback() {
            @Override
            public void onResult(RequestResult result) {
                // Passing false forces removal even though dismissable is false; it is reset to
                // true right after.
                dismissProgress(false);
                dismissable = true;
                String responseText = null;
                if (result != null) {
                    responseText = result.body;
                    Logger.log("654okhttp","OKhttp 实名制数据上报 SUCCESS（母体）【"+result.body+"】");
                }
                handleAuthResponse(responseText);
            }
        });
    }

    /**
     * 处理服务器返回结果
     */
    private void handleAuthResponse(String result) {
        JSONObject json =null;
        // A null or empty body finishes the Activity without setting a result. A JSON parse error
        // is only logged, and the screen stays as it is.
        if(!TextUtils.isEmpty(result)) {
            try {
                json = new JSONObject(result);
                handleResultJson(json);
            } catch (JSONException e) {
                Logger.error("RealNameRegisterMainLayout", "post real name reg error!", e);
            }
        }else {
            activity.finish();
        }
    }

    /**
     * 解析json
     */
    private void handleResultJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            JSONObject retObject = jsonObject.optJSONObject("ret");
            // "ret", "switch" and "msg" must all exist: a missing one throws, the exception is
            // logged at the end, and no later step runs.
            String mswitch = retObject.getString("switch");
            switchOn = "1".equals(mswitch);

            DebugLogger.debug("RealNameRegisterMainLayout", "ret data = " + retObject);

            String remindStr = retObject.getString("msg");
            DebugLogger.debug("RealNameRegisterMainLayout", "real name register switcher = " + switchOn + "," +
                    "isCheckRegisternSwitcher = " + isInternalInvoke);
            if (!isInternalInvoke) {
                int code = -1;
                // An empty "code" keeps -1, which is neither success nor anything else special; a
                // non-numeric value throws and is logged below. For example, "999" parses to 999
                // and takes the success path.
                if (!TextUtils.isEmpty(retObject.getString("code"))) {
                    code = Integer.parseInt(retObject.getString("code"));
                }

                int type_ = -1;
                int code_ = -1;

                Bundle bundle = intent.getExtras();
                try {
                    // Missing keys read as 0, so an absent style is reported as event 21. A null
                    // bundle leaves both values at -1, and no style-specific report is sent.
                    type_ = bundle.getInt("smrzCode_style");
                    code_ = bundle.getInt("smrzCode_");
                }catch (Exception e) {
                    Logger.log("RealNameRegisterMainLayout","实名认证codestyle获取失败");
                }

                // On success, the style-specific event is reported first, then event 2 with the
                // account user name, then a toast, and then the Activity closes with a result.
                if (code == 999) {  // 认证成功
                    if(type_ == 0) {
                        LoginReporter.report(activity, 21,""+code_);
                    } else if(type_ == 1) {
                        LoginReporter.report(activity, 31,""+code_);
                    } else if(type_ == 2) {

                        HashMap<String, String> _hashMap = new HashMap();
                        _hashMap.put("smzcode", ""+code_);
                        _hashMap.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
                        StatReporter.onEvent(activity, "360sdk_smzpayplugin_commit_sucess", _hashMap);

                    }

                    LoginReporter.report(activity, 2, AccountInfo.getUserName());

                    ToastUtil.show(activity, "实名认证成功");
                    finishWithResult();
                } else if (switchOn) {  // 认证失败，提示服务器返回的msg
                    // The form stays open so the user can correct the input and resubmit; with the
                    // switch off, any non-success code simply closes the screen.
                    ToastUtil.showWithGravity(activity, remindStr, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                } else {
                    finishWithResult();
                }
            } else {
                // 非内部调用时直接显示实名界面，否则按prompt决定是否显示
                boolean isInternalInvoke_ = intent.getBooleanExtra("is_internal_invoke", false);
                DebugLogger.debug("RealNameRegisterMainLayout", "setResult, isInternalInvoke = " + isInternalInvoke_);
                if (!isInternalInvoke_) {
                    registerView.setVisibility(VISIBLE);
                } else {
                    // "prompt" must exist; only "1" reveals the form, and any other value closes
                    // the screen.
                    String prompt = retObject.getString("prompt");
                    if (prompt != null && prompt.equals("1")) {
                        // 显示实名认证界面
                        registerView.setVisibility(VISIBLE);
                    } else {
                        // 关闭实名认证界面
                        finishWithResult();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure above is only logged, and the Activity stays open with whatever was
            // visible.
            DebugLogger.error("RealNameRegisterMainLayout", e.getMessage(), e);
        }
    }

    /**
     * 关闭回调接口
     */
    public interface CloseListener {
        public void onClose();
    }

    /**
     * 点击“确定”回调接口
     */
    public interface OperationListener {
        /**
         * @param name  姓名
         * @param id    身份证号
         * @param isCheckRegisternSwitcher  是否请求判断需要开启实名认证
         */
        public void onOperation(String name, String id, boolean isCheckRegisternSwitcher);
    }

    /**
     * 关闭实名认证界面
     */
    private void finishWithResult() {
        // The same code, 103, and the original intent are returned for success, a back press and a
        // closed switch alike.
        Intent intent_ = intent;
        activity.setResult(103, intent_);
        activity.finish();
    }
}
