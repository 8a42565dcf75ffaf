/*
 * Robolectric tests of the main screen. They check that it shows the stored store, groups amounts
 * as they are typed, opens the selection screen, needs a second back press within a time window to
 * close, and hands a filled form to PayActivity as intent extras. The two forms share the dealer
 * code and name fields but each has its own consent box, amount field and button. The submit
 * helper picks between them and returns the next started intent, or null when nothing started.
 * Hawk values are put before the activity is built.
 */
package com.garvelia.properfuneral;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity main;

    @Before
    public void setUp() {
        Hawk.put("STORE_ID", "S0001");
        Hawk.put("STORE_NAME", "본점");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the text one character at a time, as a keyboard does. */
    static void type(EditText field, String text) {
        // Appending one character at a time fires the text watcher after each keystroke, so
        // grouping is applied to intermediate text such as 1,234 as well as to the final value.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Fills a form and presses its button; form 1 is the general form, form 2 the 48-month plan. */
    static Intent submit(MainActivity main, int form, boolean consent, String amount, String dealerCode) {
        // Only form 1 is treated as the general form; any other number selects the plan form's
        // views.
        boolean first = form == 1;
        ((CheckBox) main.findViewById(first ? R.id.checkbox1 : R.id.checkbox2)).setChecked(consent);
        type(main.findViewById(first ? R.id.approval_input1 : R.id.approval_input2), amount);
        // The dealer code and name fields are shared and type appends to them, so repeated submits
        // in one test lengthen them, for example Kim becomes KimKim.
        type(main.findViewById(R.id.txtCode_input), dealerCode);
        type(main.findViewById(R.id.txtCodeName_input), "Kim");
        main.findViewById(first ? R.id.confirm_btn1 : R.id.confirm_btn2).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity, or null when a rejected form started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsStoredStore() {
        assertEquals("S0001", ((TextView) main.findViewById(R.id.storeId_input)).getText().toString());
        assertEquals("본점", ((TextView) main.findViewById(R.id.storeName_input)).getText().toString());
    }

    @Test
    public void amountFieldsGroupDigitsAsTyped() {
        // Each field is fresh, so the same seven digits must come out as 1,234,567 in both.
        for (int id : new int[] {R.id.approval_input1, R.id.approval_input2}) {
            EditText amount = main.findViewById(id);
            type(amount, "1234567");
            assertEquals("1,234,567", amount.getText().toString());
        }
    }

    @Test
    public void selectButtonOpensSelectActivity() {
        main.findViewById(R.id.select_btn).performClick();
        assertEquals(SelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() {
        main.onBackPressed();
        assertEquals("버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // Advancing the clock 2001 ms moves past the window, so the next press counts as a first
        // press again and only the press after it finishes the screen.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void generalFormOpensPayActivity() {
        // The general form is expected to send interestType 1, wayToPay 0, the amount as an int
        // with its commas removed (1,234,567 becomes 1234567), and the dealer code and name as
        // typed.
        Intent intent = submit(main, 1, true, "1234567", "A1");
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("interestType"));
        assertEquals("0", intent.getStringExtra("wayToPay"));
        assertEquals(1234567, intent.getIntExtra("approvalVal", 0));
        assertEquals("A1", intent.getStringExtra("dealerCode"));
        assertEquals("Kim", intent.getStringExtra("dealerName"));
    }

    @Test
    public void planFormOpensPayActivity() {
        Intent intent = submit(main, 2, true, "500000", "A1");
        // Only wayToPay is checked for the plan form: it must be 1.
        assertEquals("1", intent.getStringExtra("wayToPay"));
    }

    @Test
    public void formWithoutConsentOrAmountOpensNothing() {
        // Each form is tried first unticked with an amount and then ticked with no amount; neither
        // attempt may start an activity, and each must show its own toast.
        for (int form = 1; form <= 2; form++) {
            assertNull(submit(main, form, false, "1000", "A1"));
            assertEquals("동의란에 체크해주세요.", ShadowToast.getTextOfLatestToast());
            ((EditText) main.findViewById(form == 1 ? R.id.approval_input1 : R.id.approval_input2)).setText("");
            assertNull(submit(main, form, true, "", "A1"));
            assertEquals("승인 금액을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void emptyDealerCodeAsksFirst() throws Exception {
        assertNull(submit(main, 1, true, "1000", ""));
        // With an empty dealer code, nothing starts at once; a confirmation dialog comes up first.
        AlertDialog dialog = PayActivityTest.awaitDialog(null);
        assertEquals("딜러코드 없이 결제를 진행하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's result is posted to the main looper, so the looper is run before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertNull(submit(main, 2, true, "1000", ""));
        // Passing the first dialog makes awaitDialog wait for a new one. Choosing the negative
        // button on the plan form must start nothing.
        PayActivityTest.awaitDialog(dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
