package com.zentero.qcoinpay;

import static com.zentero.qcoinpay.QcoinUtilTest.await;
import static com.zentero.qcoinpay.QcoinUtilTest.collect;
import static com.zentero.qcoinpay.QcoinUtilTest.content;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.qcoinpay.main.PayAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.CoinPayEndpoints;
import standin.StandInServer;

/** The order payment page (PayAct) as a host starts it. */
@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {

    /**
     * Runs once before any test here, so the server is up before the first page sends a request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * pagetype names the page class to show. setup() takes the activity through create, start and
     * resume, so its views exist when it is returned.
     */
    private static QcoinActivity open(String token, String seckey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class);
        intent.putExtra("pagetype", PayAct.class.getName());
        intent.putExtra("token", token);
        intent.putExtra("seckey", seckey);
        return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
    }

    /** The view showing this text (an edit box by its hint), or null. */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        // Views are visited depth-first from the root, so the first one showing the text wins.
        for (T view : found) {
            // Edit boxes are matched by their hint, so a box is still found after text has been
            // typed into it.
            CharSequence shown = view instanceof EditText ? view.getHint() : view.getText();
            if (shown != null && text.equals(shown.toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Waits up to 10 s for the page to finish. Gives 0 when the result carries no pay_state.
     */
    private static int payState(QcoinActivity pay) throws InterruptedException {
        await(() -> pay.isFinishing());
        return shadowOf(pay).getResultIntent().getIntExtra("pay_state", 0);
    }

    private static void pay(QcoinActivity page, String pwd) {
        find(content(page), EditText.class, "input_pay_pwd").setText(pwd);
        find(content(page), Button.class, "confirm").performClick();
    }

    /** Sets the user's first pay password on an order's page and pays the order with it. */
    public static void payWithNewPassword(QcoinActivity page, String pwd) throws InterruptedException {
        // The order loads in the background, so the button only appears after the page has heard
        // back.
        await(() -> find(content(page), Button.class, "set_pay_pwd") != null);
        find(content(page), Button.class, "set_pay_pwd").performClick();
        find(content(page), EditText.class, "input_new_pwd").setText(pwd);
        find(content(page), EditText.class, "input_pwd_again").setText(pwd);
        find(content(page), EditText.class, "input_answer").setText("blue");
        find(content(page), Button.class, "confirm").performClick();
        // The pay box appears only once the new password is accepted.
        await(() -> find(content(page), EditText.class, "input_pay_pwd") != null);
        pay(page, pwd);
    }

    @Test
    public void paysAnOpenedOrderWithItsPasswordAsBillingAnswers() throws Exception {
        CoinPayEndpoints.openOrder("order-35", "key-35", "3501", "600");
        CoinPayEndpoints.deposit("3501", "1000");
        QcoinActivity page = open("order-35", "key-35");
        // The page shows the amount once the order has loaded.
        await(() -> find(content(page), TextView.class, "600") != null);
        payWithNewPassword(page, "135790");
        // The order is still unpaid on the server after the password goes through, so the page
        // reports 800 with result code 100.
        assertEquals("unpaid", 800, payState(page));
        assertEquals(100, shadowOf(page).getResultCode());

        CoinPayEndpoints.markPaid("order-35");
        // The password is already set, so the reopened page asks for it directly, without the
        // set_pay_pwd step.
        QcoinActivity again = open("order-35", "key-35");
        await(() -> find(content(again), EditText.class, "input_pay_pwd") != null);
        pay(again, "135790");
        assertEquals("paid", 700, payState(again));
    }

    @Test
    public void refusesAnOrderWhoseSignDoesNotMatch() throws Exception {
        CoinPayEndpoints.openOrder("order-35f", "key-35f", "3502", "100");
        CoinPayEndpoints.forgeRecords("order-35f");
        QcoinActivity page = open("order-35f", "key-35f");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("dialog_vertify_failed", find(root, TextView.class, "dialog_vertify_failed").getText().toString());
        // Once the sign check fails, the page never offers to set a password or pay.
        assertEquals(null, find(content(page), Button.class, "set_pay_pwd"));

        find(root, Button.class, "confirm").performClick();
        // Confirming the dialog closes the page with result code 200 and state 800.
        assertEquals(200, shadowOf(page).getResultCode());
        assertEquals(800, payState(page));
    }
}
