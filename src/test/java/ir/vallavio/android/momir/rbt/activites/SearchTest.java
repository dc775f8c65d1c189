/*
 * Drives the Search activity through typed, Enter, singer-strip and voice searches, paging on
 * scroll, retrying a failed page, clearing the box and the not-found toast. setUp builds the
 * activity and keeps the views the tests read. tearDown switches the network back on, because
 * ListActivityTest.offline is shared with other tests. Row counts depend on how many service
 * records match each query.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import ir.vallavio.android.momir.rbt.R;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Search activity;
    private EditText box;
    private RecyclerView results;
    private View progress;

    @Before
    public void setUp() {
        startDevice();
        activity = Robolectric.buildActivity(Search.class).setup().get();
        box = activity.findViewById(R.id.toolbarSearch_tv_search_box);
        results = activity.findViewById(R.id.fragment_search_List_recycler);
        progress = activity.findViewById(R.id.fragment_search_progressBar);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails while offline, so the next test does not start offline.
        ListActivityTest.offline(false);
    }

    private int rows() {
        return results.getAdapter().getItemCount();
    }

    /** Waits until the results show this many rows and the spinner is gone. */
    private void waitForRows(int count) {
        // Both conditions are needed because the row count can already match while the next page
        // is still loading. idle(10) then lets pending main-thread work finish.
        waitFor(() -> rows() == count && progress.getVisibility() == View.GONE);
        idle(10);
    }

    @Test
    public void typedSearchPagesOnScrollStopsAtShortPageAndClears() throws Exception {
        View clear = activity.findViewById(R.id.toolbarSearch_iv_clearButton);
        // One typed character is enough to show the clear button.
        box.setText("ی");
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Tapping the toolbar's back-button view submits the typed query in this test.
        activity.findViewById(R.id.toolbarSearch_iv_backButton).performClick();
        // The sleep never runs the main looper, so any rows at this point would have been added
        // off the main thread.
        Thread.sleep(2000);
        assertEquals("rows change on the main thread only", 0, rows());
        // The first page holds 10 rows.
        waitForRows(10);

        // A page that fails is asked again by the next scroll.
        ListActivityTest.offline(true);
        ListActivityTest.scrollDown(results);
        // The failed page adds no rows and shows the network error toast.
        waitFor(() -> activity.getString(R.string.network_erorr).equals(ShadowToast.getTextOfLatestToast()));
        ListActivityTest.offline(false);
        ListActivityTest.scrollDown(results);
        // The retried page adds 4 rows for 14 in total. A page shorter than 10 rows marks the end.
        waitForRows(14);
        ListActivityTest.scrollDown(results);
        // After a short page, scrolling must not show the spinner or load again.
        assertEquals("no load after a short page", View.GONE, progress.getVisibility());

        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void enterSingerStripAndVoiceEachStartAFreshSearch() {
        // A first search is submitted and then replaced by a second one sent with Enter. Even
        // after an extra second, the first search's results must not be mixed into the 10 rows.
        box.setText("ستاره");
        activity.findViewById(R.id.toolbarSearch_iv_backButton).performClick();
        box.setText("ی");
        // Enter is sent as a key-down and key-up pair, as a keyboard sends it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitForRows(10);
        idle(1000);
        assertEquals("the earlier search's rows stay out", 10, rows());

        RecyclerView singers = activity.findViewById(R.id.fragment_search_rv_Singers);
        waitFor(() -> singers.getAdapter() != null);
        idle(10);
        // Tapping the name of the singer at position 1 copies it into the box and runs a new
        // search with 3 rows.
        singers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_singers_name_txt).performClick();
        assertEquals("سارا مهرزاد", box.getText().toString());
        waitForRows(3);

        activity.findViewById(R.id.toolbarSearch_iv_voice).performClick();
        // The voice button starts speech recognition for a result, with fa-IR as the language.
        Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        assertEquals("fa-IR", voice.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("ستاره", "ستاره ها")));
        // The first of the recognised phrases goes into the box, and its search shows 4 rows.
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, heard);
        assertEquals("ستاره", box.getText().toString());
        waitForRows(4);
    }

    @Test
    public void emptyBoxSearchesNothingAndNoMatchSaysNotFound() {
        // An empty box starts no search, so the spinner never shows.
        activity.findViewById(R.id.toolbarSearch_iv_backButton).performClick();
        assertEquals(View.GONE, progress.getVisibility());

        // A query with no matches shows the not-found toast and leaves the list empty.
        box.setText("zzzz");
        activity.findViewById(R.id.toolbarSearch_iv_backButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("نتیجه‌ای پیدا نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());

        ShadowToast.reset();
        // A query containing a percent sign must also end in the not-found toast.
        box.setText("50%");
        activity.findViewById(R.id.toolbarSearch_iv_backButton).performClick();
        waitFor(() -> "نتیجه‌ای پیدا نشد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
