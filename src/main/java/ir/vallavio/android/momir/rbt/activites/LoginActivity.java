/*
 * Two-tab screen: a ViewPager holds a LoginFragment and a ToneBoxListFragment, and the TabLayout
 * builds its tabs from the pager's titles. Selecting a page records it in the static currentTab
 * and animates the floating button: it closes on the first tab and opens on the second. The
 * button, tone box list and adapter are static, so they can be reached without an instance;
 * onCreate reassigns fab each time. Once the tabs exist, applyFont sets a font from the assets on
 * their text views.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ir.vallavio.android.momir.rbt.R;

import app.rbt.adapter.ToneBoxAdapter;
import app.login.LoginFragment;
import app.login.ToneBoxListFragment;
import app.model.tonebox.ToneBoxEntry;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static; it refers to the button of the most recently created instance.
     */
    public static FloatingActionButton  fab;

    /**
     * Position 0 or 1, changed only when a page is selected; it is not reset when the activity is
     * recreated.
     */
    public static int currentTab = 0;


    public static ArrayList<ToneBoxEntry> toneBoxList ;
    public static ToneBoxAdapter toneBoxAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.activity_login_fab);
        findViewById(R.id.activity_login_img_toolbar_arrowBack).setOnClickListener(view -> onBackPressed());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager so the tabs are built from its titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:{
                        currentTab =position;
                        // Only plays the closing animation and leaves visibility unchanged; case 1
                        // sets VISIBLE before opening so the button appears again.
                        fab.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fab_close));
                        break;
                    }
                    case 1:{
                        currentTab =position;
                        fab.setVisibility(View.VISIBLE);
                        fab.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fab_open));
                        break;
                    }
                }
            }
        });

        // Runs after setupWithViewPager, because the tab views it walks exist only after that
        // call.
        applyFont();
    }

    /**
     * Assumes the TabLayout's first child is the strip of tabs and that each tab is a ViewGroup;
     * every TextView directly inside a tab gets the font. The font file is loaded from assets on
     * every call.
     */
    private void applyFont() {
        //apply font to tabs

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans Bold.ttf");
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(tf, Typeface.NORMAL);
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order in which fragments are added sets tab positions 0 and 1, which the
        // onPageSelected switch relies on.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LoginFragment(), "رایتون های من");
        adapter.addFragment(new ToneBoxListFragment(), "تنظیم حالت پخش");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in parallel lists. addFragment appends to both, so
     * getPageTitle(i) always matches getItem(i).
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
