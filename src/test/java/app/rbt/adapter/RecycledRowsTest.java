/*
 * Checks that adapters clear what a recycled row showed for its previous entry. rebind makes one
 * holder, binds entry 0 and puts a drawable into the picture view as an arrived image would. It
 * then binds entry 1 and requires the picture to be empty. The test runs this for three adapters
 * and checks further views on the rows it gets back.
 */
package app.rbt.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model.record.ToneRecord;
import app.model.singer.SingerInfo;
import app.model.tone.ToneInfo;
import ir.vallavio.android.momir.rbt.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {

    private static <T> ArrayList<T> list(String json, Class<T> type) {
        // TypeToken.getParameterized builds ArrayList<type> at run time, so one helper parses any
        // element class.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** Binds one holder to the first entry, whose picture has come, then to the second, as scrolling reuses it. */
    private static View rebind(RecyclerView.Adapter adapter, int picture) {
        // View type 0 and a bare FrameLayout parent suffice, since no RecyclerView lays the row
        // out.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(picture);
        // Sets the picture directly, as a finished image load for entry 0 would.
        image.setImageResource(android.R.drawable.star_on);
        adapter.onBindViewHolder(holder, 1);
        assertNull(image.getDrawable());
        return holder.itemView;
    }

    @Test
    public void reusedRowsShowNothingOfTheEntryBefore() {
        // The second entry's singerAddress is empty, so no picture can load for it; any drawable
        // left after rebinding came from the first entry.
        String tones = "[{toneID:'1',toneName:'a',singerAddress:'banners.example:84/img/singer-sara.png'},{toneID:'2',toneName:'b',singerAddress:''}]";
        View row = rebind(new MyRbtSelectAdapter(list(tones, ToneRecord.class), "1", null, null), R.id.row_vertical_list_myRbt_iv_thumbnail);
        // The rest of the row must show entry 1's state: badge hidden, check and separator shown,
        // and no background on the default line.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.row_vertical_list_myRbt_iv_badge).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_vertical_myrbt_img_check).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_vertical_marat_v_separator_line).getVisibility());
        assertNull(row.findViewById(R.id.row_vertical_list_myRbt_v_line_default).getBackground());

        rebind(new ToneListAdapter(list(tones, ToneInfo.class), "bestSell"), R.id.rowFragment_thumbnail);

        ArrayList<String> picked = new ArrayList<>();
        // The callback collects whatever a click passes it; a click on the rebound row must pass
        // nothing.
        rebind(new SingerGridAdapter(list("[{singerName:'banners.example:84/img/singer-sara.png',singerCover:'سارا مهرزاد'},{singerName:'x',singerCover:'رایتل'}]",
                SingerInfo.class), picked::add), R.id.row_singer_stagger_ImageView).performClick();
        assertTrue(picked.isEmpty());
    }
}
