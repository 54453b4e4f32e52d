package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/** A page shown inside {@link QcoinActivity}, which hands it the activity's lifecycle and keys. */
public interface ActView {
    /**
     * savedInstanceState is null on a first start.
     */
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** The hosting activity is finishing. */
    void onFinish();

    /**
     * True when the page took the key; false lets the activity handle it, Back included.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);
}
