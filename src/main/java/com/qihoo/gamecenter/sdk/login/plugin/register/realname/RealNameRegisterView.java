/*
 * Builds a scrollable real-name form with a heading, an explanatory line, a name field, an
 * ID-number field and a submit button, and checks the input both while it is typed and on submit.
 * Each field's text watcher posts a delayed message to the shared handler when the text is
 * invalid. The handler then calls showTip, which lays a tip over the form just above that row, and
 * the watchers' valid branches cancel the message and remove the tip. At most one tip exists at a
 * time, held in tipFrame. Input that passes every check goes out through the operation listener,
 * and the close control in logo mode calls the close listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IdNumberValidator;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.EditBoxBackground;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * 实名注册
 */
public class RealNameRegisterView extends FrameLayout {

    private CustEditText nameEdit;
    private CustEditText idNumberEdit;
    /**
     * These rows hold a label, a field and a clear button each; showTip reads their top edge to
     * place a tip above them.
     */
    private View nameRow;
    private View idNumberRow;

    /**
     * This is the overlay of the tip now shown, or null. showTip dismisses any existing tip before
     * storing a new one, so no more than one overlay is attached to contentFrame.
     */
    private View tipFrame;
    /**
     * The constructor casts its context to get this, so the view must be built with an Activity.
     * It supplies the window, the system services and the context of every child view.
     */
    private Activity activity;
    private RealNameRegisterMainLayout.OperationListener operationListener;
    private RealNameRegisterMainLayout.CloseListener closeListener;

    /**
     * contentFrame holds contentLayout, which holds the form rows. showTip adds its overlays to
     * contentFrame after contentLayout, so they draw on top of the form.
     */
    private FrameLayout contentFrame;
    private LinearLayout contentLayout;
    private SkinManager resourceHelper;

    /**
     * buildLayout reads this flag: true builds the heading with a close control, false builds the
     * heading alone. The constructor overwrites the default before building.
     */
    private boolean logoMode = true;

    /**
     * Order matters here: the skin manager must exist before buildLayout applies skins. Field
     * initialisers run right after super, so the handler already exists when buildLayout attaches
     * the watchers that post to it.
     */
    public RealNameRegisterView(Context context, boolean logoMode) {
        super(context);
        activity = (Activity) context;
        this.logoMode = logoMode;
        initResourceHelper();
        buildLayout();
    }

    /**
     * This constructor only calls the superclass. It sets up no activity, skin manager, handler
     * target or form rows.
     */
    public RealNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Storing a listener calls it once right away with the two hint strings and true, before any
     * input. submit later calls it with the typed name, the ID number and false.
     */
    public void setOperationListener(RealNameRegisterMainLayout.OperationListener listener) {
        this.operationListener = listener;
        if (this.operationListener != null) {
            this.operationListener.onOperation(LoginStrings.getString(StringKey.real_name_reg_name_hint), LoginStrings.getString(StringKey.real_name_reg_id_number_hint), true);
        }
    }

    /**
     * Only the close control that createLogoLayout adds calls this listener, so it matters only in
     * logo mode.
     */
    public void setCloseListener(RealNameRegisterMainLayout.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private void initResourceHelper() {
        resourceHelper = SkinManager.getInstance(activity);
    }

    /**
     * Turns the watchers' delayed messages into tips: what 104 shows the name tip above the name
     * row, and 105 shows the ID-number tip above the ID row. The view is held through a weak
     * reference, so a pending message does not keep it reachable. A message that arrives after the
     * view is collected is dropped.
     */
    private static class ViewHandler extends Handler {
        private WeakReference viewRef;

        public ViewHandler(RealNameRegisterView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            RealNameRegisterView view = (RealNameRegisterView) viewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == 104) {
                view.showTip(LoginStrings.getString(StringKey.real_name_reg_name_input_right_name), view.getNameRow());
            } else if (msg.what == 105) {
                view.showTip(LoginStrings.getString(StringKey.real_name_reg_id_number_input_right_number), view.getIdNumberRow());
            }
        }
    }

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * builds the view, so delayed tips run on that thread.
     */
    private Handler handler = new ViewHandler(this);

    private void buildLayout() {
        // The root is skinned first. The ScrollView, contentFrame and contentLayout are then
        // nested so the whole form can scroll when the screen is short.
        resourceHelper.applySkin(this, 201326657);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView);


        contentFrame = new FrameLayout(activity);
        scrollView.addView(contentFrame);

        // The row parameters are shared. emptyParams gives the spacer 5dp above and below.
        // rowParams gives each input row a fixed 40dp height with 5dp margins. tipParams gives the
        // explanatory line a 5dp top gap, and only in logo mode.
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyParams.setMargins(0, DisplayUtil.dipToPx(activity, 5), 0, DisplayUtil.dipToPx(activity, 5));
        LinearLayout.LayoutParams rowParams;
        LinearLayout.LayoutParams buttonParams;
        LinearLayout.LayoutParams tipParams;

        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 40f));
        rowParams.setMargins(0, DisplayUtil.dipToPx(activity, 5), 0, DisplayUtil.dipToPx(activity, 5));

        tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = DisplayUtil.dipToPx(activity, 5);


        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The padding is 20dp on each side and 26dp at the bottom. There is no top padding, so the
        // heading sits against the top edge.
        contentLayout.setPadding(DisplayUtil.dipToPx(activity, 20f), DisplayUtil.dipToPx(activity, 0), DisplayUtil.dipToPx(activity, 20), DisplayUtil.dipToPx(activity, 26f));
        contentFrame.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // Both branches place the heading first and the explanatory line second, so the input rows
        // always follow them in contentLayout.
        if (logoMode) {

            RelativeLayout v = createLogoLayout();
            contentLayout.addView(v);

            contentLayout.addView(createTipView(), tipParams);


        } else {

            LinearLayout tip = createTipLayout();
            contentLayout.addView(tip);
            contentLayout.addView(createTipView());

        }


        {
            LinearLayout nameLayout = new LinearLayout(activity); //姓名
            // The field takes weight 1 with zero width, so it fills whatever the label and the
            // clear button leave in the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            nameRow = nameLayout;

            nameLayout.setOrientation(LinearLayout.HORIZONTAL);

            nameLayout.setBackgroundDrawable(EditBoxBackground.create(activity));

            nameLayout.setPadding(DisplayUtil.dipToPx(activity, 5f), DisplayUtil.dipToPx(activity, 4f), DisplayUtil.dipToPx(activity, 8f), DisplayUtil.dipToPx(activity, 2f));
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(nameLayout, rowParams);

            TextView nameTipTextView = new TextView(activity);
            nameTipTextView.setTextColor(Color.BLACK);
            nameTipTextView.setText(LoginStrings.getString(StringKey.real_name_reg_name_tip));
            nameTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
            nameLayout.addView(nameTipTextView, layoutParams2);

            nameEdit = new CustEditText(activity);
            nameEdit.setTextColor(Color.BLACK);
            nameEdit.setSingleLine(true);
            nameEdit.setHintTextColor(Color.LTGRAY);
            nameEdit.setHint(LoginStrings.getString(StringKey.real_name_reg_name_hint));
            nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
            nameEdit.setBackgroundColor(Color.TRANSPARENT);
            nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            nameEdit.setPadding(DisplayUtil.dipToPx(activity, 10f), 0, 0, 0);
            nameEdit.initFocusStyle();
            nameEdit.initInputStyle();
            // Only the name field forces the soft keyboard. On gaining focus it sets the window's
            // soft input mode to visible and asks the input method manager to show the keyboard,
            // and skips that request if the service is missing.
            nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });

            nameLayout.addView(nameEdit, layoutParams);

            // The clear button stays hidden while the field is empty. Clicking it empties the
            // field, which runs the watcher below and hides the button again.
            final ImageView clearButton = new ImageView(activity);
            resourceHelper.applySkin(clearButton, 1073741841);

            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameEdit.setText("");
                }
            });

            nameLayout.addView(clearButton, new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 20), DisplayUtil.dipToPx(activity, 20)));


            // This caps typing at 4 chars, the same upper bound isNameInvalid checks. A name can
            // therefore only fail by being too short or by containing a char outside the accepted
            // range.
            InputFilter inputFilter = new InputFilter.LengthFilter(4);
            nameEdit.setFilters(new InputFilter[]{inputFilter});

            nameEdit.initStyle();
            nameEdit.initCursor();

            // This watcher debounces the name tip. Every edit cancels any pending name message,
            // and invalid non-empty text schedules a new one 500 ms later, so the tip shows only
            // after typing pauses. For example, typing one Chinese char schedules the tip, and a
            // second one within 500 ms cancels it in afterTextChanged.
            nameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    DebugLogger.debug("RealNameRegisterView", "onTextChanged,current string is " + s);
                    handler.removeMessages(104);

                    // Emptying the field removes whatever tip is shown, even an ID-number tip, and
                    // schedules nothing.
                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                        dismissTip();//清空掉上面所有的tip
                    } else {
                        clearButton.setVisibility(View.VISIBLE);


                        if (isNameInvalid(String.valueOf(s))) {
                            Message message = handler.obtainMessage(104);
                            handler.sendMessageDelayed(message, 500);
                        }

                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {


                    // This runs after onTextChanged for the same edit. Once the text is valid, it
                    // cancels the pending name message and removes the shown tip.
                    if (!isNameInvalid(String.valueOf(s))) {
                        handler.removeMessages(104);
                        dismissTip();
                    }

                }
            });


        }

        {

            // This row mirrors the name row, but its field gets no focus listener, so focusing it
            // does not force the keyboard.
            LinearLayout idNumberLayout = new LinearLayout(activity);//身份证


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            idNumberRow = idNumberLayout;

            idNumberLayout.setOrientation(LinearLayout.HORIZONTAL);

            idNumberLayout.setBackgroundDrawable(EditBoxBackground.create(activity));

            idNumberLayout.setPadding(DisplayUtil.dipToPx(activity, 5f), DisplayUtil.dipToPx(activity, 4f), DisplayUtil.dipToPx(activity, 8f), DisplayUtil.dipToPx(activity, 2f));
            idNumberLayout.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(idNumberLayout, rowParams);


            TextView idNumberTipTextView = new TextView(activity);
            idNumberTipTextView.setTextColor(Color.BLACK);
            idNumberTipTextView.setText(LoginStrings.getString(StringKey.real_name_reg_id_number_tip));
            idNumberTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
            idNumberLayout.addView(idNumberTipTextView, layoutParams2);


            idNumberEdit = new CustEditText(activity);
            idNumberEdit.setTextColor(Color.BLACK);
            idNumberEdit.setSingleLine(true);
            idNumberEdit.setHintTextColor(Color.LTGRAY);
            idNumberEdit.setHint(LoginStrings.getString(StringKey.real_name_reg_id_number_hint));
            idNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
            idNumberEdit.setBackgroundColor(Color.TRANSPARENT);
            idNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            idNumberEdit.setPadding(DisplayUtil.dipToPx(activity, 10f), 0, 0, 0);
            idNumberLayout.addView(idNumberEdit, layoutParams);

            final ImageView clearButton = new ImageView(activity);
            resourceHelper.applySkin(clearButton, 1073741841);
            // Unlike the name row's clear button, this one is given a white background after
            // skinning.
            clearButton.setBackgroundColor(Color.WHITE);
            clearButton.setVisibility(View.GONE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    idNumberEdit.setText("");
                }
            });

            idNumberLayout.addView(clearButton, new LinearLayout.LayoutParams(DisplayUtil.dipToPx(activity, 20), DisplayUtil.dipToPx(activity, 20)));

            // The filter only caps input at 18 chars; whether a number is valid is left to
            // IdNumberValidator.
            InputFilter inputFilter = new InputFilter.LengthFilter(18);
            idNumberEdit.setFilters(new InputFilter[]{inputFilter});


            idNumberEdit.initStyle();
            idNumberEdit.initCursor();


            // This uses the same 500 ms debounce as the name field, with message 105. Here an
            // empty field counts as invalid, so clearing the ID number schedules its tip instead
            // of removing tips.
            idNumberEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    DebugLogger.debug("RealNameRegisterView", "onTextChanged,current id number is " + s);
                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }


                    handler.removeMessages(105);
                    if (isIdNumberInvalid(String.valueOf(s))) {
                        Message message = handler.obtainMessage(105);
                        handler.sendMessageDelayed(message, 500);
                    }


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the number is valid, the pending message is cancelled and the shown tip
                    // is removed, even if it is the name tip.
                    if (!isIdNumberInvalid(String.valueOf(s))) {
                        handler.removeMessages(105);
                        dismissTip();
                    }

                }
            });


        }


        // This empty row only adds its 5dp margins as a gap above the button.
        LinearLayout emptyLayout = new LinearLayout(activity);//空出距离身份证输入框和按钮的距离
        emptyLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(emptyLayout, emptyParams);


        {

            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(activity, 40f));
            buttonParams.setMargins(0, DisplayUtil.dipToPx(activity, 5), 0, DisplayUtil.dipToPx(activity, 5));
            buttonParams.gravity = Gravity.CENTER;

            CustButton submitButton = new CustButton(activity);

            submitButton.setText(LoginStrings.getString(StringKey.real_name_reg_btn));
            submitButton.initStyle();
            submitButton.initPressEffect();
            // Connectivity is checked before any validation. Without a network, only a toast is
            // shown and neither field is checked.
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityLauncher.isNetworkAvailable(activity)) {
                        submit();
                    } else {
                        ToastUtil.show(activity, LoginStrings.getString(StringKey.network_not_connected));
                    }
                }
            });
            submitButton.setTextColor(Color.WHITE);
            submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
            resourceHelper.applyStateSkin(submitButton, 201326665, 201326666, 201326666);

            contentLayout.addView(submitButton, buttonParams);

        }

        // This runs last, after both fields and their listeners exist. It is also public so
        // callers can move focus back to the name field.
        requestNameFocus();
    }


    /**
     * Builds the heading row: an 18dp icon that is then hidden, followed by a 17sp heading whose
     * text depends on DisplayUtil.isDudai. The row is used on its own when logoMode is false and
     * inside createLogoLayout when it is true.
     */
    private LinearLayout createTipLayout() {

        LinearLayout logoTipLinearLayout = new LinearLayout(activity);
        logoTipLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams logoTipLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        logoTipLayoutParams.topMargin = DisplayUtil.dipToPx(activity, 14);
        logoTipLayoutParams.bottomMargin = DisplayUtil.dipToPx(activity, 4);

        logoTipLinearLayout.setLayoutParams(logoTipLayoutParams);

        ImageView logoIconView = new ImageView(activity);
        int size = DisplayUtil.dipToPx(activity, 18f);
        FrameLayout.LayoutParams lpLogo = new FrameLayout.LayoutParams(size, size);

        logoIconView.setLayoutParams(lpLogo);
        logoIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoIconView.setBackgroundDrawable(resourceHelper.getDrawable(1073741878));
        logoTipLinearLayout.addView(logoIconView);

        // GONE rather than INVISIBLE, so the icon takes no space and the heading text stays
        // centred.
        logoIconView.setVisibility(View.GONE);

        TextView logoTipTextView = new TextView(activity);
        logoTipTextView.setGravity(Gravity.CENTER);
        logoTipTextView.setTextColor(0xff333333);
        logoTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        if (DisplayUtil.isDudai(activity)) {
            logoTipTextView.setText(LoginStrings.getString(StringKey.real_name_reg_logo_tip_dudai));
        } else {
            logoTipTextView.setText(LoginStrings.getString(StringKey.real_name_reg_logo_tip_nodudai));
        }
        logoTipLinearLayout.addView(logoTipTextView);
        return logoTipLinearLayout;
    }

    /**
     * Centres the heading with 14dp above and below inside a RelativeLayout and adds a close
     * control aligned to the right edge, 15dp wide and 44dp tall. The click listener sits on the
     * wrapping LinearLayout, not on the image, and does nothing when no close listener is set.
     */
    private RelativeLayout createLogoLayout() {

        RelativeLayout realNameRelativeLayout = new RelativeLayout(activity);//有logo的把logo顶部有关闭按钮放一起
        realNameRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout logoTipLinearLayout = createTipLayout();

        RelativeLayout.LayoutParams logoTipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        logoTipLayoutParams.topMargin = DisplayUtil.dipToPx(activity, 14);
        logoTipLayoutParams.bottomMargin = DisplayUtil.dipToPx(activity, 14);

        realNameRelativeLayout.addView(logoTipLinearLayout, logoTipLayoutParams);

        ImageView closeButton = new ImageView(activity);
        int padding = DisplayUtil.dipToPx(activity, 15);
        int height = DisplayUtil.dipToPx(activity, 44);
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        resourceHelper.applySkin(closeButton, 67108935);
        RelativeLayout.LayoutParams lpTitleClose = new RelativeLayout.LayoutParams(padding, height);
        lpTitleClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(padding, padding, 17));
        ll.addView(closeButton);
        realNameRelativeLayout.addView(ll, lpTitleClose);
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });


        return realNameRelativeLayout;


    }

    /**
     * Builds the fixed explanatory line shown under the heading in both modes. Only logo mode adds
     * it with the 5dp top margin.
     */
    private View createTipView() {


        final TextView tipView = new TextView(activity);

        tipView.setPadding(0, 0, 0, DisplayUtil.dipToPx(activity, 5f));
        tipView.setText(LoginStrings.getString(StringKey.real_name_reg_tip));

        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        tipView.setTextColor(Color.BLACK);

        return tipView;
    }


    /**
     * Checks run in a fixed order and stop at the first problem, so only one tip shows: both
     * fields empty, then the name, then the ID number. For example, the name "ab" fails the name
     * check and the ID number is never looked at.
     */
    private void submit() {

        String idNumber = idNumberEdit.getText().toString();
        String name = nameEdit.getText().toString();

        // When both fields are empty, the name tip appears only if an operation listener is set.
        // The method returns either way without calling the listener.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(idNumber)) {
            if (operationListener != null) {
                nameEdit.requestFocus();
                showTip(LoginStrings.getString(StringKey.real_name_reg_name_input_right_name), nameRow);
            }
            return;
        }


        if (isNameInvalid(name)) {
            nameEdit.requestFocus();
            showTip(LoginStrings.getString(StringKey.real_name_reg_name_input_right_name), nameRow);
            return;
        }

        if (isIdNumberInvalid(idNumber)) {
            idNumberEdit.requestFocus();
            showTip(LoginStrings.getString(StringKey.real_name_reg_id_number_input_right_number), idNumberRow);
            return;
        }

        // This is reached only when both fields pass. The false flag sets this call apart from the
        // one made in setOperationListener, which passes true.
        if (operationListener != null) {
            operationListener.onOperation(name, idNumber, false);
        }
    }

    /**
     * Replaces any shown tip with a new full-size overlay in contentFrame. The tip starts
     * invisible because its height is unknown until layout. The posted runnable then sets the
     * overlay's top padding to the row's top minus that height, so the tip's bottom edge meets the
     * row. For example, a row at top 200 px and a tip 36 px tall give a top padding of 164 px.
     */
    private void showTip(String tipText, View tipRow) {

        if (tipFrame != null) {
            dismissTip();
        }

        final FrameLayout tipFrameLayout = new FrameLayout(activity);
        contentFrame.addView(tipFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The row's top is relative to contentLayout, which sits at the origin of contentFrame
        // with no top padding, so the same value works as an offset inside the overlay. It is read
        // when showTip is called, not when the runnable runs.
        final int top = tipRow.getTop();
        final TextView tipView = new TextView(activity);
        tipView.setText(tipText);
        tipView.setTextColor(Color.parseColor("#e46052"));

        resourceHelper.applySkin(tipView, -1073741760);
        tipView.setPadding(DisplayUtil.dipToPx(activity, 10f), DisplayUtil.dipToPx(activity, 3f), DisplayUtil.dipToPx(activity, 10f), DisplayUtil.dipToPx(activity, 3f));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

        tipFrameLayout.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        tipView.setVisibility(View.INVISIBLE);
        // position the tip right above the row once its height is known
        tipView.post(new Runnable() {
            @Override
            public void run() {

                // The 30dp side padding keeps the tip inset from both edges of the form.
                tipFrameLayout.setPadding(DisplayUtil.dipToPx(activity, 30), top - tipView.getHeight(), DisplayUtil.dipToPx(activity, 30), 0);
                tipView.setVisibility(View.VISIBLE);
            }
        });

        tipFrame = tipFrameLayout;
    }

    /**
     * Removes the current overlay and clears tipFrame. It does nothing when no tip is shown, which
     * lets the watchers call it on every valid edit.
     */
    private void dismissTip() {
        if (tipFrame != null) {
            contentFrame.removeView(tipFrame);
            tipFrame = null;
        }
    }

    public void requestNameFocus() {
        this.nameEdit.requestFocus();
    }

    /**
     * ViewHandler uses these getters to find the row that a delayed tip belongs to.
     */
    public View getIdNumberRow() {
        return idNumberRow;
    }

    public View getNameRow() {
        return nameRow;
    }

    /**
     * A name is valid only when it has 2 to 4 chars and isChineseOnly accepts it. For example, a
     * single char, or "张a" with a Latin letter, is invalid.
     */
    private boolean isNameInvalid(String name) {
        return TextUtils.isEmpty(name) || name.length() > 4 || name.length() < 2 || !isChineseOnly(name);

    }


    /**
     * Empty input is invalid without calling the validator; otherwise the result is the negation
     * of IdNumberValidator.isValidIdNumber.
     */
    private boolean isIdNumberInvalid(String idNumber) {
        return TextUtils.isEmpty(idNumber) || !IdNumberValidator.isValidIdNumber(idNumber);
    }

    /**
     * Returns true only when the string is not blank and every UTF-16 char lies between U+4E00 and
     * U+9FA5. Each char is tested one at a time against a single-char regex, and the method
     * returns false at the first char outside that range. A char beyond the Basic Multilingual
     * Plane is stored as two surrogate chars, neither in range, so it fails.
     */
    public static boolean isChineseOnly(String mobiles) {

        // Null and whitespace-only strings are rejected here. A string with an inner space still
        // reaches the loop and fails there on the space.
        if (null == mobiles || "".equals(mobiles.trim())) {
            return false;

        }

        for (int i = 0; i < mobiles.length(); i++) {

            // substring(i, i + 1) takes a single UTF-16 char so that Pattern.matches can test it
            // against the one-char class.
            String ch = mobiles.substring(i, i + 1);

            Logger.debug("zhangsan-ere", "bb字：" + ch);

            boolean ishanzi = Pattern.matches("[\\u4E00-\\u9FA5]", ch);

            if (!ishanzi) {

                Logger.debug("zhangsan-ere", "非汉字：" + ch);

                // ishanzi is false at this point, so this returns false for the first char outside
                // the range.
                return ishanzi;

            }

        }


        Logger.debug("zhangsan-ere", "汉字：" + mobiles);
        return true;
    }
}
