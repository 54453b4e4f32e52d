/*
 * Builds a skinned confirmation dialog from code rather than XML. The constructor calls initViews,
 * which creates a vertical root with a stretching message area above a row of two buttons. Callers
 * then fill the message area with addMessageView and configure the buttons with the two setters.
 * These calls work before show because the views already exist. onCreate only applies a minimum
 * size and installs the prebuilt root as the content view. Each button's listener dismisses the
 * dialog if it is showing and then passes the clicked button to the caller's ClickCallback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.skin.SkinManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

public class CustomDialog extends AlertDialog {

    private String title;
    private Context context;
    /**
     * Root view, built once in initViews and handed to setContentView in onCreate; every other
     * view here is nested inside it.
     */
    private LinearLayout contentLayout;
    /**
     * Holds whatever addMessageView appends; it takes the weighted slot of the root so the message
     * fills the height the button row leaves free.
     */
    private LinearLayout messageContainer;
    private Button negativeButton;
    private Button positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Floors the dialog at 295 x 133 dp, converted to pixels, so a short message or hidden
        // button does not shrink it below that size.
        contentLayout.setMinimumHeight(ActivityLauncher.dipToPx(context, 133));
        contentLayout.setMinimumWidth(ActivityLauncher.dipToPx(context, 295));
        setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    public CustomDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;

        // Views are created here rather than in onCreate, so addMessageView and the button setters
        // can be called before show without hitting null fields.
        initViews();
    }


    /**
     * A null messageView is replaced by a centered black TextView showing message as HTML, or the
     * confirm_tips string when message is null or empty. Each call appends another child to the
     * container, so two calls stack two views.
     */
    public void addMessageView(View messageView, String message) {

        if (messageView == null) {
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MESSAGE);
            tv.setTextColor(Color.BLACK);
            tv.setText(Html.fromHtml(TextUtils.isEmpty(message)
                    ? LoginStrings.getString(LoginStrings.StringKey.confirm_tips) : message));
            // Adds 10 extra pixels between lines with the multiplier left at 1.0.
            tv.setLineSpacing(10, 1.0f);
            tv.setGravity(Gravity.CENTER);
            messageView = tv;
        }

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        messageContainer.addView(messageView, contentLayoutParams);
    }

    /**
     * Null or empty text hides the button and returns before any listener is set. Otherwise the
     * button is shown with the new label and a listener that closes the dialog before running
     * callback, which may be null.
     */
    public void setNegativeButton(String text, final ClickCallback callback) {
        if (TextUtils.isEmpty(text)) {
            negativeButton.setVisibility(View.GONE);
            return;
        }

        final Button b = negativeButton;
        b.setText(text);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissal is skipped when the dialog is not showing, and it always happens
                // before the callback runs.
                if (CustomDialog.this.isShowing()) {
                    CustomDialog.this.dismiss();
                }
                if (callback != null) {
                    callback.onClick2(v);
                }
            }
        });
    }

    /**
     * Unlike the negative button, empty text keeps the default confirm label and the button stays
     * visible; a null callback still leaves a listener that closes the dialog.
     */
    public void setPositiveButton(String text, final ClickCallback callback) {
        if (!TextUtils.isEmpty(text)) {
            positiveButton.setText(text);
        }

        final Button b = positiveButton;
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CustomDialog.this.isShowing()) {
                    CustomDialog.this.dismiss();
                }
                if (callback != null) {
                    callback.onClick2(v);
                }
            }
        });
    }

    /**
     * Receives the clicked Button, whose tag is 1 for negative and 2 for positive, so one callback
     * can serve both buttons.
     */
    public interface ClickCallback {
        void onClick2(View v);
    }


    private void initViews() {
        SkinManager skinManager = SkinManager.getInstance(context);

        contentLayout = new LinearLayout(context);
        int padding_left = ActivityLauncher.dipToPx(context, 20);
        int padding_top = ActivityLauncher.dipToPx(context, 5);
        // 20 dp on the left and right, 5 dp on the top and bottom.
        contentLayout.setPadding(padding_left, padding_top, padding_left, padding_top);
        // skin resource ids
        skinManager.applySkin(contentLayout, -1073741771);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        messageContainer = new LinearLayout(context);
        // Zero height with weight 1 lets LinearLayout give this container all the vertical space
        // left after the button row is measured.
        LinearLayout.LayoutParams messageContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                0);
        messageContainerParams.leftMargin = ActivityLauncher.dipToPx(context, 20);
        messageContainerParams.rightMargin = ActivityLauncher.dipToPx(context, 20);
        messageContainerParams.weight = 1.0f;
        contentLayout.addView(messageContainer, messageContainerParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        contentLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Both buttons share this params object. With weight 0.5 each, two visible buttons split
        // the row evenly. When the negative button is GONE, the positive one's 0.5 is the whole
        // weight sum, so it spans the row.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonParams.weight = 0.5f;
        // These margins are raw pixels, unlike the other sizes here, which go through dipToPx.
        buttonParams.setMargins(7, 5, 7, 5);

        int padding = ActivityLauncher.dipToPx(context, 10);

        negativeButton = new Button(context);
        skinManager.applySkin(negativeButton, -1073741787,
                -1073741786, 0);
        negativeButton.setText(LoginStrings.getString(LoginStrings.StringKey.cancel));
        // Stays hidden until setNegativeButton is called with non-empty text.
        negativeButton.setVisibility(View.GONE);
        negativeButton.setTextColor(Color.BLACK);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        negativeButton.setPadding(0, padding, 0, padding);
        // Tags 1 and 2 let a shared callback tell the two buttons apart.
        negativeButton.setTag(Integer.valueOf(1));
        buttonLayout.addView(negativeButton, buttonParams);

        positiveButton = new Button(context);
        skinManager.applySkin(positiveButton, -1073741794,
                -1073741793, 0);
        positiveButton.setText(LoginStrings.getString(LoginStrings.StringKey.confirm));
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        positiveButton.setTag(Integer.valueOf(2));
        positiveButton.setPadding(0, padding, 0, padding);
        buttonLayout.addView(positiveButton, buttonParams);
    }
}
