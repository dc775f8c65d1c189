/*
 * Robolectric tests for the contact picker dialogs, fed by DeviceContacts. One checks which picked
 * numbers reach the tone box screen's phone field. The other checks that dialogs on a recreated
 * screen either close or keep working.
 */
package app.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import app.model.record.ToneRecord;
import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.TonBoxConfigActivity;
import ir.vallavio.android.momir.rbt.activites.TonesInToneboxListActivity;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchDialogTest {

    @Before
    public void setUp() {
        startDevice();
    }

    @Test
    public void pickedCallerIsAMobileNumberInTheNineForm() throws Exception {
        login(newPhone());
        // Three contacts in list order: a mobile, a landline and a short number.
        DeviceContacts.install(new String[]{"Ali", "0912 345 6789"}, new String[]{"Home", "021 8888 7777"}, new String[]{"Kian", "0912 345"});
        TonBoxConfigActivity config = Robolectric.buildActivity(TonBoxConfigActivity.class).setup().get();
        config.findViewById(R.id.activity_toneBoxConfig_contacts_btn).performClick();
        waitFor(() -> config.getSupportFragmentManager().findFragmentByTag("ContactFragmentDialog") != null);
        DialogFragment picker = (DialogFragment) config.getSupportFragmentManager().findFragmentByTag("ContactFragmentDialog");
        Dialog dialog = picker.getDialog();
        RecyclerView contacts = dialog.findViewById(R.id.dialog_contact_rvContacts);
        waitFor(() -> contacts.getChildCount() == 3);
        assertEquals("Home", ((TextView) contacts.getChildAt(1).findViewById(R.id.tvContactName)).getText().toString());
        // Tapping the landline only shows a toast, and the short number leaves the dialog open;
        // neither is taken.
        contacts.getChildAt(1).performClick();
        assertEquals(config.getString(R.string.please_select_phonenumber_friend), ShadowToast.getTextOfLatestToast());
        contacts.getChildAt(2).performClick();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_contact_edtxt_search)).setText("Al");
        // Half a second after typing, the list is expected to be empty, with the filtered rows
        // arriving only later.
        Thread.sleep(500);
        assertEquals(0, contacts.getAdapter().getItemCount());
        waitFor(() -> contacts.getChildCount() == 1);
        contacts.getChildAt(0).performClick();
        idle(100);
        // The picked "0912 345 6789" arrives as 9123456789, with its spaces and leading zero gone.
        assertEquals("9123456789", ((EditText) config.findViewById(R.id.activity_toneBoxConfig_editxt_phone_number)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogsShownWhileTheirScreenIsRecreatedKeepWorkingOrClose() throws Exception {
        login(newPhone());
        DeviceContacts.install(new String[]{"Home", "021 8888 7777"});
        // The list screen is opened for tone box id "0"; the tone needs only a name for these
        // dialogs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TonesInToneboxListActivity.class).putExtra("TONE_BOX_ID", "0");
        ActivityController<TonesInToneboxListActivity> screen = Robolectric.buildActivity(TonesInToneboxListActivity.class, intent).setup();
        ToneRecord tone = new Gson().fromJson("{\"toneName\":\"Baran\"}", ToneRecord.class);
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        ToneDeleteDialog.newInstance(tone, "1", "DELETE", screen.get(), () -> { }).show(fragments, "delete");
        ToneDefaultDialog.newInstance(tone, "CHECK", screen.get(), () -> { }).show(fragments, "default");
        ContactSearchDialog.newInstance(screen.get(), text -> { }).show(fragments, "contacts");
        PresentDialogFragment.newInstance("Baran", "Arash", "710101", "1", screen.get()).show(fragments, "gift");
        // Idling lets the show transactions commit, so all four dialogs exist when the activity is
        // recreated.
        idle(100);
        screen.recreate();
        idle(100);
        FragmentManager restored = screen.get().getSupportFragmentManager();
        // After recreation, the delete, default and contact dialogs must be gone rather than
        // restored.
        for (String tag : new String[]{"delete", "default", "contacts"}) {
            assertNull(tag, restored.findFragmentByTag(tag));
        }
        // The gift dialog alone is restored, keeps its tone name and can still open its contact
        // list.
        Dialog gift = ((DialogFragment) restored.findFragmentByTag("gift")).getDialog();
        assertEquals("Baran", ((TextView) gift.findViewById(R.id.dialog_present_to_delete_default_name)).getText().toString());
        gift.findViewById(R.id.dialog_present_btn).performClick();
        RecyclerView contacts = gift.findViewById(R.id.rvContacts);
        waitFor(() -> contacts.getChildCount() == 1);
        contacts.getChildAt(0).performClick();
        // The landline is again refused with the same toast text.
        assertEquals("لطفا شماره موبایل نوافون دوست خود را انتخاب نمایید!", ShadowToast.getTextOfLatestToast());
    }
}
