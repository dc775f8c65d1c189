/*
 * Builds a user with two owned tones and a daily box holding 710102, then opens
 * TonesInToneboxListActivity on that box. It checks the list contents and that a reload changes
 * the backing list only through main-thread work. It then deletes a tone through the confirmation
 * dialog. Every setup request must answer with 000000 before the screen is opened.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import ir.vallavio.android.momir.rbt.R;

import static app.login.ToneBoxListFragmentTest.*;
import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TonesInToneboxListActivityTest {

    @Before
    public void setUp() {
        startDevice();
    }

    @Test
    public void listsBoxTonesAndDeletesOneThroughDialog() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        ownTone(phone, pwd);
        assertTrue(put("/orderTones/", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710102", "resourceID", "2").contains("000000"));
        makeBox(phone, pwd, "daily", "", "08:00:00", "12:00:00");
        // (?s) lets .* cross newlines, and because the leading .* is greedy, the digits of the
        // last toneBoxID in the body are kept.
        String boxId = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd).replaceAll("(?s).*\"toneBoxID\":\"?(\\d+).*", "$1");
        assertTrue(put("/userToneBoxes/TBTones", "phoneNumber", phone, "pwd", pwd, "toneBoxID", boxId,
                "resourceCode", "710102", "resourceID", "2").contains("000000"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TonesInToneboxListActivity.class).putExtra("TONE_BOX_ID", boxId);
        TonesInToneboxListActivity activity = Robolectric.buildActivity(TonesInToneboxListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_tone_into_tonbox_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("باران پاییزی", text(list.getChildAt(0), R.id.row_vertical_list_myRbt_tv_toneName));
        // Keeps the activity's own list and its first element, so replacement can be detected by
        // identity.
        List<?> tones = ReflectionHelpers.getField(activity, "tones");
        Object first = tones.get(0);
        // Calls the private reload by reflection with the same user and box.
        ReflectionHelpers.callInstanceMethod(activity, "loadToneBoxTones", ClassParameter.from(String.class, phone),
                ClassParameter.from(String.class, pwd), ClassParameter.from(String.class, boxId));
        // Waits up to 5 seconds, in 50 steps of 100 ms, until the reload posts work to the main
        // looper, which the looper not being idle shows.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // The posted work has not run yet, so an unchanged first element shows the list was not
        // touched off the main thread. idle(100) then lets the work run.
        assertSame("changed off the main thread", first, tones.get(0));
        idle(100);

        // The delete icon on the first row opens the confirmation dialog under the tag
        // ConfirmDialogToDeleteAndSetDefault.
        list.getChildAt(0).findViewById(R.id.row_vertical_myrbt_img_delete).performClick();
        idle(100);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogToDeleteAndSetDefault")).getDialog();
        assertEquals("حذف راینواز", ((TextView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_title_txt)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_to_delete_default_btn).performClick();
        // Confirming removes the row, leaving the other tone, shows the success toast and closes
        // the dialog.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("شب های تهران", text(list.getChildAt(0), R.id.row_vertical_list_myRbt_tv_toneName));
        assertEquals(activity.getString(R.string.delete_rbt_user_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
