/*
 * Robolectric tests for sending a tone as a gift from the details screen. They pick the friend's
 * number from DeviceContacts or type it, and check that each refusal leaves the account untouched.
 * They reuse shown and toast from BuyToneDialogTest, and openGift, send and pick each start from
 * the present button or the contact list.
 */
package app.login;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import static app.login.BuyToneDialogTest.shown;
import static app.login.BuyToneDialogTest.toast;
import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PresentDialogFragmentTest {

    @Before
    public void setUp() {
        startDevice();
        RbtDetailsTest.playerAndClockAsOnDevice();
    }

    @After
    public void tearDown() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    private static Dialog openGift(RbtDetails details) {
        details.findViewById(R.id.fragment_rbt_CV_present_btn).performClick();
        return shown(details, "PresentDialogFragment");
    }

    /**
     * Reads the contact name shown in the given laid-out row.
     */
    private static String name(RecyclerView contacts, int row) {
        return ((TextView) contacts.getChildAt(row).findViewById(R.id.tvContactName)).getText().toString();
    }

    @Test
    public void giftGoesToANumberPickedFromSearchedContacts() throws Exception {
        String phone = newPhone(), friend = newPhone();
        login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "3000");
        // Maryam has no number and two rows are expected, so the list shows only the contacts with
        // numbers. Sara holds friend's digits in spaced groups behind an extra 0.
        DeviceContacts.install(new String[]{"Maryam"},
                new String[]{"Sara", "0" + friend.substring(0, 3) + " " + friend.substring(3, 6) + " " + friend.substring(6)},
                new String[]{"Zahra", "+98 935 111 2233"});
        RbtDetails details = RbtDetailsTest.open("710101", "1", "banners.example:84/img/singer-arash.png");
        Dialog gift = openGift(details);
        gift.findViewById(R.id.dialog_present_btn).performClick();
        RecyclerView contacts = gift.findViewById(R.id.rvContacts);
        waitFor(() -> contacts.getChildCount() == 2);
        ((EditText) gift.findViewById(R.id.dialog_present_edtxt_search)).setText("Sar");
        // Half a second after typing, the list is expected to be empty before the search result
        // fills it.
        Thread.sleep(500);
        assertEquals(0, contacts.getAdapter().getItemCount());
        waitFor(() -> contacts.getChildCount() == 1 && name(contacts, 0).equals("Sara"));
        contacts.getChildAt(0).performClick();
        EditText number = gift.findViewById(R.id.dialog_present_edit_user_name);
        // The picked number must reach the field as friend without its first character.
        waitFor(() -> number.getText().toString().equals(friend.substring(1)));

        gift.findViewById(R.id.dialog_present_to_delete_default_btn).performClick();
        toast(details, R.string.buy_is_success);
        assertTrue(get("/_account?phoneNumber=" + friend).contains("\"tones\":1"));
        String account = get("/_account?phoneNumber=" + phone);
        // The 3000 credit is spent, the friend now has one tone and the sender's orders name the
        // friend as receiver.
        assertTrue(account, account.contains("\"credit\":0") && account.contains("\"to\":\"" + friend + "\""));
    }

    /**
     * Opens a new gift dialog, types the number and taps send.
     */
    private static void send(RbtDetails details, String number) {
        Dialog gift = openGift(details);
        ((EditText) gift.findViewById(R.id.dialog_present_edit_user_name)).setText(number);
        gift.findViewById(R.id.dialog_present_to_delete_default_btn).performClick();
    }

    @Test
    public void giftFormRefusesAnEmptyNumberAndShowsEachAnswerWithoutCharging() throws Exception {
        String phone = newPhone(), pwd = login(phone);
        RbtDetails details = RbtDetailsTest.open("710101", "1", "banners.example:84/img/singer-arash.png");
        send(details, "");
        EditText number = shown(details, "PresentDialogFragment").findViewById(R.id.dialog_present_edit_user_name);
        // An empty number is refused on the field itself, and the dialog stays open.
        assertEquals(details.getString(R.string.error_null_phone_present), number.getError().toString());
        number.setText(newPhone().substring(1));
        shown(details, "PresentDialogFragment").findViewById(R.id.dialog_present_to_delete_default_btn).performClick();
        // With no credit yet, the first real send is refused for money.
        toast(details, R.string.user_out_of_money);

        post("/_credit", "phoneNumber", phone, "amount", "3000");
        send(details, "351234567");
        // The number 351234567 is expected to be refused as not subscribed.
        toast(details, R.string.user_does_not_subscribe_to_rbt);

        // A wrong stored password, committed synchronously, is refused next.
        PreferenceManager.getDefaultSharedPreferences(details).edit().putString("password", pwd + "x").commit();
        send(details, newPhone().substring(1));
        toast(details, R.string.wrong_phone_number);
        // Credit is still 3000 with no tones, boxes or orders, so no refused gift charged.
        assertTrue(get("/_account?phoneNumber=" + phone).contains("\"credit\":3000,\"tones\":0,\"boxes\":0,\"orders\":[]"));
    }

    /** Opens the contact list, taps the named contact and returns the number field. */
    private static EditText pick(Dialog gift, String contact) {
        gift.findViewById(R.id.dialog_present_btn).performClick();
        RecyclerView contacts = gift.findViewById(R.id.rvContacts);
        // Waits for exactly four rows, matching the four contacts that the last test installs;
        // every row with the given name is tapped.
        waitFor(() -> contacts.getChildCount() == 4);
        for (int row = 0; row < 4; row++) {
            if (name(contacts, row).equals(contact)) {
                contacts.getChildAt(row).performClick();
            }
        }
        return gift.findViewById(R.id.dialog_present_edit_user_name);
    }

    @Test
    public void pickedMobileNumbersLoseTheirPrefixAndOthersAreRefused() throws Exception {
        login(newPhone());
        DeviceContacts.install(new String[]{"Ali", "+98 912 345 6789"}, new String[]{"Home", "021 8888 7777"},
                new String[]{"Reza", "0912 000 1111", "+98 913 222 3333"}, new String[]{"Kian", "0912 345"});
        RbtDetails details = RbtDetailsTest.open("710101", "1", "banners.example:84/img/singer-arash.png");
        Dialog gift = openGift(details);
        EditText number = pick(gift, "Ali");
        // Ali's +98 number enters the field as 123456789.
        waitFor(() -> number.getText().toString().equals("123456789"));
        pick(gift, "Home");
        pick(gift, "Kian");
        // The landline and the short number are refused with a toast.
        assertEquals("لطفا شماره موبایل نوافون دوست خود را انتخاب نمایید!", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // Idling a second shows that the refusals left the field unchanged.
        assertEquals("123456789", number.getText().toString());

        pick(gift, "Reza");
        // Reza has two numbers, so a list dialog asks which to use; the second one arrives as
        // 132223333.
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            if (numbers.getAdapter().getItem(i).equals("+98 913 222 3333")) {
                shadowOf(numbers).performItemClick(i);
            }
        }
        waitFor(() -> number.getText().toString().equals("132223333"));
    }
}
