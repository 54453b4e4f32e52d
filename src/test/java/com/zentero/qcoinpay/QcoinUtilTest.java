package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.TokenKeyboardView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CoinPayEndpoints;
import standin.StandInServer;

/**
 * QcoinUtil's entry points as a game calls them. Each starts pages on top of a plain activity and
 * reports back by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class QcoinUtilTest {

    private Activity game;
    private List<Intent> results;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Each test gets a fresh activity and receiver, so results holds only that test's broadcasts
     * for mg_is_caller.
     */
    @Before
    public void setUp() {
        game = Robolectric.setupActivity(Activity.class);
        results = listen("mg_is_caller");
    }

    /** The results the game gets for this caller. */
    private List<Intent> listen(String caller) {
        final List<Intent> got = new ArrayList<Intent>();
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(game.getPackageName() + caller), Context.RECEIVER_NOT_EXPORTED);
        return got;
    }

    /** Lets the main thread and its clock run until done, up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // A condition that is already true returns without waiting.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 1000 && !ok; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** The page the activity starts next, once it has started it. */
    static QcoinActivity next(final Activity from) throws InterruptedException {
        // The array lets the lambda hand the intent out.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // start or null.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The page is built here from the intent; nothing launches it on its own.
        return Robolectric.buildActivity(QcoinActivity.class, started[0]).setup().get();
    }

    /**
     * Index counts depth-first from the root, so the tests depend on the layouts' view order. An
     * index past the last match throws.
     */
    public static <T extends View> T view(View root, Class<T> type, int index) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found.get(index);
    }

    /**
     * Pre-order: the view itself comes before its children.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public static View content(Activity page) {
        // The frame that holds the page's layout. Dialogs live in their own window and are
        // searched from their decor view.
        return page.findViewById(android.R.id.content);
    }

    static void back(Activity page) {
        // Calls the page's own key handler directly, without dispatching through the window.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Types the number on the bind page and asks for it to be checked. */
    private static void enterMobile(QcoinActivity bind, String mobile) {
        view(content(bind), EditText.class, 0).setText(mobile);
        view(content(bind), Button.class, 0).performClick();
    }

    @Test
    public void bindsTheNumberWithTheCodeSentToIt() throws Exception {
        final String mobile = "13800000341";
        QcoinUtil.bindPhoneNunmber(game, "3401", "q-3401", "t-3401", "mg_is_caller", "why bind", "sent to ", null);
        QcoinActivity bind = next(game);
        enterMobile(bind, mobile);

        QcoinActivity sms = next(bind);
        // The mobile is masked to its first three and last four digits: 13800000341 shows as
        // 138****0341 after the given prefix.
        assertEquals("sent to 138****0341", view(content(sms), TextView.class, 1).getText().toString());
        // The code is sent in the background; wait until the server has recorded one for this
        // number.
        await(() -> CoinPayEndpoints.smsCode(mobile) != null);
        view(content(sms), EditText.class, 0).setText(CoinPayEndpoints.smsCode(mobile));
        view(content(sms), Button.class, 1).performClick();

        await(() -> !results.isEmpty());
        assertEquals(1700, results.get(0).getIntExtra("bind_state", 0));
        // A finished bind closes both the number page and the code page.
        assertTrue(bind.isFinishing() && sms.isFinishing());
    }

    @Test
    public void aBoundNumberIsRefusedAndLeavingThenReportsTheTry() throws Exception {
        QcoinUtil.bindPhoneNunmber(game, "3402", "q-3402", "t-3402", "mg_is_caller", "", "", null);
        QcoinActivity first = next(game);
        enterMobile(first, "13800000342");
        QcoinActivity sms = next(first);
        await(() -> CoinPayEndpoints.smsCode("13800000342") != null);
        view(content(sms), EditText.class, 0).setText(CoinPayEndpoints.smsCode("13800000342"));
        view(content(sms), Button.class, 1).performClick();
        await(() -> !results.isEmpty());

        // A second user tries the number the first test step bound.
        QcoinUtil.bindPhoneNunmber(game, "3403", "q-3403", "t-3403", "mg_is_caller", "", "", null);
        QcoinActivity bind = next(game);
        enterMobile(bind, "13800000342");
        await(() -> ShadowToast.getLatestToast() != null
                && "mobile_invalid_binded".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
        // The refused number must not open the code page.
        assertNull(shadowOf(bind).getNextStartedActivity());

        // Cleared so that only the broadcast sent on leaving is checked.
        results.clear();
        back(bind);
        // Runs the queued broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1600, results.get(0).getIntExtra("bind_state", 0));
        // Leaving after the refusal reports 1600 along with the server's error code.
        assertEquals("1400", results.get(0).getStringExtra("pc_error_code"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void setsTheMobilePasswordFromItsPage() throws Exception {
        final List<Intent> setResults = listen("man_is_caller");
        // false here, where no password was set for 3404. The changing test passes true after
        // setting one.
        QcoinUtil.gotoMobilePwdManage(game, "3404", "q-3404", "t-3404", false, "mg_is_caller");
        QcoinActivity man = next(game);
        view(content(man), Button.class, 0).performClick();

        QcoinActivity set = next(man);
        Button next = view(content(set), Button.class, 0);
        view(content(set), EditText.class, 0).setText("12345");
        // Five digits leave next disabled; the sixth enables it.
        assertFalse(next.isEnabled());
        view(content(set), EditText.class, 0).setText("123456");
        next.performClick();
        QcoinActivity confirm = next(set);
        view(content(confirm), EditText.class, 0).setText("123456");
        view(content(confirm), Button.class, 0).performClick();

        await(() -> !setResults.isEmpty());
        assertEquals(300, setResults.get(0).getIntExtra("set_state", 0));
        // The set pages close after the second entry, while the manage page stays open until back
        // is pressed.
        assertTrue(set.isFinishing() && confirm.isFinishing());
        assertFalse(man.isFinishing());

        back(man);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(700, results.get(0).getIntExtra("man_state", 0));
    }

    /** Presses the safe-pay keyboard's keys with these labels. */
    public static void press(ViewGroup keyboard, String keys) {
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                Button button = (Button) keyboard.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) {
                    button.performClick();
                }
            }
        }
    }

    @Test
    public void changesTheMobilePasswordOnlyAfterThePresentOne() throws Exception {
        // Sets the present password 135790 for 3405 directly on the server, before any page opens.
        HttpURLConnection set = (HttpURLConnection) new URL("https://coinpay.example/mobilepwd/set").openConnection();
        set.setDoOutput(true);
        try (OutputStream out = set.getOutputStream()) {
            out.write("qid=3405&phonepwd=135790&re_phonepwd=135790".getBytes("UTF-8"));
        }
        assertEquals(200, set.getResponseCode());
        final List<Intent> setResults = listen("man_is_caller");
        QcoinUtil.gotoMobilePwdManage(game, "3405", "q-3405", "t-3405", true, "mg_is_caller");
        QcoinActivity man = next(game);
        view(content(man), Button.class, 1).performClick();

        QcoinActivity confirm = next(man);
        TokenKeyboardView keyboard = view(content(confirm), TokenKeyboardView.class, 0);
        // 246802 is neither one repeated digit nor a run, so the keyboard passes it and the server
        // refuses it.
        press(keyboard, "246802");
        await(() -> ShadowDialog.getLatestDialog() != null);
        List<TextView> texts = new ArrayList<TextView>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, texts);
        assertTrue(texts.stream().anyMatch(text -> "wrong password".equals(text.getText().toString())));
        // A wrong password opens no next page.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The keyboard still holds the six refused digits (only locally refused entries are
        // cleared), so six deletes come before the right password.
        press(keyboard, "\u232b\u232b\u232b\u232b\u232b\u232b135790");
        QcoinActivity newPwd = next(confirm);
        view(content(newPwd), EditText.class, 0).setText("246810");
        view(content(newPwd), Button.class, 0).performClick();
        QcoinActivity again = next(newPwd);
        view(content(again), EditText.class, 0).setText("246810");
        view(content(again), Button.class, 0).performClick();

        await(() -> !setResults.isEmpty());
        // Changing a password reports 400, where a first set reports 300.
        assertEquals(400, setResults.get(0).getIntExtra("set_state", 0));
        assertTrue(confirm.isFinishing() && again.isFinishing());
        assertFalse(man.isFinishing());
    }
}
