/*
 * Checks the SingerActivity grid. Rows must appear only through the main thread and must hold
 * exactly the five expected names in order. Tapping a singer opens ListActivity in Search mode
 * with that singer's name as the title. When the first page fails offline, the grid stays empty
 * and the network error toast shows. tearDown switches the network back on for the tests that
 * follow.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.vallavio.android.momir.rbt.R;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingerActivityTest {

    @Before
    public void setUp() {
        startDevice();
    }

    @After
    public void tearDown() {
        ListActivityTest.offline(false);
    }

    @Test
    public void gridDropsSingersWithoutPictureAndTapOpensTheirSearchList() throws Exception {
        // Only create() runs. The two-second sleep never runs the main looper, so the grid must
        // still be empty.
        ActivityController<SingerActivity> controller = Robolectric.buildActivity(SingerActivity.class).create();
        RecyclerView grid = controller.get().findViewById(R.id.activity_singer_recycler_view);
        Thread.sleep(2000);
        assertEquals("singers change on the main thread only", 0, grid.getAdapter().getItemCount());
        SingerActivity activity = controller.start().postCreate(null).resume().visible().get();
        // idle(10) finishes layout so that each position has a view holder.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the loop expects every singer to fit on screen.
        waitFor(() -> grid.getChildCount() > 0);
        idle(10);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView name = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_singer_stagger_txt);
            names.append(name.getText()).append(';');
        }
        assertEquals("آرش نیکان;سارا مهرزاد;بهرام کیانی;نیلوفر آذر;گروه ستاره;", names.toString());

        // Taps the third singer, whose name becomes the list title.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Search", list.getStringExtra("WHICH_LIST"));
        assertEquals("بهرام کیانی", list.getStringExtra("TITLE"));
    }

    @Test
    public void failedFirstPageShowsTheNetworkError() {
        // The network goes offline before the activity is built, so its very first page load
        // fails.
        ListActivityTest.offline(true);
        SingerActivity activity = Robolectric.buildActivity(SingerActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.network_erorr), ShadowToast.getTextOfLatestToast());
        RecyclerView grid = activity.findViewById(R.id.activity_singer_recycler_view);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
