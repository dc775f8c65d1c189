/*
 * Checks the dialog that adds tone 710102 to one of the user's tone boxes from RbtDetails, both
 * across a recreation of the screen and when closed while requests are pending. setUp builds a
 * logged-in user owning two tones and one box through service calls, then opens the details
 * screen. show() puts the dialog up under TAG and can wait for its box list. addToFirstBox picks
 * the first row and confirms the AlertDialog that row opens.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;
import ir.vallavio.android.momir.rbt.activites.RbtDetailsTest;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ToneBoxDialogFragmentTest {

    /**
     * show() and dialog() both use this tag, so the restored fragment is still found after
     * recreate().
     */
    private static final String TAG = "AddToneToTonBoxConfigDialogFragment";
    private final ProxySelector proxies = ProxySelector.getDefault();
    /**
     * RbtDetails is built from this same intent in setUp and again in recreate(), so its extras
     * never differ.
     */
    private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RbtDetails.class)
            .putExtra("TONE_CODE", "710102").putExtra("TONE_ID", "2").putExtra("TONE_SINGER_IMAGE", "");
    private ActivityController<RbtDetails> details;

    /** A user with tones 710101 and 710102 and a box for the first, on the second's details screen. */
    @Before
    public void setUp() throws Exception {
        startDevice();
        RbtDetailsTest.playerAndClockAsOnDevice();
        String phone = newPhone(), pwd = login(phone);
        ToneBoxListFragmentTest.ownTone(phone, pwd);
        // The second tone is ordered as well, so the user holds both 710101 and 710102; the box is
        // made for 710101 only.
        ToneBoxListFragmentTest.put("/orderTones/", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710102", "resourceID", "2");
        ToneBoxListFragmentTest.makeBox(phone, pwd, "daily", "", "08:00:00", "12:30:00");
        details = Robolectric.buildActivity(RbtDetails.class, intent).setup();
    }

    /** The screen and its dialog made anew from their saved state, as after a rotation. */
    private void recreate() {
        Bundle state = new Bundle();
        details.saveInstanceState(state).pause().stop().destroy();
        details = Robolectric.buildActivity(RbtDetails.class, intent).setup(state);
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        // Both settings are process-wide, so they are reset here before the next test runs.
        ShadowChoreographer.setPaused(false);
    }

    /** Shows the dialog as the details screen does and, if asked, waits until it lists the box. */
    private RecyclerView show(boolean wait) {
        ToneBoxDialogFragment.newInstance("شب های تهران", "سارا مهرزاد", "710102", "2", "", details.get(), () -> {
        }).show(details.get().getSupportFragmentManager(), TAG);
        // Gives the show transaction and the dialog's first layout time to run before the recycler
        // view is looked up.
        idle(100);
        RecyclerView boxes = dialog().getDialog().findViewById(R.id.rbt_config_dialog_recyclerView_configs);
        if (wait) {
            // A single row is expected: the box made in setUp.
            waitFor(() -> boxes.getChildCount() == 1);
        }
        return boxes;
    }

    private ToneBoxDialogFragment dialog() {
        return (ToneBoxDialogFragment) details.get().getSupportFragmentManager().findFragmentByTag(TAG);
    }

    private void addToFirstBox(RecyclerView boxes) {
        // The row click opens an AlertDialog, and its positive button confirms the add.
        boxes.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aDialogRecreatedWithItsScreenStillAddsTheToneAndCloses() {
        show(true);
        recreate();
        // After recreate() the fragment is a new instance, so its recycler view must be looked up
        // again and waited on until it refills.
        RecyclerView boxes = dialog().getDialog().findViewById(R.id.rbt_config_dialog_recyclerView_configs);
        waitFor(() -> boxes.getChildCount() == 1);
        addToFirstBox(boxes);
        // showedToast searches every toast shown, so the success is found even if another toast
        // came later.
        waitFor(() -> ShadowToast.showedToast(details.get().getString(R.string.set_rbt_to_user_success)));
        dialog().getDialog().findViewById(R.id.rbt_config_dialog_close).performClick();
        idle(100);
        assertNull(dialog());
    }

    @Test
    public void closingBeforeTheAnswersCrashesNothing() {
        assertEquals(new ArrayList<>(), LoginFragmentTest.uncaught(() -> {
            // First case: the box list request is held while the dialog is dismissed, then
            // released after it is gone.
            Semaphore calls = RegistrationDialogTest.holdCalls(0);
            show(false);
            dialog().dismiss();
            idle(100);
            calls.release(1000);
            idle(1500);

            RecyclerView boxes = show(true);
            // Second case: with the list loaded, the add request is held instead. A new
            // holdCalls(0) is needed because the earlier semaphore already has 1000 permits.
            calls = RegistrationDialogTest.holdCalls(0);
            addToFirstBox(boxes);
            dialog().dismiss();
            idle(100);
            calls.release(1000);
            idle(1500);
        }));
    }
}
