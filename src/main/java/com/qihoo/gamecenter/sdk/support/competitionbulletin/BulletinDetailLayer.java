/*
 * Shows the bulletin detail screen inside an activity handed over by the module dispatcher. run()
 * comes first. It stores the activity and intent, removes the title bar, reads the orientation
 * extra and registers an inner control that receives the activity's lifecycle callbacks. On
 * create, that control builds a BulletinDetailWindow from intent extras and makes it the content
 * view. On the first focus change it either shows the window or finishes with a toast when the url
 * extra is empty. Back presses go to the web history first, and destroy releases the window.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher.ActivityModule;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * The activity and intent fields are set in run() and read by the inner control, so run() must
 * come before any of its callbacks; detailWindow exists only after onCreateControl.
 */
public class BulletinDetailLayer implements ActivityModule {
    private Activity activity;
    private Intent intent;
    BulletinDetailWindow detailWindow;

    private class BulletinActivityControl extends BaseActivityControl {

        public BulletinActivityControl(ActivityControl c) {
            super(c);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            // Without a background picture extra, the window background is cleared, so the layer's
            // own translucent backdrop is what shows behind the frame.
            if (!intent.hasExtra(UI_BG_PIC)) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            detailWindow = new BulletinDetailWindow(activity,
                    intent.getStringExtra(FRAME_PIC),
                    intent.getStringExtra(CLS_NOR),
                    intent.getStringExtra(CLS_PRE),
                    intent.getStringExtra(URL),
                    intent.getBooleanExtra(HIDE_BOTTOM_BAR, false),
                    landscape, intent.getStringExtra(FROM));
            // The window is attached here but not laid out yet: show() waits for the first focus
            // change, when getWidth and getHeight return measured sizes.
            activity.setContentView(detailWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            detailWindow.release();
        }

        @Override
        public void onBackPressedControl() {
            // When the web view has history, the back press only navigates back and the activity
            // stays open.
            if (detailWindow.handleBack()) {
                return;
            }

            // Otherwise the close is reported with source 1 (back key) before the default back
            // handling runs.
            detailWindow.close(1);
            super.onBackPressedControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // Any first focus change opens the bulletin, whether hasFocus is true or false; the
            // flag stops later changes from building the layout again.
            if (focusHandled) {
                return;
            }

            openBulletin();
            focusHandled = true;
        }
    }

    /**
     * Intent extra keys read in onCreateControl and openBulletin; their exact spelling must match
     * what the caller puts.
     */
    private static final String UI_BG_PIC = "ui_background_pictrue";
    private boolean focusHandled = false;
    private static final String FRAME_PIC = "frame_pic";
    private static final String FROM = "from";
    private static final String CLS_NOR = "cls_normal";
    private static final String CLS_PRE = "cls_press";
    private static final String URL = "url";
    private static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";
    private boolean landscape = false;

    @Override
    public void run(ActivityControl activityControl, Intent intent) {
        activity = (Activity)activityControl;
        this.intent = intent;

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        if (this.intent != null) {
            // Portrait is the default when the extra is missing or the intent is null.
            landscape = this.intent.getBooleanExtra("screen_orientation", false);
        }
        SupportUtils.setScreenOrientation(landscape, activity);
        try {
            // If the activity does not implement ActivityCallback the cast throws; the error is
            // logged, no control is registered and no window is ever built.
            ActivityCallback listener = (ActivityCallback)activity;
            listener.setActivityControl(new BulletinActivityControl(activityControl));
        } catch (Throwable th) {
            SupportLog.error("BulletinDetailLayer", "error on set control", th.getLocalizedMessage());
            th.printStackTrace();
        }
    }

    private void openBulletin() {
        String url = intent.getStringExtra(URL);
        // A null or empty url extra shows a toast saying the url is empty and finishes the
        // activity instead of showing the window.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(activity, "参数错误，得到的url为空");
            activity.finish();
            return;
        }
        detailWindow.show();
    }

}
