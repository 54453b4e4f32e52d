package com.qihoo.gamecenter.sdk.protocols;

import android.app.Activity;

/**
 * Holds the game's callback, given to Matrix.setActivity, through which the SDK asks the game to
 * act (e.g. 257 log in, 258 switch account, 2091 init finished).
 */
public class CPCallBackMgr {

    public interface MatrixCallBack {
        void execute(Activity activity, int functionCode, String data);
    }

    /**
     * There is one callback for the whole process. A later set replaces the earlier one, and get
     * returns null until one is set.
     */
    private static MatrixCallBack matrixCallBack;

    public static void setMatrixCallBack(MatrixCallBack callBack) {
        matrixCallBack = callBack;
    }

    public static MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }
}
