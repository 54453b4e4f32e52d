/*
 * Runs a share flow inside a host activity. run() sets up the window and builds a ShareParams and
 * a ShareView, then installs ShareControl to receive the activity's lifecycle calls. On create,
 * the control either shows the menu panel (share_type "share_default") or hides it and starts
 * sharing at once. Menu clicks write a share_type into the one shared intent and call startShare,
 * which validates the extras, picks an appid for that type and hands off to the sharer. Sharer
 * results and cancels go through finishWithResult, which sends a JSON result through the activity
 * callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.share3rd.sharer.ShareParams;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import org.json.JSONObject;

public class ShareHandler implements ActionDispatcher.ActivityModule, ShareView.MenuClickListener {

    /**
     * Stays null until run(). finishWithResult checks it to choose between calling back at once
     * and calling back after the dismiss completes.
     */
    private ShareView shareView = null;
    private Activity activity;
    /**
     * The launching intent, shared and mutated. Click handlers overwrite its "share_type" extra,
     * and startShare and validateParams read it back.
     */
    private Intent intent;
    private ShareParams sharer;
    /**
     * Set by onDestroyControl; from then on the click handlers ignore taps.
     */
    private boolean destroyed = false;

    @Override
    public void run(ActivityControl control, Intent data) {
        intent = data;
        activity = (Activity) control;
        // Defaults to true when the extra is absent.
        boolean capture = intent.getExtras().getBoolean("screen_orientation", true);
        SupportUtils.setScreenOrientation(capture, activity);
        // Window features must be requested before a content view is set, which happens later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.requestWindowFeature(Window.FEATURE_PROGRESS); // 显示加载进度框

        sharer = new ShareParams(activity);
        shareView = new ShareView(activity, intent, sharer, this);
        // If control is not an ActivityCallback, the cast throws and the Throwable is swallowed,
        // so run returns without installing ShareControl.
        try {
            ((ActivityCallback) control).setActivityControl(new ShareControl(control));
        } catch (Throwable t) {
        }
    }

    /**
     * errno follows a fixed convention: 1 means success, -2 means cancel, -1 means failure. With a
     * view present, the callback and finish wait for the dismiss listener. The sharer release
     * below runs right after the dismiss is scheduled.
     */
    private void finishWithResult(final int errno, final String message) {
        if (null == shareView) {
            ((ActivityCallback) activity).execCallback(buildResultJson(errno, message));
            activity.finish();
        } else {
            shareView.dismiss(new ShareView.DismissListener() {
                @Override
                public void onDismiss() {
                    ((ActivityCallback) activity).execCallback(buildResultJson(errno, message));
                    activity.finish();
                }
            });
        }

        if (null != sharer) {
            sharer.release();
        }
    }

    /**
     * Also records the result on the sharer and shows a toast as a side effect. For example, errno
     * -2 with share way "share2_clip_board" gives
     * {"errno":-2,"share_way":"share2_clip_board","errmsg":"cancel"} and the copy-cancelled toast.
     * Any exception returns null.
     */
    private String buildResultJson(int errno, String message) {
        sharer.setResult(errno + "", message);
        try {
            JSONObject json = new JSONObject();
            json.put("errno", errno);
            json.put("share_way", sharer.getShareWay());
            if (errno == 1) {
                json.put("errmsg", "ok");
                // The clipboard way gets "copied" wording; every other way gets "shared" wording.
                if (sharer.getShareWay().equals("share2_clip_board")) {
                    ToastUtil.show(activity, "复制成功");
                } else {
                    ToastUtil.show(activity, "分享成功");
                }
            } else if (errno == -2) {
                json.put("errmsg", "cancel");
                if (sharer.getShareWay().equals("share2_clip_board")) {
                    ToastUtil.show(activity, "复制取消");
                } else {
                    ToastUtil.show(activity, "分享取消");
                }
            } else if (errno == -1) {
                ToastUtil.show(activity, "分享失败");
                json.put("errmsg", message);
            }

            return json.toString();
        } catch (final Throwable e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Inner class, so it reads and writes the outer handler's intent, activity, shareView and
     * sharer fields.
     */
    private class ShareControl extends BaseActivityControl {

        public ShareControl(ActivityControl activityControl) {
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // The window background is cleared unless a background picture extra was supplied.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            // set content view
            activity.setContentView(shareView);
            // prepare sharer
            sharer.setIntent(intent);
            sharer.prepared = true;

            // unless "share_default", hide the popup panel and directly perform sharing
            String type = intent.getStringExtra("share_type");
            // A missing share_type (null) or any value other than "share_default" skips the menu
            // and shares directly with the intent's own type.
            if (!"share_default".equals(type)) {
                shareView.setVisibility(View.INVISIBLE);
                startShare();
            } else {
                // Marks the intent as opened in menu mode; the key is spelled as it stands.
                intent.putExtra("share_type_defalut", "1");
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // Forwards activity results so the sharer can finish flows that return through
            // onActivityResult.
            sharer.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onBackPressedControl() {
            // Dismisses first. If a progress dialog is still showing afterwards, back does nothing
            // more, so an in-flight share can still report. Otherwise it finishes as a cancel
            // (-2).
            shareView.dismiss(new ShareView.DismissListener() {
                @Override
                public void onDismiss() {
                    if (shareView.isProgressShowing()) {
                        return;
                    }
                    finishWithResult(-2, "");
                }
            });
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();

            sharer.onResume(activity);
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            // New intents are passed to the WeiboSharer singleton, but only when one exists.
            if (null != WeiboSharer.getInstance()) {
                WeiboSharer.getInstance().handleResult(intent);
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            destroyed = true;
        }
    }

    @Override
    public void onMomentsClick() {
        // Every menu handler follows this pattern: ignore the tap if the activity is destroyed or
        // finishing, otherwise set share_type and start sharing.
        if (destroyed || activity.isFinishing()) {
            return;
        }
        intent.putExtra("share_type", "share2_wx_timeline");

        startShare();
    }

    @Override
    public void onWechatClick() {
        if (destroyed || activity.isFinishing()) {
            return;
        }

        intent.putExtra("share_type", "share2_wx_friends");

        startShare();
    }

    @Override
    public void onQqClick() {
        if (destroyed || activity.isFinishing()) {
            return;
        }

        intent.putExtra("share_type", "share2_qq_friends");

        startShare();
    }

    @Override
    public void onQzoneClick() {
        if (destroyed || activity.isFinishing()) {
            return;
        }

        intent.putExtra("share_type", "share2_qq_qzone");

        startShare();
    }


    @Override
    public void onWeiboClick() {
        if (destroyed || activity.isFinishing()) {
            return;
        }

        intent.putExtra("share_type", "share2_weibo");

        startShare();
    }

    @Override
    public void onCopyClick() {
        if (destroyed || activity.isFinishing()) {
            return;
        }

        intent.putExtra("share_type", "share2_clip_board");

        startShare();
    }

    @Override
    public void onBackgroundClick() {
        // A background tap cancels without the destroyed/finishing check.
        finishWithResult(-2, "");
    }

    /**
     * 开始进行分享操作
     */
    private void startShare() {
        // parameter validation
        if (!validateParams(intent)) {
            return;
        }

        // Stays empty for an unrecognised share_type, which then fails below with -1.
        String appid = "";
        String share_type = intent.getStringExtra("share_type");
        if (("share2_wx_friends".equals(share_type))
                || ("share2_wx_timeline".equals(share_type))) {
            appid = SupportUtils.getWeixinAppId(activity);
        } else if(("share2_qq_friends".equals(share_type))
                || ("share2_qq_qzone".equals(share_type))) {
            appid = DisplayUtil.getQqAppId(activity);
        } else if("share2_weibo".equals(share_type)) {
            appid = DisplayUtil.getWeiboAppId(activity);
        } else if (("share2_clip_board".equals(share_type))) {
            // The clipboard needs no external appid; this fixed non-empty value just passes the
            // emptiness check.
            appid = "sdk_key";
        }

        // Example: share_type "share2_qq_qzone" with no QQ appid configured finishes with -1 and
        // this message.
        if(TextUtils.isEmpty(appid)) {
            finishWithResult(-1, "xml中的appid不存在");
            return;
        }

        // The progress shown here is what onBackPressedControl checks. The callback hides it
        // before mapping the result.
        shareView.showProgress("正在处理中...");
        sharer.share(appid, new BaseSharer.ShareCallback() {
            @Override
            public void onShareResult(int result, String moreData, String errMsg) {
                shareView.hideProgress();
                // Maps sharer codes to activity errnos: 2 to -2 (cancel), 3 to -1 (failure, with
                // errMsg), 1 to 1 (success). Any other code hides the progress but leaves the
                // activity open.
                if (result == 2) {
                    finishWithResult(-2, "");
                } else if (result == 3) {
                    finishWithResult(-1, errMsg);
                } else if (result == 1) {
                    finishWithResult(1, "");
                }
            }
        });
    }

    /**
     * 参数校验
     */
    private boolean validateParams(Intent intent) {
        String share_method = intent.getStringExtra("share_method");
        String share_pic = intent.getStringExtra("share_pic");
        String share_url = intent.getStringExtra("share_url");
        String share_title = intent.getStringExtra("share_title");
        String share_desc = intent.getStringExtra("share_desc");
        String share_icon = intent.getStringExtra("share_icon");

        // share_method differs from share_type. "share_type_url" needs title, desc, icon and url;
        // "share_type_img" needs pic. Any other method, or none, passes unchecked.
        if("share_type_url".equals(share_method)) {
            if(TextUtils.isEmpty(share_title) || TextUtils.isEmpty(share_desc)
                    || TextUtils.isEmpty(share_icon)  || TextUtils.isEmpty(share_url)) {
                finishWithResult(-1, "分享的信息不能为空");
                // finishWithResult has already run, so startShare only returns.
                return false;
            }
        } else if("share_type_img".equals(share_method)) {
            if(TextUtils.isEmpty(share_pic)) {
                finishWithResult(-1, "分享的信息不能为空");
                return false;
            }
        }
        return true;
    }

}
