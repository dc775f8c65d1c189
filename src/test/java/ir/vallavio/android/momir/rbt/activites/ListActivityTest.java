/*
 * Drives ListActivity against the tone service. open builds the activity from its WHICH_LIST,
 * TITLE and PATH_URL extras. waitForRows polls until the adapter count and the page spinner
 * settle. scrollDown and pull reproduce paging and pull-to-refresh. Pages hold ten rows; an empty
 * page ends paging, while a pull still asks the service. Going offline swaps the JVM's proxy
 * selector, and tearDown always swaps it back.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.vallavio.android.momir.rbt.R;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * Captured when the class loads, so offline(false) can restore the selector that was in place
     * before any test.
     */
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    @Before
    public void setUp() {
        startDevice();
    }

    @After
    public void tearDown() {
        offline(false);
    }

    /** Takes the device off the network, so that the app's new requests fail to connect, or back on. */
    public static void offline(boolean off) {
        // tearDown calls this with false, so a failing test does not leave the following tests
        // offline.
        ProxySelector.setDefault(off ? ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)) : DIRECT);
    }

    /**
     * The path may be null; only the category cases pass one.
     */
    static ListActivity open(String which, String title, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("WHICH_LIST", which).putExtra("TITLE", title).putExtra("PATH_URL", path);
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    static RecyclerView list(ListActivity activity) {
        return activity.findViewById(R.id.fragment_List_recycler);
    }

    static int rows(ListActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    /** Waits until the list shows this many rows and its page spinner is gone. */
    static void waitForRows(ListActivity activity, int count) {
        View lazyLoad = activity.findViewById(R.id.fragment_List_progressBar_LazyLoad);
        // A negative count means "any rows at all", used where the total varies. Requiring the
        // spinner to be gone ensures no page request is still in flight.
        waitFor(() -> (count < 0 ? rows(activity) > 0 : rows(activity) == count) && lazyLoad.getVisibility() == View.GONE);
        // A short idle lets the RecyclerView lay out the new rows, so view holders exist for
        // firstTone.
        idle(10);
    }

    /** The tone name the list shows in its first row. */
    static String firstTone(ListActivity activity) {
        // Row 0 must be laid out; otherwise the holder is null and this throws.
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(R.id.row_vertical_tv_toneName)).getText().toString();
    }

    /** Scrolls up a little, then down to the bottom, as a thumb does. */
    static void scrollDown(RecyclerView list) {
        // Moving up first means the later move down always shifts the list, even when it already
        // sits at the bottom, so scroll callbacks fire each time.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
    }

    /** Drags down from the top of the list and lets go, as a user pulls to refresh. */
    static void pull(ViewGroup view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the move runs from y 10 to 800 in 20-pixel steps, then
        // lifts at 800.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        // Robolectric runs the spinner's animation but doesn't tell the view it ended; a frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(view.getChildAt(1));
    }

    @Test
    public void bestsellingShowsFirstPageNextPageOnScrollAndRowOpensTone() {
        ListActivity activity = open("Bestselling", "پرفروش", null);
        // The first page holds ten rows.
        waitForRows(activity, 10);
        assertEquals("بیداد", firstTone(activity));
        assertEquals("پرفروش", ((TextView) activity.findViewById(R.id.fragment_list_toolbar_title)).getText().toString());

        // Tapping a row opens RbtDetails with that tone's code, id and singer image as extras.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RbtDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("710301", details.getStringExtra("TONE_CODE"));
        assertEquals("7", details.getStringExtra("TONE_ID"));
        assertEquals("banners.example:84/img/singer-bahram.png", details.getStringExtra("TONE_SINGER_IMAGE"));

        scrollDown(list(activity));
        // The second page appends ten more rows.
        waitForRows(activity, 20);
    }

    @Test
    public void eachListTypeLoadsItsOwnTones() {
        // Each case gives the list type, the path, the expected row count and the first tone's
        // name.
        String[][] cases = {
                {"Newest", null, "10", "جنگل"},
                {"Offers", null, "6", "شب های تهران"},
                {"pop", null, "10", "خورشید"},
                {"category", "rbt_Local", "4", "جنگل"},
                {"Search", null, "4", "رقص باد"},
        };
        for (String[] c : cases) {
            ListActivity activity = open(c[0], "گروه ستاره", c[1]);
            waitForRows(activity, -1);
            // The list type is the failure message, and count and name are compared as one string,
            // so a failure names its case and shows both values.
            assertEquals(c[0], c[2] + " " + c[3], rows(activity) + " " + firstTone(activity));
        }
    }

    @Test
    public void emptyPageEndsTheListScrollStopsLoadingPullStillAsks() throws Exception {
        ListActivity activity = open("category", "پاپ", "rbt_Pops");
        View lazyLoad = activity.findViewById(R.id.fragment_List_progressBar_LazyLoad);
        waitForRows(activity, 10);
        scrollDown(list(activity));
        // The spinner shows as soon as the scroll happens, before the answer arrives.
        assertEquals(View.VISIBLE, lazyLoad.getVisibility());
        waitFor(() -> lazyLoad.getVisibility() == View.GONE);
        assertEquals(10, rows(activity));

        scrollDown(list(activity));
        // After an empty page, a further scroll shows no spinner and starts no request.
        assertEquals("no load after the end", View.GONE, lazyLoad.getVisibility());

        // A pull only refreshes while the list is at its top.
        list(activity).scrollToPosition(0);
        idle(10);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.main_swipe);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // The refresh leaves ten rows, so the reloaded page replaces rather than appends.
        assertEquals(10, rows(activity));
    }

    @Test
    public void pageFailingOnPullStopsTheRefreshAndIsAskedAgainOnScroll() throws Exception {
        ListActivity activity = open("Bestselling", "پرفروش", null);
        waitForRows(activity, 10);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.main_swipe);
        // A pull made while offline must stop refreshing on failure rather than spin forever.
        offline(true);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        offline(false);
        scrollDown(list(activity));
        // A real sleep without idling the looper lets answers arrive on network threads, but the
        // row count must not change until the looper runs.
        Thread.sleep(2000);
        assertEquals("rows change on the main thread only", 10, rows(activity));
        // The page that failed on pull is asked for again on scroll, bringing the total to 20.
        waitForRows(activity, 20);
    }

    @Test
    public void errorAnswerEndsTheListWithAToast() {
        // A page number the service refuses (-2) makes it answer 400 Bad Request.
        ListActivity activity = open("category", "پاپ", "rbts?page=-2&p");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("پایان لیست", ShadowToast.getTextOfLatestToast());
        // The error answer adds no rows.
        assertEquals(0, rows(activity));
    }
}
