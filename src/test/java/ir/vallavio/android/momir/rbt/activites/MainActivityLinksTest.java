/*
 * Checks where the main screen's entry points lead. setUp drains the intents started while the
 * activity was created. Each tap is then followed by opened(), which takes the next started
 * intent. It flattens the intent's class short name and chosen extras into one string for
 * comparison. The checks cover the drawer items, the "more" links above the home lists, the search
 * icon, and banner pages loaded from the service.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.framework.bannerFramework.views.BannerSlider;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLinksTest {

    /**
     * A fresh activity and shadow are built for each test.
     */
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        startDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        // Draining every intent started during creation means the first opened() sees only the
        // tap's intent.
        while (shadow.getNextStartedActivity() != null) {
            // the splash screen
        }
    }

    /** The next screen opened: its class, then its WHICH_LIST, TITLE and WEB_URL (or TONE_CODE). */
    private String opened() {
        Intent intent = shadow.getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        // The package is stripped, leaving the bare class name.
        String text = intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Only the extras present are appended, always in this fixed order; for example,
        // "ListActivity WHICH_LIST=Bestselling TITLE=…".
        for (String key : new String[]{"WHICH_LIST", "TITLE", "WEB_URL", "TONE_CODE"}) {
            if (intent.hasExtra(key)) text += " " + key + "=" + intent.getStringExtra(key);
        }
        return text;
    }

    @Test
    public void drawerItemsMoreLinksAndSearchIconOpenTheirScreens() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item as if the user had chosen it.
        nav.getMenu().performIdentifierAction(R.id.nav_best_sell, 0);
        assertEquals("ListActivity WHICH_LIST=Bestselling TITLE=پرفروش‌ترین‌ها", opened());
        nav.getMenu().performIdentifierAction(R.id.nav_offers, 0);
        assertEquals("ListActivity WHICH_LIST=Offers TITLE=پیشنهاد ویژه", opened());
        nav.getMenu().performIdentifierAction(R.id.nav_newest, 0);
        assertEquals("ListActivity WHICH_LIST=Newest TITLE=جدیدترین‌ها", opened());
        nav.getMenu().performIdentifierAction(R.id.nav_lottery, 0);
        // The lottery page address is built on the service's base address.
        assertEquals("WebActivity WEB_URL=https://tones.example:82/lottery", opened());
        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals("LoginActivity", opened());

        activity.findViewById(R.id.mainactivity_txt__more_best_selling).performClick();
        assertEquals("ListActivity WHICH_LIST=Bestselling TITLE=پرفروش‌ترین‌ها", opened());
        activity.findViewById(R.id.mainactivity_txt__more_pop).performClick();
        assertEquals("ListActivity WHICH_LIST=pop TITLE=محبوب‌ترین‌ها", opened());
        activity.findViewById(R.id.mainactivity_txt__more_newest).performClick();
        assertEquals("ListActivity WHICH_LIST=Newest TITLE=جدیدترین‌ها", opened());
        activity.findViewById(R.id.mainactivity_txt__more_Offers).performClick();
        assertEquals("ListActivity WHICH_LIST=Offers TITLE=پیشنهاد ویژه", opened());
        activity.findViewById(R.id.mainactivity_txt__more_singers).performClick();
        assertEquals("SingerActivity", opened());
        activity.findViewById(R.id.activity_main_toolbar_img_search).performClick();
        // The search icon opens a screen whose short class name is just Search, with none of the
        // listed extras.
        assertEquals("Search", opened());
    }

    @Test
    public void bannerTapsOpenWebPageToneAndSearchList() {
        BannerSlider slider = activity.findViewById(R.id.activityMain_banner_slider);
        // Banners come from the service asynchronously, so the slider has no adapter until they
        // arrive.
        waitFor(() -> slider.getAdapter() != null);
        PagerAdapter pages = slider.getAdapter();
        assertEquals(3, pages.getCount());
        String[] expected = {"WebActivity WEB_URL=https://tones.example:82/lottery",
                "RbtDetails TONE_CODE=710201", "ListActivity WHICH_LIST=Search TITLE=گروه ستاره"};
        for (int i = 0; i < expected.length; i++) {
            ((View) pages.instantiateItem(slider, i)).performClick();
            assertEquals(expected[i], opened());
        }
    }
}
