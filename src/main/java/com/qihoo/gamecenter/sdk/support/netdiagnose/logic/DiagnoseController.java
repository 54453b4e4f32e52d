package com.qihoo.gamecenter.sdk.support.netdiagnose.logic;

/**
 * A network diagnosis that the diagnosis page starts and watches.
 */
public interface DiagnoseController {

    /** What the diagnosis tells its page, on the main thread. */
    interface DiagnoseCallback {
        void onMessage(String text);

        void onFinish();
    }

    /**
     * Progress and the end of the run come through DiagnoseCallback.
     */
    void startDiagnose();

    boolean isRunning();

    /** The report file of the last run, null when none was written. */
    String getReportPath();

    void release();
}
