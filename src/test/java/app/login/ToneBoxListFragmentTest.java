/*
 * Tests the tone box list on LoginActivity's second page against the service, with the data set up
 * through direct HTTP calls. ownTone, put and makeBox are shared with other test classes and build
 * the user's tones and boxes as the app's screens would; text reads a row's TextView. Each test
 * logs in a new number, makes boxes, builds LoginActivity, switches the pager to the boxes tab and
 * waits for the list. It then checks rows, the add button and where clicks lead.
 */
package app.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.concurrent.Semaphore;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.TonBoxConfigActivity;
import ir.vallavio.android.momir.rbt.activites.TonesInToneboxListActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToneBoxListFragmentTest {

    /**
     * Saved so tearDown can undo holdCalls, which replaces the JVM-wide default.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    /** Credits the logged-in user and orders tone 710101 (id 1) through the stand-in, as BuyToneDialog does. */
    public static void ownTone(String phone, String pwd) throws IOException {
        // Credits the user before ordering; the order's answer must contain 000000, and the answer
        // itself is the failure message.
        post("/_credit", "phoneNumber", phone, "amount", "10000");
        String answer = put("/orderTones/", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1");
        assertTrue(answer, answer.contains("000000"));
    }

    public static String put(String path, String... fields) throws IOException {
        // Fields alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // Each call uses a new OkHttpClient; body().string() reads the whole answer and closes the
        // body.
        return new OkHttpClient().newCall(new Request.Builder().url(SERVICE + path).put(form.build()).build())
                .execute().body().string();
    }

    /** Makes a box for tone 710101 through the service call TonBoxConfigActivity sends. */
    public static void makeBox(String phone, String pwd, String action, String caller, String start, String end) throws IOException {
        // Every box made here holds tone 710101 (id 1). start and end are sent as given, whether
        // day numbers, times or full dates.
        String answer = post("/userToneBoxes/setConfiguredTB/", "phoneNumber", phone, "pwd", pwd, "toneCode", "710101",
                "toneID", "1", "action", action, "caller", caller, "start", start, "end", end);
        assertTrue(answer, answer.contains("000000"));
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        startDevice();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void secondTabListsBoxesWithScheduleAndOpensEditorAndBox() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        ownTone(phone, pwd);
        // A weekly box for one caller, running from day 6 to day 5.
        makeBox(phone, pwd, "weekly", "9123456789", "6", "5");

        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        RecyclerView list = boxesTab(activity);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("هفتگی از روز ", text(row, R.id.row_tone_box_type_txt));
        // Day 6 and day 5 come out as the day names asserted here, not as numbers.
        assertEquals("شنبه", text(row, R.id.row_tone_box_start_txt));
        assertEquals("جمعه", text(row, R.id.row_tone_box_end_txt));
        assertEquals("9123456789", text(row, R.id.row_tonebox_txt_caller_number));
        assertEquals(View.VISIBLE, LoginActivity.fab.getVisibility());

        // The add button opens the box editor, and a row click opens that box's tones with its
        // TONE_BOX_ID extra.
        LoginActivity.fab.performClick();
        assertEquals(TonBoxConfigActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.performClick();
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals(TonesInToneboxListActivity.class.getName(), box.getComponent().getClassName());
        assertNotNull(box.getStringExtra("TONE_BOX_ID"));

        // a refresh's boxes come off the main thread; the shown list changes only on it
        makeBox(phone, pwd, "daily", "", "08:00:00", "12:30:00");
        // Holds the reload request so it only proceeds after pause and resume have run.
        Semaphore calls = RegistrationDialogTest.holdCalls(0);
        screen.pause().resume();
        calls.release(1000);
        // Sleeps up to 30 × 100 ms, three seconds, on the test thread without running the main
        // looper. If the count is still 1, the background load has not touched the adapter off the
        // main thread.
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() == 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Once waitFor lets the main thread run, the second box must appear.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    private static RecyclerView boxesTab(LoginActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        return activity.findViewById(R.id.tone_box_list_fragment_recycler);
    }

    @Test
    public void eachTimeTypeWritesItsScheduleAndBoxesComeInIdOrder() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        ownTone(phone, pwd);
        makeBox(phone, pwd, "daily", "", "08:00:00", "12:30:00");
        makeBox(phone, pwd, "startAndEnd", "", "2024-02-29 08:00:00", "2025-03-21 21:30:00");
        makeBox(phone, pwd, "default", "9123456789", "", "");
        // The setTone call adds the fourth row expected below, besides the three boxes.
        assertTrue(post("/userLogins/setTone", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1").contains("000000"));

        RecyclerView list = boxesTab(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // The adapter is attached later, so it is checked for null before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Columns are the type label, start, end, caller text and clock end; a null start means
        // the row hides its start and clock views. Dates show on the Persian calendar: 2024-02-29
        // as 1402/12/10, and 2025-03-21 as 1404/1/1 with no zero padding.
        String[][] rows = {
                {"روزانه از ساعت ", "08:00:00", "12:30:00", "تنظیم شده برای همه تماس ها", "12:30:00"},
                {"تنظیم شده برای روز های ", "1402/12/10", "1404/1/1", "تنظیم شده برای همه تماس ها", "21:30:00"},
                {"راینواز پیش فرض برای شماره خاص ", null, null, "9123456789", "23:59:59"},
                {"راینواز پیش فرض ", null, null, "تنظیم شده برای همه تماس ها", "23:59:59"}};
        for (int i = 0; i < rows.length; i++) {
            // Off-screen rows have no view holder, so each row is scrolled to and laid out before
            // it is fetched.
            list.scrollToPosition(i);
            idle(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.row_tone_box_type_txt));
            if (rows[i][1] == null) {
                assertEquals(View.INVISIBLE, row.findViewById(R.id.row_tone_box_start_txt).getVisibility());
                assertEquals(View.INVISIBLE, row.findViewById(R.id.row_tone_box_clock_container).getVisibility());
            } else {
                assertEquals(rows[i][1], text(row, R.id.row_tone_box_start_txt));
                assertEquals(rows[i][2], text(row, R.id.row_tone_box_end_txt));
            }
            assertEquals(rows[i][3], text(row, R.id.row_tonebox_txt_caller_number));
            assertEquals(rows[i][4], text(row, R.id.row_tone_box_clock_end_txt));
        }
    }

    @Test
    public void userWithoutBoxesIsToldSo() throws Exception {
        // A new number with no boxes at all.
        login(newPhone());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boxesTab(activity);
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.you_dont_have_tonebox)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tone_box_list_fragment_txt).getVisibility());
    }
}
