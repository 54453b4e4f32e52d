package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin-pay module's one activity. It shows the page ({@link ActView}) whose class the extra
 * "pagetype" names and hands it the lifecycle and keys. Pages of one process share a start tag, the
 * one in the process model they are handed ("set_mp_process_model"); a page without one starts a
 * process of its own. {@link #finishTo} ends a process's pages together.
 */
public class QcoinActivity extends Activity {

    private static final String TAG = "QcoinActivity";
    public static final String KEY_PAGE_TYPE = "pagetype";

    /** Live pages, oldest first. */
    private static final List<QcoinActivity> PAGES = new ArrayList<QcoinActivity>();
    /**
     * Only grows. 0 is never handed out, so a tag of 0 in a model means it has none.
     */
    private static int lastTag;

    private ActView page;
    private int startTag;

    /** An intent showing the page class in this activity. */
    public static Intent createIntent(Activity parent, Class<?> page) {
        Intent intent = new Intent(parent, QcoinActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, page.getName());
        return intent;
    }

    /** A start tag no page has yet, for a new process. */
    public static synchronized int newStartTag() {
        // The first call gives 1.
        return ++lastTag;
    }

    /** Finishes every page of the process with this start tag. */
    public static void finishTo(int startTag) {
        finishTo(startTag, "N");
    }

    /** Finishes every page of the process with this start tag; its first page stays if keepStart is "Y". */
    public static void finishTo(int startTag, String keepStart) {
        boolean keep = "Y".equals(keepStart);
        // Walks a copy, because finish() removes the activity from PAGES.
        for (QcoinActivity activity : new ArrayList<QcoinActivity>(PAGES)) {
            if (activity.startTag == startTag) {
                // PAGES is oldest first, so the first match is the process's first page.
                if (keep) {
                    keep = false;
                } else {
                    activity.finish();
                }
            }
        }
    }

    public int getStartTag() {
        return startTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the model's class loader, the Parcelable extra may fail to unparcel.
        intent.setExtrasClassLoader(SetMPProcessModel.class.getClassLoader());
        SetMPProcessModel model = intent.getParcelableExtra("set_mp_process_model");
        // A missing model and a tag of 0 both start a new process.
        startTag = model != null ? model.getStartTag() : 0;
        if (startTag == 0) {
            startTag = newStartTag();
        }
        // Listed before the page is built. If that fails, finish() takes it out again.
        PAGES.add(this);
        try {
            // The page class needs a public constructor taking QcoinActivity. Any failure, a
            // missing extra included, finishes the activity.
            page = (ActView) Class.forName(intent.getStringExtra(KEY_PAGE_TYPE))
                    .getConstructor(QcoinActivity.class).newInstance(this);
        } catch (Exception e) {
            Logger.e(TAG, "no page ", intent.getStringExtra(KEY_PAGE_TYPE), e);
            finish();
            return;
        }
        // On failure page stays null, which is why every later callback checks it.
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Also removed here for an activity destroyed without finish(). Removing it twice does no
        // harm.
        PAGES.remove(this);
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Leaves PAGES at once, so a finishTo during the close skips it.
        PAGES.remove(this);
        if (page != null) {
            page.onFinish();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page sees keys first; the activity handles only those the page declines.
        return (page != null && page.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }
}
