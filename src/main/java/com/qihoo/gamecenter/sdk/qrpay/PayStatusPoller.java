/*
 * Polls one order's payment status until it settles and reports one result code through
 * ResultCallback. Each still-paying reply makes the same HttpCallback send another PayOrderResult
 * request, so its attempt count and flag persist across the whole chain. The static polling flag
 * is shared by every chain: poll sets it, stopPolling clears it, and a cleared flag stops
 * follow-up requests.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayOrderResult;

public class PayStatusPoller {
    /**
     * Checked only before a follow-up request is sent, so a reply already in flight is still
     * handled.
     */
    public static boolean polling = true;

    public static void stopPolling() {
        polling = false;
    }

    public static void poll(final Context context, final String orderId, final String token, final String returnURI, final Intent intent, final ResultCallback callback) {
        polling = true;

        // delivered result codes: 0 paid, 1 unknown status, 2 failed
        HttpCallback<PayOrderResult.PayResult> httpCallback = new HttpCallback<PayOrderResult.PayResult>() {
            // Counts replies, not requests; the first reply makes it 1.
            private int attempts = 0;
            // Sent as the third argument of each follow-up request, and switched to "1" only for
            // the last allowed one.
            private String flag = "0";

            @Override
            public void onResult(int resultCode, String resultMessage, PayOrderResult.PayResult result) {
                ++attempts;

                int errno = 0;
                String errmsg = resultMessage;
                if (resultCode != 0 || result == null) {
                    deliver(2, resultMessage, result);
                    return;
                }

                errno = result.getErrorCode();
                errmsg = result.getErrorMessage();
                int ucServerCode = result.getServerCode();
                if (ucServerCode == 0) {
                    switch (errno) {
                        case 0: // paid
                            deliver(0, errmsg, result);
                            break;

                        case 11: // still paying, poll again
                            // Example: replies 1 to 118 re-request with flag "0", reply 119 sets
                            // the flag to "1" for the 120th request, and a 120th reply still at 11
                            // is reported as failed, so at most 120 requests go out.
                            if (attempts >= 120) {
                                deliver(2, errmsg, result);

                            } else {
                                if (attempts == 119) {
                                    flag = "1";
                                }
                                // After stopPolling, no request is sent and deliver is not called
                                // for this reply.
                                if (polling) {
                                    new PayOrderResult(context, this).setIntent(intent).execute(orderId, token, flag);
                                }
                            }
                            break;

                        case 22: // failed
                            deliver(2, errmsg, result);
                            break;

                        default:
                            deliver(1, errmsg, result);
                            break;
                    }

                } else {
                    deliver(2, errmsg, result);
                }
            }

            private void deliver(int resultCode, String resultMessage, PayOrderResult.PayResult result) {
                if (callback != null) {
                    callback.onResult(resultCode, resultMessage, result);
                }
            }
        };

        new PayOrderResult(context, httpCallback).setIntent(intent).execute(orderId, token, "0");
    }

    public interface ResultCallback {
        void onResult(int resultCode, String resultMessage, PayOrderResult.PayResult result);
    }
}
