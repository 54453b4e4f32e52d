package com.zentero.framework.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoinPayEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserConnectionTest {

    /**
     * One connection, built on the test application, serves every call in the test.
     */
    private final UserConnection uc = new UserConnection(RuntimeEnvironment.getApplication());

    /** Runs one call and gives "ok" or "error <code>". */
    private String await(java.util.function.Consumer<UserConnection.ResultCallBack> call) throws Exception {
        final List<String> result = new ArrayList<String>();
        call.accept(new UserConnection.ResultCallBack() {
            @Override
            public void onSucess() {
                result.add("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                result.add("error " + errorCode);
            }
        });
        for (int i = 0; i < 1000 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.toString();
    }

    @Test
    public void bindsANumberWithItsSmsCodeThenReportsItTaken() throws Exception {
        StandInServer.start();
        final String mobile = "13800000014";
        final LoginInfo info = new LoginInfo();
        info.qid = "1014";
        info.qCookie = "q-cookie";
        info.tCookie = "t-cookie";

        // Before binding, the number is reported free.
        assertEquals("[ok]", await(cb -> uc.checkAccountExist(mobile, cb)));
        assertEquals("[ok]", await(cb -> uc.sendSmsCode(mobile, cb)));
        String code = CoinPayEndpoints.smsCode(mobile);
        // Picks a code that is sure to differ from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // 1351 is the wrong-code answer. The correct code still binds afterwards.
        assertEquals("[error 1351]", await(cb -> uc.bindPhone(mobile, info, wrong, cb)));
        assertEquals("[ok]", await(cb -> uc.bindPhone(mobile, info, code, cb)));
        // Binding leaves the login info's qid and cookies as they were.
        assertEquals("1014", info.qid);
        assertEquals("q-cookie", info.qCookie);
        // BindMobileAct shows its own text for 1037, the number being bound already
        assertEquals("[error 1037]", await(cb -> uc.checkAccountExist(mobile, cb)));
    }
}
