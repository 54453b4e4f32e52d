/*
 * Builds, in code, a fixed-width dialog view where the user types another 11-digit phone number
 * and asks the server to send an SMS code to it. The layout pieces are chained with RelativeLayout
 * BELOW rules: title, tip, input row, send button, then a clickable "second choice" line that
 * opens the login activity. When the send button or the keyboard's done action submits, the number
 * is checked locally, a SmsCodeRequest is sent, and an errno of 0 is passed to the listener as
 * action 8. The smsSent flag and the single reusable error tip are state shared by the submit
 * path, the text watcher and showWithParams. setManualLoginProgress must be called before any
 * submit, because submitPhoneNumber uses loginProgress without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.net.ResponseListener;
import com.qihoo.gamecenter.sdk.login.plugin.net.SmsCodeRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A RelativeLayout that acts as a dialog panel; it has no window of its own, and the host toggles
 * it with show(), hide() and showWithParams().
 */
public class UseOtherPhoneNumRegDialog extends RelativeLayout implements LoginView {

    /**
     * Used as the Context for every child view, as the window whose soft-input mode is changed,
     * and as the host for startActivityForResult.
     */
    private Activity activity;
    private SkinManager skinHelper;

    /**
     * 编辑框外的文字提示
     */
    private TextView tipView;
    /**
     * 页面标题
     */
    private TextView titleView;
    /**
     * 发送验证码的按钮，点击之后进行手机号格式的校验，如果校验通过了，
     * 下发短信，如果短信验证码成功收到，然后使用它进行登录
     */
    private CustButton sendButton;
    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 第二选择的提示文字，点击后打开登录界面
     */
    private TextView secondChoiceView;


    /**
     * True after the server accepted an SMS send for the current text; while set, the next submit
     * skips validation and the network call and just tells the listener to go on. Any edit to the
     * number or a fresh showWithParams clears it.
     */
    private boolean smsSent = false;


    /**
     * 页面主要内容视图
     */
    private RelativeLayout contentLayout;


    /**
     * 登录请求启动参数
     */
    private Intent launchIntent;

    /**
     * 系统登录帐号的账号
     */
    private String accountKey;

    /**
     * 到底层登录界面的客户端回调
     */
    private LoginActionListener listener;

    /**
     * 登录错误提示框
     */
    private View errorTipLayout;

    /**
     * 输入框
     */
    private CustEditText phoneEdit;

    /**
     * 登录过程中的进度提示框
     */
    private ManualLoginProgress loginProgress;

    /**
     * Must be called before submitPhoneNumber runs; hide() skips a null progress, but the submit
     * path does not.
     */
    public void setManualLoginProgress(ManualLoginProgress loginProgress) {
        this.loginProgress = loginProgress;
    }

    /**
     * clickListener is a field initializer, so Java assigns it after super() returns and before
     * init() runs, which lets the buttons built in init() get a non-null listener.
     */
    public UseOtherPhoneNumRegDialog(Activity activity, String accountKey, Intent it, LoginActionListener l) {
        super(activity);
        this.activity = activity;
        this.accountKey = accountKey;
        this.launchIntent = it;
        this.listener = l;
        this.skinHelper = SkinManager.getInstance(this.activity);
        init();
    }

    private void init() {
        // Width is fixed at 320dp converted to pixels with dip2px; height wraps the content.
        this.setBackgroundDrawable(skinHelper.getDrawable(-1073741784));
        this.setLayoutParams(new LayoutParams(ActivityLauncher.dip2px(activity, 320f), LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER);
        addContentViews(this.activity);
    }

    /**
     * 核心方法，主要对显示内容进行组织
     */
    private void addContentViews(Context context) {
        // A 16dp margin on all four sides separates contentLayout from this panel's background;
        // the back button is added to this panel directly, so it sits outside those margins.
        int margin = ActivityLauncher.dip2px(context, 16f);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.leftMargin = margin;
        contentLayoutParams.rightMargin = margin;
        contentLayoutParams.topMargin = margin;
        contentLayoutParams.bottomMargin = margin;
        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(contentLayoutParams);
        this.addView(contentLayout);
        // Order matters only for z-order; the vertical placement comes from the BELOW rules, and
        // each rule needs the id set by the view added before it.
        contentLayout.addView(createTitleLayout(context));
        contentLayout.addView(createTipLayout(context));
        contentLayout.addView(createPhoneInputLayout(context));
        contentLayout.addView(createSubmitLayout(context));
        contentLayout.addView(createSecondChoiceLayout(context));
        this.addView(createBackButton(context));
    }

    /**
     * 注册对话框上面的返回按钮
     */
    private View createBackButton(Context context) {
        // The touch area is 20x28dp, and the 4dp padding on each side shrinks the drawn image
        // inside it.
        LayoutParams backParams = new LayoutParams(ActivityLauncher.dip2px(context, 20f), ActivityLauncher.dip2px(context, 28f));
        backParams.addRule(RelativeLayout.ALIGN_LEFT, (-1));
        backParams.leftMargin = ActivityLauncher.dip2px(context, 12f);
        backParams.topMargin = ActivityLauncher.dip2px(context, 14f);
        backButton = new ImageView(context);
        backButton.setLayoutParams(backParams);
        int padding = ActivityLauncher.dip2px(context, 4f);
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(clickListener);
        skinHelper.setStateDrawable(backButton, 1073741882, 1073741883,
                1073741883);
        return backButton;
    }

    /**
     * 创建对话框的标题布局，标题文字是可变的，需要根据传入的dlgtype参数来设置
     */
    private View createTitleLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ActivityLauncher.dip2px(context, 6f);
        lp.bottomMargin = ActivityLauncher.dip2px(context, 15f);
        layout.setLayoutParams(lp);
        // The enum ordinal is used as the view id so later siblings can anchor BELOW it; each
        // anchor id must be a distinct ordinal.
        layout.setId(ViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);
        LinearLayout.LayoutParams titleTextLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextView.setLayoutParams(titleTextLayoutParams);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(0xff333333);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        titleTextView.getPaint().setFakeBoldText(true);
        // This is only the starting text; updateDialogType replaces it on each showWithParams call
        // that is not a back press.
        titleTextView.setText(LoginStrings.get(LoginStrings.StringKey.reg360account_dlg_title));
        this.titleView = titleTextView;
        layout.addView(titleTextView);

        ImageView divider = new ImageView(context);
        LinearLayout.LayoutParams dividerLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dividerLayoutParams.topMargin = ActivityLauncher.dip2px(context, 15f);
        divider.setLayoutParams(dividerLayoutParams);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        skinHelper.setDrawable(divider, 1073741885);
        layout.addView(divider);

        return layout;
    }

    /**
     * 使用其他手机号的内容提示
     */
    private LinearLayout createTipLayout(Context context) {
        LayoutParams tipLL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Placed under the title block, and it gives its own id to the input row that anchors
        // below it.
        tipLL.addRule(RelativeLayout.BELOW, ViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
        LinearLayout tipLinearLayout = new LinearLayout(context);
        tipLinearLayout.setLayoutParams(tipLL);
        tipLinearLayout.setId(ViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        tipLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        tipLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView tipTextView = new TextView(context);
        tipTextView.setGravity(Gravity.CENTER_VERTICAL);
        tipTextView.setText(LoginStrings.get(LoginStrings.StringKey.use_other_phone_tip2));
        tipTextView.setTextColor(0xff000000);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        // Kept so updateDialogType can swap the tip text when the dialog type changes.
        this.tipView = tipTextView;

        tipLinearLayout.addView(tipTextView);

        return tipLinearLayout;
    }

    /**
     * 创建输入手机号码的布局
     */
    private LinearLayout createPhoneInputLayout(final Context context) {
        // The row is 47dp high and sits 14dp below the tip; showErrorTip later uses this row's id
        // as an anchor.
        LayoutParams rl = new LayoutParams(LayoutParams.FILL_PARENT, ActivityLauncher.dip2px(context, 47f));
        rl.addRule(RelativeLayout.BELOW, ViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        rl.topMargin = ActivityLauncher.dip2px(context, 14f);
        LinearLayout userNameLL = new LinearLayout(context);
        userNameLL.setLayoutParams(rl);
        userNameLL.setId(ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());

        // Width 0 with weight 1 lets the edit box take all width left over after the label and the
        // 34dp clear icon.
        LinearLayout.LayoutParams etLLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        etLLp.weight = 1.0f;
        LinearLayout.LayoutParams tvLLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        userNameLL.setOrientation(LinearLayout.HORIZONTAL);
        userNameLL.setBackgroundDrawable(EditBoxBackground.create(this.activity));
        userNameLL.setPadding(ActivityLauncher.dip2px(context, 5f), 0, 0, 0);
        userNameLL.setGravity(Gravity.CENTER_VERTICAL);

        TextView userTextView = new TextView(context);
        userTextView.setTextColor(0xff000000);
        userTextView.setText(LoginStrings.get(LoginStrings.StringKey.use_other_phone_edit_txt));
        userTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        userNameLL.addView(userTextView, tvLLp);

        phoneEdit = new CustEditText(context);
        phoneEdit.setTextColor(0xff000000);
        phoneEdit.setSingleLine(true);
        phoneEdit.setHintTextColor(0xffcccccc);
        phoneEdit.setHint(LoginStrings.get(LoginStrings.StringKey.use_other_phone_edit_hint));
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        phoneEdit.setBackgroundColor(Color.TRANSPARENT);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setPadding(ActivityLauncher.dip2px(activity, 4f), 0, 0, 0);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        //设置输入限长
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        phoneEdit.setFilters(filters);
        //去除编辑框的长按列表选择
        phoneEdit.disableLongPressMenu();
        //去掉编辑框的长按事件
        phoneEdit.disableLongClick();
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action counts only on key up, or when the IME sends no KeyEvent (null), so a
                // hardware Enter's down and up do not submit twice. The method returns true for
                // both action ids even when the text is empty, so the action is always consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (null == event || event.getAction() == KeyEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                            submitPhoneNumber();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        //自定义EditText,去除边框
        phoneEdit.removeBorder();
        //自定义EditText,去除输入光标
        phoneEdit.hideCursor();
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The window is told to want the keyboard, then the keyboard is asked for
                    // directly. The listener only fires when focus changes, so the requestFocus in
                    // showWithParams shows the keyboard only if the field did not already have
                    // focus.
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        userNameLL.addView(phoneEdit, etLLp);

        int padding = ActivityLauncher.dip2px(context, 8f);

        final ImageView cancelImageView = new ImageView(context);
        skinHelper.setDrawable(cancelImageView, 1073741841);
        //默认隐藏，当有用户输入的时候，显示出来
        cancelImageView.setVisibility(GONE);
        cancelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this icon and clears smsSent.
                // The error tip is hidden here directly because afterTextChanged only hides it
                // when the text is non-empty.
                phoneEdit.setText("");
                hideErrorTip();
            }
        });
        LinearLayout.LayoutParams rrlp = new LinearLayout.LayoutParams(ActivityLauncher.dip2px(context, 34f), ActivityLauncher.dip2px(context, 34f));
        userNameLL.addView(cancelImageView, rrlp);
        cancelImageView.setPadding(padding, padding, padding, padding);
        //自定义EdiTex输入框的左边文字右边图片
        phoneEdit.setupSideViews();
        //去掉输入格式的限制
        phoneEdit.clearInputLimit();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. For example, after typing "1" it
                // appears, and after deleting back to "" it goes again.
                if (!TextUtils.isEmpty(s)) {
                    cancelImageView.setVisibility(VISIBLE);
                } else {
                    cancelImageView.setVisibility(GONE);
                }
                // Any edit, including the setText calls in showWithParams and the clear icon,
                // means the earlier send no longer matches the number, so the next submit makes a
                // new request.
                smsSent = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides a shown error, but clearing the field to empty leaves it in place.
                if (!TextUtils.isEmpty(s)) {
                    hideErrorTip();
                }
            }
        });
        return userNameLL;
    }

    /**
     * 创建发送验证码布局
     */
    private LinearLayout createSubmitLayout(Context context) {
        LayoutParams tipLL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Placed under the input row, and it gives its own id to the second-choice line that
        // anchors below it.
        tipLL.addRule(RelativeLayout.BELOW, ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
        tipLL.topMargin = ActivityLauncher.dip2px(context, 16f);
        LinearLayout btnsContainerLL = new LinearLayout(context);
        btnsContainerLL.setLayoutParams(tipLL);
        btnsContainerLL.setOrientation(LinearLayout.HORIZONTAL);
        btnsContainerLL.setGravity(Gravity.CENTER);
        btnsContainerLL.setId(ViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());

        sendButton = new CustButton(context);
        // Full width and 47dp high, the same height as the input row above it.
        sendButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityLauncher.dip2px(activity, 47f)));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(0xffffffff);
        sendButton.setText(LoginStrings.get(LoginStrings.StringKey.use_ohter_phone_btn));
        sendButton.setupAppearance();
        sendButton.setupBehavior();
        sendButton.setOnClickListener(clickListener);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.large);
        skinHelper.setStateDrawable(sendButton,
                -1073741778, -1073741777, -1073741777);
        btnsContainerLL.addView(sendButton);

        return btnsContainerLL;
    }

    /**
     * 创建第二选择
     */
    private LinearLayout createSecondChoiceLayout(Context context) {
        LayoutParams tipLL = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipLL.addRule(RelativeLayout.BELOW, ViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());
        tipLL.topMargin = ActivityLauncher.dip2px(context, 16f); //提示文字距离上面的间距
        LinearLayout secondChoiceSubContainer = new LinearLayout(context);
        secondChoiceSubContainer.setLayoutParams(tipLL);
        secondChoiceSubContainer.setId(ViewId.USE_OTHER_PHONE_SECOND_CHOICE_ID.ordinal());
        secondChoiceSubContainer.setGravity(Gravity.CENTER_VERTICAL);
        secondChoiceView = new TextView(context);
        secondChoiceView.setTextColor(0xff000000);
        secondChoiceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.normal);
        SpannableString ss =
                new SpannableString(LoginStrings.get(LoginStrings.StringKey.use_other_phone_second_choice));
        // The span's onClick is what opens the login screen; no OnClickListener is set on
        // secondChoiceView itself.
        ActivityLauncher.setClickableSpan(secondChoiceView, ss, new ColorLinkSpan(0xff000000, 1, 0), 5, 10, 4, 10);
        secondChoiceSubContainer.addView(secondChoiceView);
        secondChoiceSubContainer.setPadding(0, 0, 0, ActivityLauncher.dip2px(context, 10f));
        return secondChoiceSubContainer;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Views are told apart by identity, since the send and back buttons share this
            // listener.
            if (sendButton == v) {
                submitPhoneNumber();
                Logger.log("jw", "sms login click...");
                // The stat event fires on every click, even when submitPhoneNumber returns early
                // on a failed check.
                StatReporter.onEvent(activity, "360sdk_login_account_login_downsmsview_click");
            } else if (backButton == v) {
                if (null != listener) {
                    listener.onAction(2, null);
                }
            }
        }
    };


    /**
     * Only one tip exists at a time: if one is shown, only its text is changed. Otherwise a new
     * container is built and kept in errorTipLayout until hideErrorTip removes it.
     */
    private void showErrorTip(String msg) {
        if (errorTipLayout != null) {
            ((TextView) errorTipLayout.findViewById(10001)).setText(msg);
            return;
        }
        final RelativeLayout tipContainer = new RelativeLayout(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
        // ABOVE puts the tip's bottom at the input row's top; the -14dp bottom margin pulls it
        // down so it overlaps the top 14dp of the input row.
        lp.bottomMargin = ActivityLauncher.dip2px(activity, -14f);
        contentLayout.addView(tipContainer, lp);

        final TextView errorText = new TextView(activity);
        errorText.setId(10001);
        errorText.setText(msg);
        errorText.setTextColor(Color.parseColor("#e46052"));
        skinHelper.setDrawable(errorText, -1073741760);
        errorText.setPadding(4, 0, 4, 0);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.small);
        tipContainer.addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The text takes layout space right away but is only drawn after the posted Runnable runs
        // on a later pass of the UI message queue.
        errorText.setVisibility(INVISIBLE);
        errorText.post(new Runnable() {
            @Override
            public void run() {
                errorText.setVisibility(VISIBLE);
            }
        });

        errorTipLayout = tipContainer;
    }

    /**
     * Nulling the field matters: the next showErrorTip then builds and adds a new container
     * instead of updating one that is detached.
     */
    private void hideErrorTip() {
        if (errorTipLayout != null) {
            contentLayout.removeView(errorTipLayout);
            errorTipLayout = null;
        }
    }


    /**
     * Any "from_back_press" key, whatever its value, keeps the current title, text and smsSent as
     * they are. For a null map or any other map, the title and tip are reset, the field is filled
     * from a non-empty "phone_number" or else cleared, and smsSent is cleared.
     */
    public void showWithParams(Map param) {
        this.setVisibility(View.VISIBLE);
        if (null == param || !param.containsKey("from_back_press")) {
            updateDialogType(param);

            boolean needClean = true;
            if (null != param && param.containsKey("phone_number")) {
                String tmpPhoneNumber = (String) param.get("phone_number");
                if (!TextUtils.isEmpty(tmpPhoneNumber)) {
                    phoneEdit.setText(tmpPhoneNumber);
                    needClean = false;
                }
            }

            if (needClean) {
                phoneEdit.setText("");
            }
            smsSent = false;
        }

        // This runs on every path; focus then brings up the keyboard through the focus listener
        // set on phoneEdit.
        phoneEdit.requestFocus();
        StatReporter.onEvent(activity, "360sdk_login_reg_ui_show");

    }

    private void updateDialogType(Map param) {
        // A null map or a missing or non-String-equal "dlgtype" falls to the default branch. For
        // example, {"dlgtype": "nosim"} picks the no-SIM title, and {} picks the register title
        // with tip2.
        String dialogType = null == param ? null : (String) param.get("dlgtype");
        if ("nosim".equals(dialogType)) {
            titleView.setText(LoginStrings.get(LoginStrings.StringKey.nosimcard_dlg_title));
            // The "nosim" and "nophonenum" cases differ only in title; they share the same tip
            // text.
            tipView.setText(LoginStrings.get(LoginStrings.StringKey.use_other_phone_tip));
        } else if ("nophonenum".equals(dialogType)) {
            titleView.setText(LoginStrings.get(LoginStrings.StringKey.phonenumgetfailed_dlg_title));
            tipView.setText(LoginStrings.get(LoginStrings.StringKey.use_other_phone_tip));
        } else {
            titleView.setText(LoginStrings.get(LoginStrings.StringKey.reg360account_dlg_title));
            tipView.setText(LoginStrings.get(LoginStrings.StringKey.use_other_phone_tip2));
        }
    }

    /**
     * Hides the view along with the progress indicator and any error tip. The entered number and
     * smsSent are left untouched, so show() shows the same state again.
     */
    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the panel takes no layout space while hidden.
        this.setVisibility(View.GONE);
        if (loginProgress != null) {
            loginProgress.hide();
        }
        hideErrorTip();
    }

    @Override
    public void show() {
        // Only visibility changes here; the title, text and smsSent stay as hide() left them.
        this.setVisibility(View.VISIBLE);
    }


    /**
     * 打开登录界面
     */
    public void openLoginActivity() {
        // The listener is told before the activity starts, so it can prepare for leaving this
        // view; a null listener would throw here, since it is not checked.
        listener.onOpenLogin();
        Intent it = new Intent(activity, activity.getClass());
        // All of the original launch extras are copied, then the three keys below are overwritten,
        // so the new instance runs with the caller's parameters plus these values.
        it.putExtras(launchIntent.getExtras());
        it.putExtra("function_code", 259);
        it.putExtra("callback_id", 0L);
        it.putExtra("is_in_sdk_call", true);
        //跳转登录界面，登录完成之后在onActivity回调中做后续处理
        activity.startActivityForResult(it, 102);
    }

    /**
     * 提交手机号，获取验证码
     */
    private void submitPhoneNumber() {
        // A repeat submit for a number that was already accepted does no network check, no
        // validation and no request; it passes the current text to action 8 with "go_on" set to
        // "true".
        if (smsSent) {
            Map param = new HashMap();
            param.put("phone_number", phoneEdit.getText().toString());
            param.put("go_on", "true");
            listener.onAction(8, param);
            return;
        }

        // checkNetwork handles the no-network case using the given message text; this method just
        // stops when it returns false.
        if (!ActivityLauncher.checkNetwork(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), accountKey)) {
            return;
        }

        String phoneNumber = phoneEdit.getText().toString();

        // validatePhoneNumber shows its own error tip on failure, so nothing more is needed here.
        if (!validatePhoneNumber(phoneNumber)) {
            return;
        }

        // The keyboard is hidden before the progress is shown, so the progress is not covered by
        // it.
        ActivityLauncher.hideSoftInput(activity);

        loginProgress.showProgressWithTips("正在验证...");

        Logger.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码start");
        SmsCodeRequest request = new SmsCodeRequest(activity, accountKey);
        // The callback reads loginProgress, phoneEdit and listener when the response arrives, not
        // when the request was sent.
        request.send(0, phoneNumber, SmsCodeRequest.SendMode.AlwaysSend, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码 end");
                // The progress is hidden first, so it goes away whether the response is a success,
                // a server error or unparsable.
                loginProgress.hide();

                try {
                    JSONObject json = new JSONObject(response);
                    // Only errno 0 counts as success. For example, a body of {"errno":0} calls
                    // onAction(8) with the number as read at response time, then sets smsSent; a
                    // non-zero errno shows the server's errmsg in the tip.
                    if (0 == json.getInt("errno")) {
                        Logger.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码-成功接收短信，开始登录");
                        Map param = new HashMap();
                        param.put("phone_number", phoneEdit.getText().toString());
                        listener.onAction(8, param);
                        // This is set after onAction returns, so if the listener throws, smsSent
                        // stays false and the catch below shows the toast.
                        smsSent = true;
                    } else {
                        Logger.debug("UseOtherPhoneNumRegDialog", "使用其他手机号码-注册失败");
                        String errmsg = json.getString("errmsg");
                        showErrorTip(errmsg);
                        LoginReporter.report(response, "down_line_sms", activity);
                    }
                } catch (Exception e) {
                    Logger.error("UseOtherPhoneNumRegDialog", "sms code fetched error!", e);
                    ToastUtil.show(activity, LoginStrings.get(LoginStrings.StringKey.io_exception), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            }
        });
    }

    /**
     * 检查输入的手机号格式是否正确
     *
     * @return true表示正确的手机号格式
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        // Checks run in order and stop at the first failure, showing one tip. For example, ""
        // fails as empty, "1380013800" (10 digits) fails the length check, and a string of 11
        // digits can still be rejected by isPhoneNumber.
        if (TextUtils.isEmpty(phoneNumber)) {
            showErrorTip("手机号不能为空");
            return false;
        }

        if (phoneNumber.length() != 11) {
            showErrorTip("手机号长度不合法");
            return false;
        }

        boolean validPhone = ActivityLauncher.isPhoneNumber(phoneNumber);
        if (!validPhone) {
            showErrorTip(LoginStrings.get(LoginStrings.StringKey.serverret_phonenum_invilad));
            return false;
        }
        return true;
    }

    /**
     * The click and drawing hooks for the clickable part of the second-choice text. The text uses
     * the given color with no underline or highlight, so the link looks the same as the text
     * around it.
     */
    private class ColorLinkSpan extends LinkSpan {
        private int color = 0xff000000;

        public ColorLinkSpan(int color, int start, int end) {
            super(start, end);
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            // The login screen opens only when the clicked view is secondChoiceView.
            if (secondChoiceView == v) {
                openLoginActivity();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
            ds.bgColor = Color.TRANSPARENT;
        }
    }
}
