package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/** What the coin-pay pages share: where an error came from, and the mailbox page's script object. */
public class BlankAct {

    /** PC: the coin-pay server or this module; UC: the user centre. */
    public enum ErrorSource {
        PC, UC
    }

    /** Exposed to the mailbox check page as "Client"; the page calls it once the mailbox is verified. */
    public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback {
        private final WapAct target;

        public VerifyMailboxCallback(Activity activity, Object model, WapAct target) {
            super(activity, model);
            this.target = target;
        }

        /**
         * Without this annotation the page cannot call the method on API 17 and above.
         */
        @JavascriptInterface
        public void onVerifySuccess() {
            // Script calls arrive on a WebView background thread; the post moves handleSetSucc
            // onto the handler's thread.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    target.handleSetSucc();
                }
            });
        }
    }
}
