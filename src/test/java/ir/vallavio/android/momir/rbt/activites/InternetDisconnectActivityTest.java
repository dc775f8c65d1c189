/*
 * Tests the disconnected screen's retry button, which checks connectivity on every tap. With no
 * active network it shows the disconnected toast and stays open. Once a network is active, the
 * same tap finishes the screen.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import ir.vallavio.android.momir.rbt.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetDisconnectActivityTest {

    @Test
    public void retryStaysWhileOfflineAndLeavesOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The default active network is saved before it is cleared, so the test can bring the
        // device back online later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is what the screen treats as offline, and it must be set before
        // the activity is built.
        network.setActiveNetworkInfo(null);
        InternetDisconnectActivity screen = Robolectric.buildActivity(InternetDisconnectActivity.class).setup().get();

        screen.findViewById(R.id.activity_internet_disconnected_button_Main).performClick();
        assertEquals(screen.getString(R.string.internet_disconnected), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Only the network state changes between the two taps, so finishing depends solely on the
        // retry check.
        network.setActiveNetworkInfo(online);
        screen.findViewById(R.id.activity_internet_disconnected_button_Main).performClick();
        assertTrue(screen.isFinishing());
    }
}
