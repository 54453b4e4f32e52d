/*
 * Bottom strip of the diagnosis screen that shows either a centred status message or a row of two
 * buttons, never both at once. showMessage and showButtons switch visibility between the two
 * children that init builds. The buttons start hidden, so the message view is what appears first.
 * Both buttons share one click handler that tells them apart by identity and forwards the click to
 * the BottomBarListener passed to the constructor.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * Only the (Context, BottomBarListener) constructor exists, so this view is created in code and
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class NetDiagnoseBottomBar extends FrameLayout {
    private LinearLayout buttonContainer;
    private TextView messageView;
    private CustButton locationButton, sendButton;

    /**
     * May be null, in which case clicks are only logged.
     */
    private BottomBarListener listener;

    public interface BottomBarListener {
        void onLocationClick();

        void onSendClick();
    }

    /**
     * clickHandler is a field initializer, so it is already assigned when init builds the buttons
     * that use it.
     */
    public NetDiagnoseBottomBar(Context context, BottomBarListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    /**
     * A null or empty message shows an empty label, and the buttons are hidden while it shows.
     */
    public final void showMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            message = "";
        }

        messageView.setText(message);
        buttonContainer.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
    }

    public final void showButtons() {
        messageView.setVisibility(GONE);
        buttonContainer.setVisibility(VISIBLE);
    }

    private void init(Context context) {
        // LinearLayout parameters are set for a LinearLayout parent, with a fixed height of 50 dp
        // converted to pixels.
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(context, 50.0f)));
        setBackgroundColor(0xffeeeeee);

        // Both children are stacked in the FrameLayout, with the button bar added last and so
        // drawn on top.
        addView(createMessageView(context));
        addView(createButtonBar(context));
    }

    private View createMessageView(Context context) {
        messageView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        messageView.setLayoutParams(params);
        messageView.setTextColor(0xff666666);
        messageView.setIncludeFontPadding(false);
        messageView.setPadding(0, 0, 0, 0);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(context, 15.0f));
        messageView.setText("");

        return messageView;
    }

    private View createButtonBar(Context context) {
        buttonContainer = new LinearLayout(context);
        // The button row fills the whole bar, inside 5 dp side padding and 3 dp top and bottom
        // padding.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonContainer.setLayoutParams(params);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setPadding(
                DisplayUtil.dpToPx(context, 5.0f),
                DisplayUtil.dpToPx(context, 3.0f),
                DisplayUtil.dpToPx(context, 5.0f),
                DisplayUtil.dpToPx(context, 3.0f));

        //定位
        locationButton = ButtonFactory.createButton(context, LayoutParams.MATCH_PARENT,
                "显示文件位置", 0xFF6B7B8B, 0xFF606E7D, clickHandler);

        // Both buttons use weight 1 with MATCH_PARENT width, so they share the row width equally.
        LinearLayout.LayoutParams c = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);

        locationButton.setLayoutParams(c);
        buttonContainer.addView(locationButton);

        //发送诊断报告
        sendButton = ButtonFactory.createButton(context, LayoutParams.MATCH_PARENT,
                "发送诊断报告", 0xFFFB6A00, 0xFFE15F00, clickHandler);

        c = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f);

        // The 5 dp left margin is the gap between the two buttons.
        c.leftMargin = DisplayUtil.dpToPx(context, 5.0f);

        sendButton.setLayoutParams(c);
        buttonContainer.addView(sendButton);

        // The buttons start hidden until showButtons is called.
        buttonContainer.setVisibility(GONE);

        return buttonContainer;
    }

    /**
     * Compares the clicked view by identity with the two buttons, and ignores any other view.
     */
    private View.OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (locationButton == view) {
                SupportLog.info("NetDiagnoseBottomBar", "show location click");
                if (null != listener) {
                    listener.onLocationClick();
                }
            } else if (sendButton == view) {
                SupportLog.info("NetDiagnoseBottomBar", "send click");
                if (null != listener) {
                    listener.onSendClick();
                }
            }
        }
    };
}
