/*
 * Robolectric tests for buying a tone from the tone details screen. Each test opens the screen
 * through RbtDetailsTest, taps through the buy dialogs, waits for the answer toast and then checks
 * the account text that get returns for the phone. shown and toast are shared helpers, also used
 * by PresentDialogFragmentTest.
 */
package app.login;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;
import ir.vallavio.android.momir.rbt.activites.RbtDetailsTest;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BuyToneDialogTest {

    @Before
    public void setUp() {
        startDevice();
        RbtDetailsTest.playerAndClockAsOnDevice();
    }

    @After
    public void tearDown() {
        // Undoes any choreographer pause left by the test, so the next test's frames run.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    /**
     * Waits until the tagged fragment exists and its dialog has been created, since the fragment
     * can be added before its dialog is built.
     */
    static Dialog shown(RbtDetails details, String tag) {
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void toast(RbtDetails details, int message) {
        String text = details.getString(message);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps a later call from matching a message left over from this one.
        ShadowToast.reset();
    }

    @Test
    public void loggedInUserBuysAndIsOfferedHowToSetTheTone() throws Exception {
        String phone = newPhone();
        login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "3000");
        RbtDetails details = RbtDetailsTest.open("710203", "6", "banners.example:84/img/singer-sara.png");
        details.findViewById(R.id.fragment_rbt_CV_shopping_btn).performClick();
        Dialog buy = shown(details, "ConfirmDialogToBuyRBT");
        assertEquals(details.getString(R.string.confirm_dialog_title) + phone,
                ((TextView) buy.findViewById(R.id.dialog_confirm_to_buy_title_txt)).getText().toString());
        buy.findViewById(R.id.dialog_confirm_to_buy_rbt_btn).performClick();
        toast(details, R.string.buy_is_success);
        // After success the latest dialog is the one offering to set the tone as default.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buy_rbt_default_btn));
        waitFor(() -> RbtDetailsTest.text(details, R.id.fragment_rbt_CV_shopping_txt).equals("خرید شده"));
        String account = get("/_account?phoneNumber=" + phone);
        // The 3000 credit is all spent on the tone, leaving 0 with one tone.
        assertTrue(account, account.contains("\"credit\":0,\"tones\":1"));
    }

    @Test
    public void guestLogsInThenBuysAndIsOfferedHowToSetTheTone() throws Exception {
        String phone = newPhone();
        post("/_credit", "phoneNumber", phone, "amount", "5000");
        RbtDetails details = RbtDetailsTest.open("710201", "4", "banners.example:84/img/singer-sara.png");
        details.findViewById(R.id.fragment_rbt_CV_shopping_btn).performClick();
        Dialog login = shown(details, "RegistrationDialog");
        RegistrationDialog registration = (RegistrationDialog) details.getSupportFragmentManager().findFragmentByTag("RegistrationDialog");
        ((EditText) login.findViewById(R.id.dialog_registration_login_edit_user_name)).setText(phone.substring(1));
        login.findViewById(R.id.dialog_registration_rbt_btn).performClick();
        // The field got the phone without its first character; the loading indicator turning GONE
        // means that first request has finished.
        waitFor(() -> login.findViewById(R.id.dialog_registration_avLoading).getVisibility() == View.GONE);
        // The PIN is read as the digits of the SMS text that get returns for the phone.
        String pin = get("/_sms?phoneNumber=" + phone).replaceAll("\\D", "");
        ((EditText) login.findViewById(R.id.dialog_registration_login_edit_pin_code)).setText(pin);
        login.findViewById(R.id.dialog_registration_rbt_btn).performClick();

        // After login the buy dialog appears without another tap on the shop button.
        shown(details, "ConfirmDialogToBuyRBT").findViewById(R.id.dialog_confirm_to_buy_rbt_btn).performClick();
        toast(details, R.string.buy_is_success);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buy_rbt_default_btn));
        String account = get("/_account?phoneNumber=" + phone);
        // The credit falls from 5000 to 2000 with one tone bought.
        assertTrue(account, account.contains("\"credit\":2000,\"tones\":1"));
        // Zeroing it and idling past a second lets that thread run out inside this test.
        registration.countdown = 0; // its countdown thread outlives the dialog
        idle(1100);
    }

    /**
     * Starts a purchase as a logged-in user: the shop button, then the confirm button of the buy
     * dialog.
     */
    private static void order(RbtDetails details) {
        details.findViewById(R.id.fragment_rbt_CV_shopping_btn).performClick();
        shown(details, "ConfirmDialogToBuyRBT").findViewById(R.id.dialog_confirm_to_buy_rbt_btn).performClick();
    }

    @Test
    public void eachRefusedOrderIsShownAndNotCharged() throws Exception {
        String phone = newPhone(), pwd = login(phone);
        RbtDetails details = RbtDetailsTest.open("710201", "4", "banners.example:84/img/singer-sara.png");
        order(details);
        toast(details, R.string.user_out_of_money);

        // With credit added and the same tone ordered directly, the second refusal is that the
        // tone is already owned.
        post("/_credit", "phoneNumber", phone, "amount", "3000");
        RbtDetailsTest.put("/orderTones", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710201", "resourceID", "4");
        order(details);
        toast(details, R.string.exist_rbt_in_my_rbts);

        // A wrong stored password makes the app send bad credentials; commit writes synchronously,
        // so the next order reads it.
        PreferenceManager.getDefaultSharedPreferences(details).edit().putString("password", pwd + "x").commit();
        order(details);
        toast(details, R.string.wrong_phone_number);
        String account = get("/_account?phoneNumber=" + phone);
        // The 3000 credit went only to the direct order, and a single "kind" entry means one order
        // was recorded, so none of the three refused orders charged.
        assertTrue(account, account.contains("\"credit\":0,\"tones\":1") && account.split("\"kind\"").length == 2);
    }
}
