/*
 * Installs a payment password screen into a host activity and passes the password view's result
 * back as JSON. run reflectively gives the activity a PayPwdActivityControl. When that control is
 * created, it builds a PayCoinPwdView in a layout mode chosen from the current orientation and
 * makes the close click finish the activity. On the result action it sends an err_code/err_msg
 * object to the current plugin and to the activity's callback, then finishes.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class PayPwdActivityLauncher implements ActionDispatcher.ActivityModule {
    private Activity a;

    @Override
    public void run(ActivityControl ac, Intent in) {
        // The ActivityControl must itself be an Activity, and the result handler later also casts
        // it to ActivityCallback.
        a = (Activity) ac;
        try {
            // getDeclaredMethod finds setActivityControl only if it is declared on the activity's
            // own class, not inherited. Any exception here is swallowed, which leaves the activity
            // without this control.
            Method method = a.getClass().getDeclaredMethod("setActivityControl", ActivityControl.class);
            method.invoke(a, new PayPwdActivityControl(ac));
        }catch (Exception e){

        }

    }
    /**
     * Inner class, so it reads the activity stored in the outer field by run; run must have
     * completed before any of its callbacks fire.
     */
    private class PayPwdActivityControl extends BaseActivityControl {

        public PayPwdActivityControl(ActivityControl activityControl){
            super(activityControl);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // layout mode of PayCoinPwdView: 65281 for landscape, 65282 otherwise
            int screenOrientation = 65282;
            if(a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
                screenOrientation = 65281;
            }
            PayCoinPwdView mCoinPwdView = new PayCoinPwdView(a, screenOrientation);
            mCoinPwdView.buildLayout();
            mCoinPwdView.closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.finish();
                }
            };
            mCoinPwdView.setPayAction(new PayCallback2() {

                @Override
                public void onCallback(int action, View sender, Object... args) {
                    // 65315: result reported back by the password view
                    if (action == 65315) {
                        // Argument 0 carries the error code and argument 1 the message.
                        int err_code = ((Integer) DisplayUtil.getTypedArg(0, args, Integer.class)).intValue();
                        String err_msg = ((String) DisplayUtil.getTypedArg(1, args, String.class));
                        JSONObject result = new JSONObject();
                        try {
                            result.put("err_code", err_code);
                            result.put("err_msg", err_msg);
                        }catch (Exception e){

                        }
                        DebugLog.log("pwd", "pwd dialog json:"+result.toString());
                        // The same JSON text goes to the plugin first, then to the activity
                        // callback, and only then does the activity close.
                        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(20, result.toString());
                        ((ActivityCallback) a).execCallback(result.toString());
                        a.finish();
                    }
                }
            });
            a.setContentView(mCoinPwdView);
        }

        /**
         * Does not call the base implementation and does nothing itself.
         */
        @Override
        public void onBackPressedControl() {

        }
    }


}
