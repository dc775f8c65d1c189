/*
 * Robolectric tests drive WebActivity the way a user reaches it. setUp starts home (MainActivity),
 * openLottery fires the drawer's lottery item and builds the activity home started from that same
 * intent, and each test then checks the page or the screen it sends the user to. Both tests rely
 * on setUp clearing home's started activities first, because openLottery takes the next started
 * one and expects it to be WebActivity.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.vallavio.android.momir.rbt.R;

import static ir.vallavio.android.momir.rbt.AppTestSupport.startDevice;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private MainActivity home;

    @Before
    public void setUp() {
        startDevice();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this, an activity home started while being set up could be the one
        // getNextStartedActivity returns in openLottery.
        shadowOf(home).clearNextStartedActivities();
    }

    /** Opens the lottery page from the drawer, as the user does. */
    private WebActivity openLottery() {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_lottery, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Building WebActivity from the intent home started gives it the extras home attached, as
        // a real launch would.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsAndSearchAndBackWork() {
        WebActivity web = openLottery();
        WebView page = web.findViewById(R.id.fragment_web_view_vw);
        assertEquals(home.getString(R.string.lottary_url), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // Opening the web page is expected to leave home's toolbar, reached through a static
        // getter, GONE.
        assertEquals(View.GONE, MainActivity.getToolbar().getVisibility());
        // Online, loading the page starts nothing; the offline test expects
        // InternetDisconnectActivity at this point instead.
        assertNull(shadowOf(web).getNextStartedActivity());

        web.findViewById(R.id.activity_main_toolbar_img_search).performClick();
        assertEquals(Search.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        web.findViewById(R.id.fragment_web_view_toolbar_arrowBack).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void offlinePageOpensDisconnectScreen() {
        // Set before openLottery so the network is already missing when WebActivity is created.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActivity web = openLottery();
        assertEquals(InternetDisconnectActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
