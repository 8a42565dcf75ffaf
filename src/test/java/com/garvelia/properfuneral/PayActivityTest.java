package com.garvelia.properfuneral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Before
    public void setUp() {
        Hawk.put("USER_ID", "merchant01");
    }

    /** Opens PayActivity on the intent that MainActivity's form sends. */
    static PayActivity open(int form, String amount) {
        // A new MainActivity is built on each call, so the form fields that submit appends to
        // start empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(PayActivity.class, MainActivityTest.submit(main, form, true, amount, "A1"))
                .setup().get();
    }

    static void fill(PayActivity pay, String card, String mon, String year) {
        // The card is cut into four-digit groups, so a 14-digit number fills them as 4111, 1111,
        // 1111, 11. A number shorter than 12 digits makes substring throw for the last group.
        int[] groups = {R.id.cardNum1, R.id.cardNum2, R.id.cardNum3, R.id.cardNum4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pay.findViewById(groups[i])).setText(card.substring(i * 4, Math.min(card.length(), i * 4 + 4)));
        }
        ((EditText) pay.findViewById(R.id.valid_mon)).setText(mon);
        ((EditText) pay.findViewById(R.id.valid_year)).setText(year);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times, 50 ms apart, for about 30 seconds in all, running the main looper
        // each time so that posted callbacks execute; the final assertTrue fails the test on
        // timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for an alert dialog other than the progress dialog and the one given. */
    static AlertDialog awaitDialog(AlertDialog before) throws InterruptedException {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so without the instanceof test the progress
            // dialog would count as the awaited alert.
            return latest != null && latest != before && !(latest instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the card, presses confirm and waits for the stand-in's answer. */
    static void pay(PayActivity pay, String card) throws Exception {
        waitFor(() -> {
            // A plain TCP connect only shows that something accepts connections on port 443, not
            // that it is PayGateway.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        fill(pay, card, "05", "30");
        pay.findViewById(R.id.confirm_btn).performClick();
        // The latest dialog just after the click is taken to be the progress dialog, and the wait
        // ends once it is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void generalFormOffersLumpSumAndInstalments() {
        PayActivity pay = open(1, "1234567");
        assertEquals("1,234,567", ((TextView) pay.findViewById(R.id.totlaPrice_input)).getText().toString());
        assertEquals("", ((TextView) pay.findViewById(R.id.txtInstallmentName)).getText().toString());
        Spinner spinner = pay.findViewById(R.id.spinner2);
        // 24 entries: a lump sum, then 2 to 24 months, with 2 to 6 marked interest-free; there is
        // no 1-month entry.
        assertEquals(24, spinner.getCount());
        assertEquals("일시불", spinner.getItemAtPosition(0));
        assertEquals("02개월(무이자)", spinner.getItemAtPosition(1));
        assertEquals("06개월(무이자)", spinner.getItemAtPosition(5));
        assertEquals("07개월", spinner.getItemAtPosition(6));
        assertEquals("24개월", spinner.getItemAtPosition(23));
    }

    @Test
    public void planFormOffersFortyEightMonths() {
        PayActivity pay = open(2, "500000");
        Spinner spinner = pay.findViewById(R.id.spinner2);
        // The plan form offers a single 48-month entry, and unlike the general form it fills the
        // instalment name.
        assertEquals(1, spinner.getCount());
        assertEquals("48개월", spinner.getItemAtPosition(0));
        assertEquals("올바른장례", ((TextView) pay.findViewById(R.id.txtInstallmentName)).getText().toString());
    }

    @Test
    public void fullFieldsMoveFocusOn() {
        PayActivity pay = open(1, "1000");
        int[] order = {R.id.cardNum1, R.id.cardNum2, R.id.cardNum3, R.id.cardNum4, R.id.valid_mon, R.id.valid_year};
        // Five steps for six fields: each full field (four digits, or two for the month) must pass
        // focus to the next one; the year is last and is not typed.
        for (int i = 0; i < 5; i++) {
            MainActivityTest.type(pay.findViewById(order[i]), i < 4 ? "4111" : "05");
            assertTrue(pay.findViewById(order[i + 1]).isFocused());
        }
    }

    @Test
    public void confirmWithMissingInputSendsNothing() {
        PayActivity pay = open(1, "1000");
        // Each row breaks one input while the others stay valid: a 14-digit card, a one-digit
        // month, a one-digit year, and a zero amount, each paired with the toast it must raise.
        String[][] cases = {
                {"41111111111111", "05", "30", "1,000", "카드번호를 입력해주세요."},
                {"4111111111111111", "5", "30", "1,000", "카드 유효기간(월)을 정확히 입력해주세요."},
                {"4111111111111111", "05", "3", "1,000", "카드 유효기간(년)을 정확히 입력해주세요."},
                {"4111111111111111", "05", "30", "0", "금액을 정확히 입력해주세요."}};
        for (String[] c : cases) {
            fill(pay, c[0], c[1], c[2]);
            ((EditText) pay.findViewById(R.id.totlaPrice_input)).setText(c[3]);
            pay.findViewById(R.id.confirm_btn).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // A null latest dialog means no progress dialog was ever shown, so no request was sent for
        // any case.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void planPaymentIsApprovedAndClosesOnMove() throws Exception {
        PayActivity pay = open(2, "500000");
        pay(pay, "4111111111111111");
        // The plan payment sends instalment code 95, which PayGateway accepts alongside 00 and 02
        // to 24.
        assertEquals("95", pay.customer.mInstallmentVal);
        AlertDialog done = awaitDialog(null);
        assertEquals("결제완료", shadowOf(done).getTitle().toString());
        // Confirming the completion dialog must finish the payment screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void generalPaymentWithInstalmentsIsApproved() throws Exception {
        PayActivity pay = open(1, "1234567");
        ((Spinner) pay.findViewById(R.id.spinner2)).setSelection(2);
        pay(pay, "4111111111111111");
        assertEquals("03", pay.customer.mInstallmentVal);
        // The Java literal A1\\Kim is A1\Kim: the dealer code and the dealer name joined by one
        // backslash.
        assertEquals("A1\\Kim", pay.customer.dealerId);
        assertEquals("결제완료", shadowOf(awaitDialog(null)).getTitle().toString());
    }

    @Test
    public void declinedCardShowsGatewayMessage() throws Exception {
        PayActivity pay = open(1, "1000");
        // Changing only the last digit of a Luhn-valid number shifts the checksum by one, so
        // PayGateway rejects the card; its O_Message1 text is shown as a toast and the screen
        // stays open.
        pay(pay, "4111111111111112");
        assertEquals("카드번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }
}
