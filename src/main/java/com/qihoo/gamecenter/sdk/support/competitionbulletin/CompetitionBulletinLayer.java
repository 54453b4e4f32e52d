/*
 * Shows a picture bulletin over a dimmed full-screen activity and reports its show and click
 * events. run reads the intent extras, sets the orientation and installs a control whose
 * onCreateControl calls setupLayer; it then reports show statistics split by login state.
 * setupLayer loads the image from a file path, sizes it to the screen, lays invisible tap areas
 * for detail and close over it, and tells the IndividualBulletinManager singleton the bulletin is
 * showing. Both tap handlers report a stat and finish the activity. The detail handler opens a
 * special URL, hands the URL to GameUnionPlugin, or launches an in-SDK page.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

public class CompetitionBulletinLayer implements ActionDispatcher.ActivityModule {

    private Activity activity;
    private RelativeLayout rootLayout;
    private Intent intent;
    private Drawable contentDrawable;
    /**
     * Set by buildImageLayout and read by addButtons, so the image layout must be built before the
     * buttons.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int bottomGap = 0;
    private boolean fullHeightImage = false;
    private View detailButton = null;
    private View closeButton = null;

    /**
     * Holds the url and activityid extras and is sent with every stat event this layer reports.
     */
    private HashMap statParams = new HashMap();

    /**
     * Tells the two tap areas apart by object identity, so it relies on the fields holding the
     * views that were added.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (detailButton == v)
                onDetailClicked();
            else if (closeButton == v)
                onCloseClicked();
        }
    };

    /**
     * Delays building the views until the host activity's create stage reaches this control.
     */
    private class BulletinActivityControl extends BaseActivityControl {
        public BulletinActivityControl(ActivityControl parent) {
            super(parent);
        }

        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            setupLayer();
        }
    }

    /**
     * The same object must be both an ActivityControl and an Activity. The window features are
     * requested here because they must precede setContentView, which runs later in setupLayer. A
     * missing orientation extra means landscape.
     */
    public void run(ActivityControl activity1, Intent intent) {
        this.activity = (Activity) activity1;
        this.intent = intent;
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        boolean landscape = this.intent.getBooleanExtra("screen_orientation", true);
        SupportLog.info("CompetitionBulletinLayer", "landscape: ", landscape);
        SupportUtils.setScreenOrientation(landscape, activity);

        // If the cast or the install throws, it is only logged. No control is installed, so
        // setupLayer does not run, but the show stats below are still reported.
        try {
            ActivityCallback ac = (ActivityCallback) this.activity;
            BulletinActivityControl bac = new BulletinActivityControl((ActivityControl) this.activity);
            ac.setActivityControl(bac);
        } catch (Throwable t) {
            SupportLog.error("CompetitionBulletinLayer", t.getLocalizedMessage());
        }

        statParams.put("url", this.intent.getStringExtra("url"));
        // 上报公告id
        SupportLog.info("CompetitionBulletinLayer", "mIntent.getIntExtra(BulletinDetailLayer.PARAM_id,0) = " + this.intent.getIntExtra("activityid", 0));
        // A missing activityid is reported as "0".
        statParams.put("activityid", String.valueOf(this.intent.getIntExtra("activityid", 0)));

        StatReporter.onEventWithParams(activity, "360sdk_bulletin_all_show", statParams);
        // The user counts as logged in only when both the user id and the token are non-empty.
        if (TextUtils.isEmpty(AccountInfo.getUserId()) || TextUtils.isEmpty(AccountInfo.getToken())) {
            QHStatDo.event("360sdk_bulletin_show_not_login", null);
            StatReporter.onEventWithParams(activity, "360sdk_bulletin_show_not_login", statParams);
        } else {
            QHStatDo.event("360sdk_bulletin_show_logined", null);
            StatReporter.onEventWithParams(activity, "360sdk_bulletin_show_logined", statParams);
        }
    }

    /**
     * Without a drawable the activity finishes before any content view is set. onBulletinShown is
     * reached only after the views are built.
     */
    private void setupLayer() {
        loadContentDrawable();
        if (null == contentDrawable) {
            SupportLog.info("CompetitionBulletinLayer", "init content drawable failed!");
            activity.finish();
            return;
        }
        setupContentView(activity);
        addButtons(activity);

        IndividualBulletinManager.getInstance().onBulletinShown();
    }

    /**
     * contentDrawable stays null when the path extra is empty, when decoding yields null, or when
     * the call throws.
     */
    private void loadContentDrawable() {
        String pic = this.intent.getStringExtra("pic_path");
        SupportLog.info("CompetitionBulletinLayer", "content pic: ", pic);
        if (TextUtils.isEmpty(pic))
            return;
        try {
            contentDrawable = BitmapDrawable.createFromPath(pic);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void setupContentView(Context context1) {
        // Without this extra the window background is cleared, so only the dim layer and the image
        // are drawn.
        if (!this.intent.hasExtra("ui_background_pictrue")) {
            // 设置透明背景
            this.activity.getWindow().setBackgroundDrawable(null);
        }
        // 设置背景灰蒙蒙
        rootLayout = new RelativeLayout(context1);
        // Alpha 0x99 is 153 of 255, about 60% opaque black.
        rootLayout.setBackgroundDrawable(new ColorDrawable(0x99000000));

        // 中间帧
        View imageLayout = buildImageLayout(context1);
        if (null != imageLayout)
            this.rootLayout.addView(imageLayout);

        this.activity.setContentView(rootLayout);
    }

    /**
     * The image is fitted to the screen width and capped at the screen height. For a 1080x1920
     * screen and a 600x800 image: rate is 1.333, the size is 1080x1440 and bottomGap is 1920/4 =
     * 480. For a 1920x1080 screen: 1920*1.333 = 2560 is over 1080, so the height becomes 1080, the
     * width 810, fullHeightImage is set and bottomGap is 86.
     */
    private View buildImageLayout(Context context1) {
        Display dis = this.activity.getWindowManager().getDefaultDisplay();
        int scrnw = dis.getWidth();
        int scrnh = dis.getHeight();

        // When this returns null, setupContentView adds nothing and the activity is already
        // finishing.
        if (null == this.contentDrawable) {
            this.loadContentDrawable();
            if (null == this.contentDrawable) {
                SupportLog.info("CompetitionBulletinLayer", "reinit content drawable failed!");
                this.activity.finish();
                return null;
            }
        }
        // The else branch handles a ratio that is not positive and repeats the sizing in integer
        // arithmetic on the intrinsic sizes.
        float rate = (float) this.contentDrawable.getIntrinsicHeight() / this.contentDrawable.getIntrinsicWidth();
        if (rate > 0) {
            this.imageWidth = scrnw;
            this.imageHeight = (int) (this.imageWidth * rate);
            if (this.imageHeight > scrnh) {
                this.imageHeight = scrnh;
                this.imageWidth = (int) (this.imageHeight / rate);
                this.fullHeightImage = true;
            }
            // The gap is 8% of the screen height when the height was capped, otherwise a quarter
            // of the screen height.
            this.bottomGap = fullHeightImage ? (scrnh * 8 / 100) : (scrnh / 4);
        } else {
            int ih = this.contentDrawable.getIntrinsicHeight();
            int iw = this.contentDrawable.getIntrinsicWidth();
            this.imageWidth = scrnw;
            this.imageHeight = this.imageWidth * ih / iw;
            if (this.imageHeight > scrnh) {
                this.imageHeight = scrnh;
                this.imageWidth = this.imageHeight * iw / ih;
                this.fullHeightImage = true;
            }
            this.bottomGap = fullHeightImage ? (scrnh * 8 / 100) : (scrnh / 4);
        }

        SupportLog.info("CompetitionBulletinLayer",
                "rate:", rate,
                "  mImgW:", this.imageWidth,
                " mIsHScreen:", this.fullHeightImage,
                "  scrnw:", scrnw,
                "  scrnh:", scrnh,
                " mBottomGap:", this.bottomGap);

        RelativeLayout.LayoutParams rp;
        FrameLayout imageLayout = new FrameLayout(context1);
        rp = new RelativeLayout.LayoutParams(this.imageWidth, this.imageHeight);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Pinned to the bottom of the root and raised by bottomGap.
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp.bottomMargin = bottomGap;
        imageLayout.setLayoutParams(rp);
        // addButtons refers to id 1 in its ALIGN_BOTTOM, ALIGN_RIGHT and ALIGN_TOP rules.
        imageLayout.setId(1);

        ImageView imgView = new ImageView(context1);
        FrameLayout.LayoutParams frmp = new FrameLayout.LayoutParams(this.imageWidth, this.imageHeight);
        frmp.gravity = Gravity.BOTTOM;
        imgView.setImageDrawable(contentDrawable);
        // FIT_XY does not distort the image, because the view size was derived from the image's
        // own ratio.
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(frmp);

        imageLayout.addView(imgView);

        return imageLayout;
    }

    /**
     * Tap areas are fractions of the image: close is a fifth of the width by a quarter of the
     * height, detail is a third by a fifth. For 1080x1440 that gives close 216x360 and detail
     * 360x288.
     */
    private void addButtons(Context context1) {
        boolean haveDetailBtn = this.intent.getBooleanExtra("have_detail_button", false);
        int closeViewW = this.imageWidth / 5;
        int closeViewH = this.imageHeight / 4;
        int detailViewH = this.imageHeight / 5;
        int detailViewW = this.imageWidth / 3;

        RelativeLayout.LayoutParams rp, rp1;
        this.detailButton = new View(context1);
        // Without a detail button the detail area fills the whole root, so any tap outside the
        // close area opens the detail. The close area is added afterwards, so it sits on top and
        // takes taps in its region.
        if (haveDetailBtn) {
            rp = new RelativeLayout.LayoutParams(detailViewW, detailViewH);
            rp.addRule(RelativeLayout.ALIGN_BOTTOM, 1); // 对应imageLayout的ID
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            detailButton.setLayoutParams(rp);
        } else {
            rp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            detailButton.setLayoutParams(rp1);
        }
        detailButton.setOnClickListener(clickListener);
        this.rootLayout.addView(detailButton);

        this.closeButton = new View(context1);
        rp = new RelativeLayout.LayoutParams(closeViewW, closeViewH);
        rp.addRule(RelativeLayout.ALIGN_RIGHT, 1);// 对应imageLayout的ID
        rp.addRule(RelativeLayout.ALIGN_TOP, 1);
        // Places the close area 5/16 of the image height below the image top. For 1440 that is
        // 450. For a height-capped 810x1080 image it is 337 - 86 = 251.
        rp.topMargin = this.imageHeight * 5 / 16;
        if (this.fullHeightImage)
            rp.topMargin -= this.bottomGap;
        closeButton.setLayoutParams(rp);
        closeButton.setOnClickListener(clickListener);
        this.rootLayout.addView(closeButton);
    }


    /**
     * The activity finishes before the manager is told, so the manager's close callback runs after
     * finish has been requested.
     */
    private void onCloseClicked() {
        SupportLog.info("CompetitionBulletinLayer", "close btn clicked!");
        StatReporter.onEventWithParams(activity, "360sdk_bulletin_close_click", statParams);
        activity.finish();
        IndividualBulletinManager.getInstance().onBulletinClosed();
    }

    private void onDetailClicked() {
        SupportLog.info("CompetitionBulletinLayer", "detail btn clicked!");
        String url = this.intent.getStringExtra("url");

        // A special URL is checked before the empty check. A failed network check returns without
        // reporting a stat or finishing, so the bulletin stays on screen.
        if (BulletinHelper.isSpecialUrl(url)) {
            BulletinHelper.openSpecialUrl(this.activity, url);
        } else if (!TextUtils.isEmpty(url)) {
            if (!SupportUtils.checkNetwork(activity, "无法连接到网络，请检查您的手机网络设置！")) {
                return;
            }
            openDetailUrl(url);
        }

        QHStatDo.event("360sdk_bulletin_detail_click", null);
        StatReporter.onEventWithParams(activity, "360sdk_bulletin_detail_click", statParams);
        activity.finish();
    }

    /**
     * If the plugin takes the URL, the manager is told the bulletin closed at once. Otherwise a
     * page with function code 2049 is launched, and the close is reported only when that launch
     * calls onFinished.
     */
    private void openDetailUrl(String url) {
        if (GameUnionPlugin.handleUrl(activity, url)) {
            HashMap params = new HashMap();
            params.put("url", url);
            params.put("from", "CompetitionBulletinLayer");
            StatReporter.onEventWithParams(activity, "360sdk_support_gameunion_plugin_call", params);
            IndividualBulletinManager.getInstance().onBulletinClosed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            // The launched page gets the same orientation extra this bulletin received.
            intent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", true));
            intent.putExtra("page_url", url);
            intent.putExtra("is_in_sdk_call", true);
            ActivityLauncher.launch(activity, intent, new IDispatcherCallback() {
                public void onFinished(String data) {
                    IndividualBulletinManager.getInstance().onBulletinClosed();
                }
            });
        }
    }
}
