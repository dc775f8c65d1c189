/*
 * Binds tone box entries of time types 4 and 5 into a row holder last bound to a type 1 box, and
 * checks their schedule text and visible fields. Gson reads the entries, and a bare RecyclerView
 * with a linear layout manager is the parent for the one holder. That holder is reused for every
 * bind, as scrolling would reuse it.
 */
package app.rbt.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.tonebox.ToneBoxEntry;
import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import static app.login.ToneBoxListFragmentTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToneBoxAdapterTest {

    /** Boxes of the month-days (4) and set-year (5) types, which the service may send, bound as the boxes tab binds them, into a row a default box (1) had. */
    @Test
    public void monthDaysAndSetYearTypesWriteTheirSchedule() {
        ArrayList<ToneBoxEntry> boxes = new Gson().fromJson("["
                + "{toneBoxID:'7',timeType:'4',setType:'2',startTime:'2024-05-03 00:00:00',endTime:'2024-05-17 23:59:59',setTime:'2024-05-01 10:00:00'},"
                + "{toneBoxID:'8',timeType:'5',setType:'2',startTime:'2025-03-20 08:00:00',endTime:'2025-04-05 10:00:00',setTime:'2025-06-01 12:00:00'},"
                + "{toneBoxID:'9',timeType:'1',setType:'2',startTime:'2024-05-01 00:00:00',endTime:'2024-05-01 23:59:59'}]",
                new TypeToken<ArrayList<ToneBoxEntry>>() {
                }.getType());
        // The row click action and callback are not exercised here.
        ToneBoxAdapter adapter = new ToneBoxAdapter(boxes, AppController.ClickAction.OPEN_ANOTHER_PAGE, text -> {
        });
        // The type 4 row shows only the days of the month, 03 and 17, while the type 5 row shows
        // Persian calendar dates. The type 5 label ends in two spaces, and assertEquals compares
        // it exactly.
        String[][] rows = {{"روز های ماه از ", "03", "17"}, {"تنظیم شده برای  ", "1404/12/30", "1404/1/16"}};
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        for (int i = 0; i < rows.length; i++) {
            // Binding the type 1 box first leaves the row as that type shows it, so the checks
            // below prove that binding entry i makes the start, separator, end and clock views
            // visible again.
            adapter.onBindViewHolder(holder, 2);
            adapter.onBindViewHolder(holder, i);
            for (int field : new int[]{R.id.row_tone_box_start_txt, R.id.row_tone_box_ta, R.id.row_tone_box_end_txt, R.id.row_tone_box_clock_container}) {
                assertEquals(View.VISIBLE, holder.itemView.findViewById(field).getVisibility());
            }
            assertEquals(rows[i][0], text(holder.itemView, R.id.row_tone_box_type_txt));
            assertEquals(rows[i][1], text(holder.itemView, R.id.row_tone_box_start_txt));
            assertEquals(rows[i][2], text(holder.itemView, R.id.row_tone_box_end_txt));
        }
    }
}
