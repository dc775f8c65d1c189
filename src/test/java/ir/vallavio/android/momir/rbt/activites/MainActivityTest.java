/*
 * Starts MainActivity against the service. It checks that every home list fills, that the drawer
 * header shows the name for no login and version 1.0, and that the splash screen the activity
 * starts closes after two seconds. With no active network at start, the disconnected screen is
 * opened instead.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        startDevice();
    }

    private static int items(MainActivity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A list with no adapter yet counts as zero, so waitFor can poll before the lists are set
        // up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void startFillsHomeFromServiceAndSplashClosesAfterTwoSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(AppController.getInstance().regularTypeface);
        // Only the newest and pop lists are waited for; the other four must already hold items by
        // the time these two do.
        waitFor(() -> items(activity, R.id.mainactivity_rv_newest) > 0 && items(activity, R.id.mainactivity_rv_pop) > 0);
        for (int id : new int[]{R.id.mainactivity_rv_category, R.id.mainactivity_rv_best_selling,
                R.id.mainactivity_rv_Offers, R.id.mainactivity_rv_Singers}) {
            assertTrue(items(activity, id) > 0);
        }
        assertEquals("مهمان", ((TextView) activity.findViewById(R.id.nav_header_main_txt_username)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.nav_header_main_version)).getText().toString());

        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // Robolectric records the splash intent without running it, so the splash activity is
        // built here from that intent.
        SplashScreenActivity shown = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // Still open at 1900 ms and finishing by 2100 ms, so the close falls between the two.
        idle(1900);
        assertFalse(shown.isFinishing());
        idle(200);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void offlineStartOpensDisconnectScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before the activity is built makes the start see the device
        // as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(InternetDisconnectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
