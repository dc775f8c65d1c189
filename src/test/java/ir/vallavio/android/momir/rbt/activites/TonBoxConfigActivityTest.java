/*
 * Tests creating a tone box in TonBoxConfigActivity. Each setUp makes a new user who logs in and
 * owns one tone, so the tone spinner has one entry. open selects a time-type spinner index, pick
 * fills a date or time picker dialog, and send taps done and returns the resulting toast. Each
 * test then reads /userToneBoxes/all to check how the picked values and typed caller numbers were
 * stored.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.login.DeviceContacts;
import ir.vallavio.android.momir.rbt.R;

import static app.login.ToneBoxListFragmentTest.*;
import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TonBoxConfigActivityTest {

    /**
     * The fragment tags under which the activity shows its date and time picker dialogs.
     */
    private static final String DATE = "datePickerDialog", TIME = "TIMEPICKER";
    private String phone, pwd;

    @Before
    public void setUp() throws Exception {
        startDevice();
        phone = newPhone();
        pwd = login(phone);
        ownTone(phone, pwd);
    }

    /**
     * Collects every view of the given type depth first into found, without looking inside a view
     * that already matched.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Taps the label, sets the picker it opens (a Persian date, month from 0, or a time) and presses OK. */
    private static void pick(TonBoxConfigActivity activity, int label, String tag, int... values) {
        // idle(50) lets the fragment transaction commit, so the dialog exists when it is looked up
        // by tag.
        activity.findViewById(label).performClick();
        idle(50);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        List<TimePicker> clock = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<>());
        List<NumberPicker> date = find(dialog.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
        // A date dialog has no TimePicker, so its first three NumberPickers in tree order get
        // year, month index and day; it needs at least three values. A time dialog takes hour and
        // minute from the first two values.
        for (int i = 0; clock.isEmpty() && i < 3; i++) {
            date.get(i).setValue(values[i]);
        }
        if (!clock.isEmpty()) {
            clock.get(0).setHour(values[0]);
            clock.get(0).setMinute(values[1]);
        }
        // The positive button applies the picked value, and the idle lets the label update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    private TonBoxConfigActivity open(int timeType) {
        TonBoxConfigActivity activity = Robolectric.buildActivity(TonBoxConfigActivity.class).setup().get();
        Spinner tones = activity.findViewById(R.id.activity_toneBoxConfig_spinner_select_tone);
        // Waiting until the spinner holds the one owned tone makes sure the activity has finished
        // loading before the time type is changed.
        waitFor(() -> tones.getAdapter().getCount() == 1);
        ((Spinner) activity.findViewById(R.id.activity_toneBoxConfig_spinner_timeType)).setSelection(timeType);
        idle(100);
        return activity;
    }

    private String send(TonBoxConfigActivity activity) {
        ShadowToast.reset();
        activity.findViewById(R.id.activity_toneBoxConfig_rl_btn_done).performClick();
        // The toast is reset first, so an earlier toast is not taken for this send's answer.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void specificDaysFromPersianPickersWithTypedCallerMakeABox() throws Exception {
        // Spinner index 3 is the time type that takes both a start date and an end date as well as
        // the times.
        TonBoxConfigActivity activity = open(3);
        // The month is passed as an index from 0, so 11 shows as 12 in the label, as the
        // "1403/12/29" assertion checks.
        pick(activity, R.id.activity_toneBoxConfig_txt_date_start, DATE, 1403, 11, 29);
        pick(activity, R.id.activity_toneBoxConfig_Time_start_txt, TIME, 8, 5);
        pick(activity, R.id.activity_toneBoxConfig_date_end, DATE, 1404, 0, 1);
        pick(activity, R.id.activity_toneBoxConfig_Time_end_txt, TIME, 21, 30);
        assertEquals("1403/12/29", ((TextView) activity.findViewById(R.id.activity_toneBoxConfig_txt_date_start)).getText().toString());
        assertEquals("21:30", ((TextView) activity.findViewById(R.id.activity_toneBoxConfig_Time_end_txt)).getText().toString());
        ((EditText) activity.findViewById(R.id.activity_toneBoxConfig_editxt_phone_number)).setText("0912 345 6789");

        // A successful send shows the creation toast and finishes the activity.
        assertEquals(" حالت پخش جدید ایجاد شد", send(activity));
        assertTrue(activity.isFinishing());
        String boxes = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd);
        // The Persian picks are stored as Gregorian "yyyy-MM-dd HH:mm:ss" strings, with each
        // picked time as the time of day.
        assertTrue(boxes, boxes.contains("\"startTime\":\"2025-03-19 08:05:00\""));
        assertTrue(boxes, boxes.contains("\"endTime\":\"2025-03-21 21:30:00\""));
        // "0912 345 6789" is stored as ten digits, with the spaces and the leading 0 removed.
        assertTrue(boxes, boxes.contains("\"callerNumber\":\"9123456789\""));
    }

    @Test
    public void wrongRangeIsAnsweredThenWeeklyDaysGoWithPlusNineEightCaller() throws Exception {
        // Index 1 uses times only. A start of 18:00 after an end of 09:00 gets the range error and
        // leaves the activity open.
        TonBoxConfigActivity activity = open(1);
        pick(activity, R.id.activity_toneBoxConfig_Time_start_txt, TIME, 18, 0);
        pick(activity, R.id.activity_toneBoxConfig_Time_end_txt, TIME, 9, 0);
        ((EditText) activity.findViewById(R.id.activity_toneBoxConfig_editxt_phone_number)).setText("+98 912 345 6789");
        assertEquals("بازه تاریخ یا ساعت وارد شده اشتباه است!", send(activity));
        assertFalse(activity.isFinishing());

        ((Spinner) activity.findViewById(R.id.activity_toneBoxConfig_spinner_timeType)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.activity_toneBoxConfig_spinner_startWeek)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.activity_toneBoxConfig_spinner_endWeek)).setSelection(6);
        idle(100);
        // Switching to index 2 with week spinners at 1 and 6 succeeds. The weekdays are stored as
        // fixed date strings, the start at 00:00:00 and the end at 23:59:59. The "+98" caller
        // reduces to the same ten digits.
        assertEquals(" حالت پخش جدید ایجاد شد", send(activity));
        String boxes = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd);
        assertTrue(boxes, boxes.contains("\"startTime\":\"2001-01-07 00:00:00\",\"endTime\":\"2001-01-05 23:59:59\""));
        assertTrue(boxes, boxes.contains("\"callerNumber\":\"9123456789\""));
    }

    @Test
    public void badNumbersAreRefusedAndAnEditedNumberReplacesARejectedOne() throws Exception {
        TonBoxConfigActivity activity = open(1);
        EditText number = activity.findViewById(R.id.activity_toneBoxConfig_editxt_phone_number);
        // A number that is too short and a ten-digit number without the leading 0 are both refused
        // with the error_null_phone_present message.
        for (String bad : new String[]{"0912 345", "912 345 6789"}) {
            number.setText(bad);
            assertEquals(activity.getString(R.string.error_null_phone_present), send(activity));
        }
        pick(activity, R.id.activity_toneBoxConfig_Time_start_txt, TIME, 18, 0);
        pick(activity, R.id.activity_toneBoxConfig_Time_end_txt, TIME, 9, 0);
        // A valid number with a bad range gets the range error. After the number is edited and the
        // start time fixed, the stored caller is the edited number, not the one that was rejected.
        number.setText("0912 345 6789");
        assertEquals("بازه تاریخ یا ساعت وارد شده اشتباه است!", send(activity));
        number.setText("0912 111 2233");
        pick(activity, R.id.activity_toneBoxConfig_Time_start_txt, TIME, 8, 0);
        assertEquals(" حالت پخش جدید ایجاد شد", send(activity));
        String boxes = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd);
        assertTrue(boxes, boxes.contains("\"callerNumber\":\"9121112233\""));
    }

    @Test
    public void pickedContactIsTheCallerOfAnAlwaysBox() throws Exception {
        // Installs one device contact whose number carries the +98 prefix.
        DeviceContacts.install(new String[]{"Reza", "+98 912 111 2233"});
        // Index 0 needs no dates or times; it is stored as timeType "1" with setType "4".
        TonBoxConfigActivity activity = open(0);
        activity.findViewById(R.id.activity_toneBoxConfig_contacts_btn).performClick();
        idle(100);
        androidx.fragment.app.DialogFragment picker = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ContactFragmentDialog");
        RecyclerView contacts = picker.getDialog().findViewById(R.id.dialog_contact_rvContacts);
        // The contact list is filled asynchronously, with one row for the one contact.
        waitFor(() -> contacts.getChildCount() == 1);
        contacts.getChildAt(0).findViewById(R.id.row_contact_view_ll).performClick();
        idle(100);
        // The +98 prefix and spaces are stripped to ten digits in the field, and the picker dialog
        // is dismissed.
        assertEquals("9121112233", ((EditText) activity.findViewById(R.id.activity_toneBoxConfig_editxt_phone_number)).getText().toString());
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());

        assertEquals(" حالت پخش جدید ایجاد شد", send(activity));
        String boxes = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd);
        assertTrue(boxes, boxes.contains("\"timeType\":\"1\",\"setType\":\"4\""));
        assertTrue(boxes, boxes.contains("\"callerNumber\":\"9121112233\""));
    }
}
