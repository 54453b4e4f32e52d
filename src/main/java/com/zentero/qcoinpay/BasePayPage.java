package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;
import com.zentero.qcoinpay.callback.PageCallback;
import com.zentero.qcoinpay.common.LocalizedStrings;
import com.zentero.qcoinpay.common.LocalizedStrings.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomDialog;
import com.zentero.qcoinpay.payview.customview.TitleBar;
import com.zentero.qcoinpay.utils.DisplayUtils;

/**
 * A coin-pay page built in code: its title bar over its own layout, with a loading cover, an error
 * dialog and the soft keyboard of its input.
 */
public abstract class BasePayPage {

    protected Activity activity;
    private PageCallback callback;
    private RelativeLayout rootView;
    private ScrollView scrollView;
    private View loadingView;
    /**
     * At most one at a time, because showErrorDialog dismisses the previous one first.
     */
    private Dialog dialog;
    /**
     * True once a show request succeeded, until hideInputPanel. It is not read back from the
     * keyboard itself.
     */
    private boolean inputPanelShown;

    public BasePayPage(Activity activity) {
        this.activity = activity;
    }

    /** A page whose back arrow and exit after an ending error go to the callback. */
    public BasePayPage(Activity activity, PageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Must run before getRootView, the loading methods or scrollToTop are used; until then their
     * views are null.
     */
    protected void initPage() {
        rootView = new RelativeLayout(activity);
        rootView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TitleBar titleBar = initTitleBar();
        // RelativeLayout.BELOW needs a real id, so a bar without one gets a generated id.
        if (titleBar.getId() == View.NO_ID) {
            titleBar.setId(DisplayUtils.generateViewId());
        }
        // The bar is 48 dp tall; the body fills the rest below it.
        rootView.addView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(activity, 48)));
        bodyParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        RelativeLayout body = new RelativeLayout(activity);
        rootView.addView(body, bodyParams);
        // The bar is placed first, so the subclass builds into a body already positioned under it.
        buildLayout(body, DisplayUtils.getConfiguration(activity));

        // The cover is added last, so it draws over the bar and body. Being clickable, it swallows
        // touches while loading.
        RelativeLayout cover = new RelativeLayout(activity);
        // Alpha 0x66 is 102 of 255, about 40% black.
        cover.setBackgroundColor(0x66000000);
        cover.setClickable(true);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cover.addView(new ProgressBar(activity), progressParams);
        // Stays hidden until showLoading.
        cover.setVisibility(View.GONE);
        rootView.addView(cover, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = cover;
    }

    /** A title bar whose back arrow calls {@link #onBack}. */
    protected TitleBar initTitleBar() {
        TitleBar titleBar = new TitleBar(activity, null);
        titleBar.setLeftClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onBack();
            }
        });
        return titleBar;
    }

    /** The title bar's back arrow was pressed. */
    protected void onBack() {
        if (callback != null) {
            callback.goBack();
        }
    }

    /**
     * Fills the body under the title bar, given the configuration at the time the page is built.
     */
    public abstract void buildLayout(RelativeLayout container, Configuration config);

    /** Called when the page's content is thrown away; nothing to do unless a page keeps state. */
    protected void onPageReset() {
    }

    /** Nothing to do unless a page lays itself out by the orientation. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * False until initPage has run.
     */
    public boolean isLoaded() {
        return rootView != null;
    }

    /** The content has arrived: the loading cover goes. */
    public void onLoaded() {
        hideLoading();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /** Shows the message; with type "3" (the session is gone) confirming it leaves the process. */
    public void showErrorDialog(String title, final String type, String message) {
        dismissDialog();
        dialog = new CustomDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(LocalizedStrings.get(StringKey.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // Other types only close the dialog.
                        if ("3".equals(type)) {
                            onExitConfirmed();
                        }
                    }
                }).create();
        // Back and outside touches don't close it; only its button or dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** The user confirmed an error that ends the process. */
    protected void onExitConfirmed() {
        if (callback != null) {
            callback.handleExit();
        }
    }

    public boolean isDialogShowing() {
        // The button closes the dialog without clearing the field, so isShowing decides.
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** The page goes out of sight: its dialog and keyboard close. */
    public void release() {
        dismissDialog();
        hideInputPanel();
    }

    protected void showInputPanel(EditText input) {
        // Focus comes first: the input method shows only for the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput gives false when the request isn't taken. The OR keeps an earlier true
        // until hideInputPanel.
        inputPanelShown = imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT) || inputPanelShown;
    }

    public boolean isInputPanelShown() {
        return inputPanelShown;
    }

    public void hideInputPanel() {
        DisplayUtils.hideKeyboard(activity);
        // Cleared whatever hideKeyboard achieved.
        inputPanelShown = false;
    }

    public void scrollToTop() {
        // Only for pages built with column(); other pages have no scroll view.
        scrollView.scrollTo(0, 0);
    }

    /** A scrolling column in the container for the page's rows. */
    protected LinearLayout column(RelativeLayout container) {
        // Kept for scrollToTop. A second call replaces it with the newer one.
        scrollView = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // 15 dp on every side.
        int padding = DisplayUtils.dpToPx(activity, 15);
        column.setPadding(padding, padding, padding, padding);
        scrollView.addView(column);
        container.addView(scrollView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return column;
    }

    protected TextView label(LinearLayout column, String text) {
        TextView label = new TextView(activity);
        label.setTextColor(Color.parseColor("#333333"));
        label.setText(text);
        column.addView(label);
        return label;
    }

    protected EditText input(LinearLayout column, String hint, int inputType) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setInputType(inputType);
        // Single line, so Enter adds no new lines.
        input.setSingleLine();
        column.addView(input);
        return input;
    }

    /** A password of digits, hidden. */
    protected EditText pwdInput(LinearLayout column, String hint) {
        // Digits only, entered on the numeric keypad.
        return input(column, hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    protected Button button(LinearLayout column, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        column.addView(button);
        return button;
    }
}
