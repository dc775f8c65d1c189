package app.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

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

    /** Credits the logged-in user and orders tone 710101 (id 1) through the stand-in, as BuyToneDialog does. */
    public static void ownTone(String phone, String pwd) throws IOException {
        post("/_credit", "phoneNumber", phone, "amount", "10000");
        String answer = put("/orderTones/", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1");
        assertTrue(answer, answer.contains("000000"));
    }

    public static String put(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url(SERVICE + path).put(form.build()).build())
                .execute().body().string();
    }

    /** Makes a box for tone 710101 through the service call TonBoxConfigActivity sends. */
    public static void makeBox(String phone, String pwd, String action, String caller, String start, String end) throws IOException {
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

    @Test
    public void secondTabListsBoxesWithScheduleAndOpensEditorAndBox() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        ownTone(phone, pwd);
        makeBox(phone, pwd, "weekly", "9123456789", "6", "5");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.tone_box_list_fragment_recycler);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("هفتگی از روز ", text(row, R.id.row_tone_box_type_txt));
        assertEquals("شنبه", text(row, R.id.row_tone_box_start_txt));
        assertEquals("جمعه", text(row, R.id.row_tone_box_end_txt));
        assertEquals("9123456789", text(row, R.id.row_tonebox_txt_caller_number));
        assertEquals(View.VISIBLE, LoginActivity.fab.getVisibility());

        LoginActivity.fab.performClick();
        assertEquals(TonBoxConfigActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.performClick();
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals(TonesInToneboxListActivity.class.getName(), box.getComponent().getClassName());
        assertNotNull(box.getStringExtra("TONE_BOX_ID"));
    }
}
