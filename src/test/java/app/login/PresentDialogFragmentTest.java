package app.login;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;
import ir.vallavio.android.momir.rbt.activites.RbtDetailsTest;

import static app.login.BuyToneDialogTest.shown;
import static app.login.BuyToneDialogTest.toast;
import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PresentDialogFragmentTest {

    @Before
    public void setUp() {
        startDevice();
        RbtDetailsTest.playerAndClockAsOnDevice();
    }

    private static Dialog openGift(RbtDetails details) {
        details.findViewById(R.id.fragment_rbt_CV_present_btn).performClick();
        return shown(details, "PresentDialogFragment");
    }

    private static String name(RecyclerView contacts, int row) {
        return ((TextView) contacts.getChildAt(row).findViewById(R.id.tvContactName)).getText().toString();
    }

    @Test
    public void giftGoesToANumberPickedFromSearchedContacts() throws Exception {
        String phone = newPhone(), friend = newPhone();
        login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "3000");
        DeviceContacts.install(new String[]{"Maryam"},
                new String[]{"Sara", "0" + friend.substring(0, 3) + " " + friend.substring(3, 6) + " " + friend.substring(6)},
                new String[]{"Zahra", "+98 935 111 2233"});
        RbtDetails details = RbtDetailsTest.open("710101", "1", "banners.example:84/img/singer-arash.png");
        Dialog gift = openGift(details);
        gift.findViewById(R.id.dialog_present_btn).performClick();
        RecyclerView contacts = gift.findViewById(R.id.rvContacts);
        waitFor(() -> contacts.getChildCount() == 2);
        ((EditText) gift.findViewById(R.id.dialog_present_edtxt_search)).setText("Sar");
        waitFor(() -> contacts.getChildCount() == 1 && name(contacts, 0).equals("Sara"));
        contacts.getChildAt(0).performClick();
        EditText number = gift.findViewById(R.id.dialog_present_edit_user_name);
        waitFor(() -> number.getText().toString().equals(friend.substring(1)));

        gift.findViewById(R.id.dialog_present_to_delete_default_btn).performClick();
        toast(details, R.string.buy_is_success);
        assertTrue(get("/_account?phoneNumber=" + friend).contains("\"tones\":1"));
        String account = get("/_account?phoneNumber=" + phone);
        assertTrue(account, account.contains("\"credit\":0") && account.contains("\"to\":\"" + friend + "\""));
    }
}
