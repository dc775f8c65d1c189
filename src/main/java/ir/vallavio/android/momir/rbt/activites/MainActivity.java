/*
 * The home screen of the ringtone catalogue. onCreate forces a right-to-left layout and binds
 * every view field through bindViews, which must run before any view is used. It then starts a
 * Google Play flexible in-app update check, restores stored credentials to log in and fetch the
 * user's tones, fonts the drawer menu, sizes the banner slider and loads the banners. Each
 * onResume fires six independent OkHttp requests, whose callbacks run off the main thread, parse
 * JSON with Gson and return through runOnUiThread to attach fresh adapters to horizontal
 * RecyclerViews. State shared beyond this class lives in the AppController singleton (the enabled
 * flag, stored credentials and cached tones) and in the static usernameText and mainToolbar
 * fields.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import io.fabric.sdk.android.Fabric;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;
import ir.vallavio.android.momir.rbt.framework.bannerFramework.views.BannerSlider;
import ir.vallavio.android.momir.rbt.service.FirebaseTokenTask;

import app.model.banner.Banner;
import app.model.banner.SliderResponse;
import app.model.record.ToneRecord;
import app.model.resource.ResourceListResponse;
import app.model.singer.SingerListResponse;
import app.model.tone.ToneListResponse;
import app.login.RegistrationDialog;
import app.rbt.adapter.CategoryAdapter;
import app.rbt.adapter.SingerNamesAdapter;
import app.rbt.adapter.ToneListAdapter;
import app.util.CustomTypefaceSpan;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.NetworkChecker;
import app.view.config.ImageConfig;
import app.view.config.NamedImagePair;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the navigation drawer's item listener and as the Play Core install-state listener. It
 * also receives permission results, though the shown handler ignores them.
 */
public class MainActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationView.OnNavigationItemSelectedListener, InstallStateUpdatedListener {

    /**
     * Replaced by a new CategoryAdapter each time loadCategories gets a non-empty list.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Static, so it points at the header label of whichever instance ran bindViews last; the login
     * callback writes to it only through runOnUiThread.
     */
    public static TextView usernameText;
    public TextView versionText;
    ScrollView scrollview;
    /**
     * Rewritten by onCreate and by checkConnection; it holds the last connectivity reading, not a
     * live value.
     */
    Boolean connected = false;
    private RecyclerView categoryRecycler;
    private RecyclerView singersRecycler;
    private RecyclerView bestSellingRecycler;
    private RecyclerView offersRecycler;
    private RecyclerView newestRecycler;
    private RecyclerView popRecycler;
    /**
     * Shared by loadBestSelling and loadNewest, so after both finish it holds whichever adapter
     * was created last.
     */
    private ToneListAdapter toneAdapter;
    private ToneListAdapter popAdapter;
    private ToneListAdapter offersAdapter;
    private SingerNamesAdapter singerAdapter;
    /**
     * Image entries handed to bannerSlider; rebuilt on the UI thread in the same order as
     * bannerItems, so slider position i matches bannerItems.get(i).
     */
    List<ImageConfig> sliderBanners;
    /**
     * Last parsed banner response; read again inside the UI-thread runnable to build
     * sliderBanners.
     */
    private SliderResponse bannerResponse;
    /**
     * Banner models indexed by the slider click position to decide where a tap navigates.
     */
    private ArrayList<Banner> bannerItems;

    /**
     * Static toolbar reference exposed through getToolbar and made visible again on every
     * onResume.
     */
    public static Toolbar mainToolbar;
    private DrawerLayout drawerLayout;
    private ImageView searchImage;
    public ImageView menuImage;
    Toolbar toolbarColor;
    RelativeLayout categoryContainer, popContainer;
    View topToolbarView;
    BannerSlider bannerSlider;
    RelativeLayout sliderContainer;

    AVLoadingIndicatorView progressBar;

    /**
     * Created in onCreate; onResume, onActivityResult, onDestroy and the snackbar action all
     * depend on it being non-null.
     */
    AppUpdateManager appUpdateManager;

    TextView moreBestSell, moreNewest, moreOffers, morePop, moreSingers;

    NavigationView navigationView;
    NetworkChecker networkChecker;
    /**
     * Results of the request made in onCreate with code 1 are not acted on; the body is empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The snackbar is indefinite, so it stays until the user acts. Its action calls
     * completeUpdate, which tells Play Core to install the flexible update that has already
     * downloaded. onStateUpdate and onResume call this only after the install status is
     * DOWNLOADED.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar =
                Snackbar.make(findViewById(R.id.activity_main), "بروز رسانی اپلیکیشن", Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white_alpha_C9));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.green_700));
        snackbar.setAction("تایید", view -> {
            appUpdateManager.completeUpdate();
        });
        snackbar.show();
    }

    /**
     * Posts the phone number and password as form fields on a fresh OkHttpClient. enqueue returns
     * immediately, and the callbacks run on an OkHttp worker thread, so neither handler may touch
     * views directly.
     */
    private void login(String userName, String password) {
        RequestBody formBody;
        final okhttp3.Request.Builder builder;
        final OkHttpClient client;
        okhttp3.Request request;
        FormBody.Builder formBuilder;

        formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userName);
        formBuilder.add("pwd", password);
        formBody = formBuilder.build();
        builder = new okhttp3.Request.Builder();
        builder.url("https://rbt-api.example:82/userLogins/");
        builder.post(formBody);
        request = builder.build();
        client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleLoginFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleLoginResponse(response);
            }
        });
    }

    /**
     * The body is read only for a 2xx response. When it lacks the substring "000000", the
     * credentials stored in AppController preferences are blanked, the enabled flag is set true
     * and the drawer name is reset to the fixed label. A body containing it sets enabled false. A
     * non-2xx response is closed unread, and any exception is logged to Crashlytics.
     */
    private void handleLoginResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                // string() consumes and closes the body, so it can be read only once.
                String responseJson = response.body().string();
                if (!responseJson.contains("000000")) {
                    SharedPreferences.Editor editor = AppController.getInstance().preferences.edit();
                    editor.putString("userName", "");
                    editor.putString("password", "");
                    editor.apply();
                    Crashlytics.log("mainActivity: changed user pass form web site login");
                    AppController.getInstance().setEnabled(true);
                    // Hops to the main thread because this runs inside the OkHttp callback.
                    runOnUiThread(() -> usernameText.setText("مهمان"));
                } else AppController.getInstance().setEnabled(false);
            } else response.close();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * A network failure is logged and sets enabled true, the same flag value the
     * rejected-credentials branch sets.
     */
    public void handleLoginFailure(IOException e) {
        Crashlytics.logException(e);
        AppController.getInstance().setEnabled(true);
    }

    /**
     * Wraps the whole title in a span that draws it with the app's regular typeface;
     * INCLUSIVE_INCLUSIVE lets the span cover text inserted at either end.
     */
    private void tintMenuItem(MenuItem item) {
        SpannableString menuTitle = new SpannableString(item.getTitle());
        menuTitle.setSpan(new CustomTypefaceSpan("", AppController.getInstance().regularTypeface), 0, menuTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(menuTitle);
    }

    /**
     * Returns null until bindViews has run in some instance, because the field is static.
     */
    public static Toolbar getToolbar() {
        return mainToolbar;
    }

    /**
     * The three list entries start ListActivity with the same TITLE and WHICH_LIST pairs the
     * "more" buttons use. Lottery opens WebActivity on a string-resource URL, and login opens
     * LoginActivity. Any selection closes the drawer, and returning false leaves the tapped item
     * unmarked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        Intent urlIntent;

        switch (id) {
            case (R.id.nav_best_sell):
                intent = new Intent(MainActivity.this, ListActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.best_sell));
                intent.putExtra("WHICH_LIST", "Bestselling");
                startActivity(intent);
                break;
            case (R.id.nav_offers):
                intent = new Intent(MainActivity.this, ListActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.offers));
                intent.putExtra("WHICH_LIST", "Offers");
                startActivity(intent);
                break;
            case (R.id.nav_newest):
                intent = new Intent(MainActivity.this, ListActivity.class);
                intent.putExtra("TITLE", getResources().getString(R.string.newest));
                intent.putExtra("WHICH_LIST", "Newest");
                startActivity(intent);
                break;
            case (R.id.nav_lottery):
                urlIntent = new Intent(MainActivity.this, WebActivity.class);
                urlIntent.putExtra("WEB_URL", getString(R.string.lottary_url));
                startActivity(urlIntent);
                break;
            case (R.id.nav_login): {
                Intent activityIntent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(activityIntent);
                break;
            }
        }
        // The drawer sits at Gravity.RIGHT because the window is forced to right-to-left layout.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 80) {
            if (resultCode != RESULT_OK) {
                String message = "Update flow failed! Result code: " + resultCode;
            }
        }
        // Code 81 is the one passed to startUpdateFlowForResult. After the user accepts, this
        // activity is registered so onStateUpdate hears when the download completes.
        if (requestCode == 81) {
            if (resultCode == RESULT_OK) {
                appUpdateManager.registerListener(this);
            }
        }
    }

    /**
     * Back first closes an open right-hand drawer instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        // super.onBackPressed, which leaves the activity, is reached only through the else branch,
        // when isDrawerOpen reports the drawer closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_main);
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

        });
        // The update flow starts only when an update is available and the FLEXIBLE type is
        // allowed. A flexible update downloads in the background while the app stays usable.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    startUpdateFlow(appUpdateInfo);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
        // Crashlytics is set up before the login and banner requests below, whose callbacks log to
        // it.
        Fabric.with(this, new Crashlytics());
        FirebaseTokenTask task = new FirebaseTokenTask(this);
        task.execute();
        // Must precede every view access below: searchImage, usernameText, versionText, the
        // recyclers and the slider are all null until this runs.
        bindViews();
        // Request code 1 is not checked anywhere, since onRequestPermissionsResult is empty.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS}, 1);
        searchImage.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, Search.class)));
        // Credentials come from the default SharedPreferences under the keys userName and
        // password. A non-empty user name is shown in the drawer and triggers loadUserTones, which
        // reads its credentials from AppController rather than from these locals. An empty name
        // shows the fixed label and sets enabled true.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userName = preferences.getString("userName", "");
        String password = preferences.getString("password", "");
        if (!userName.equalsIgnoreCase("")) {
            usernameText.setText(userName);
            loadUserTones();
        } else {
            usernameText.setText("مهمان");
            AppController.getInstance().setEnabled(true);
        }
        // The login request is sent only when both stored values are non-empty.
        if (!userName.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
            login(userName, password);
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // Walks one level of submenus: each submenu's items are fonted before their parent item,
        // and any deeper nesting is not visited.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    tintMenuItem(subMenuItem);
                }
            }
            tintMenuItem(mi);
        }
        menuImage = findViewById(R.id.activity_main_img_menu);
        // Looks the drawer up again on each tap and toggles it at the right edge.
        menuImage.setOnClickListener(view -> {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
        });

        networkChecker = new NetworkChecker(getApplicationContext());
        // The result picks which activity is launched over this one, InternetDisconnectActivity
        // when offline or SplashScreenActivity when online, while the setup below still continues
        // here.
        connected = networkChecker.isNetworkConnected();
        if (!connected)
            startActivity(new Intent(this, InternetDisconnectActivity.class));
        else {
            startActivity(new Intent(this, SplashScreenActivity.class));
        }


        /**** version name ****/
        versionText.setText(AppController.getInstance().getAppVersionName());


        KeyboardUtils.hideKeyboard(this);

        /**** banner frame ****/
        ViewGroup.LayoutParams layoutParams = sliderContainer.getLayoutParams();
        // Integer math gives a 16:9 banner, e.g. a 1080 px wide screen gives 1080 * 9 / 16 = 607
        // px (9720 / 16 = 607.5, truncated).
        layoutParams.height = DisplayUtils.getScreenWidth(this) * 9 / 16;
        sliderBanners = new ArrayList<>();
        // The position indexes bannerItems, and the type is matched ignoring case. A web banner
        // opens WebActivity with typeInfo as the URL, RbtDetails opens the tone page with typeInfo
        // as TONE_CODE and a blank id and image, and List opens ListActivity in Search mode titled
        // with typeInfo. Any other type does nothing. String concatenation turns a null typeInfo
        // into the text "null".
        bannerSlider.setOnBannerClickListener(position -> {


            if ((bannerItems.get(position)).getBannerType().equalsIgnoreCase("web")) {
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                intent.putExtra("WEB_URL", "" + (bannerItems.get(position)).getTypeInfo());
                startActivity(intent);

            } else if ((bannerItems.get(position)).getBannerType().equalsIgnoreCase("RbtDetails")) {
                Intent intent = new Intent(MainActivity.this, RbtDetails.class);
                intent.putExtra("TONE_CODE", "" + (bannerItems.get(position)).getTypeInfo());
                intent.putExtra("TONE_ID", "");
                intent.putExtra("TONE_SINGER_IMAGE", "");
                startActivity(intent);
            } else if ((bannerItems.get(position)).getBannerType().equalsIgnoreCase("List")) {
                Intent intent = new Intent(MainActivity.this, ListActivity.class);
                intent.putExtra("WHICH_LIST", "Search");
                intent.putExtra("TITLE", "" + (bannerItems.get(position)).getTypeInfo());
                startActivity(intent);
            }
        });

        Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");

        // Created before loadBanners so the callback's clear and addAll and the click listener
        // always have a list.
        bannerItems = new ArrayList<>();
        loadBanners();


        // All six lists scroll horizontally; their adapters arrive later from the loaders started
        // in onResume.
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        singersRecycler.setHasFixedSize(true);
        singersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        bestSellingRecycler.setHasFixedSize(true);
        bestSellingRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        popRecycler.setHasFixedSize(true);
        popRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        offersRecycler.setHasFixedSize(true);
        offersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        newestRecycler.setHasFixedSize(true);
        newestRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        scrollview = findViewById(R.id.mainactivity_ScrollView);
        // Toolbar and top strip fade in with scroll: alpha is scrollY / 200, so 0 at the top, 0.5
        // at 100 px and 1 at 200 px.
        scrollview.getViewTreeObserver().addOnScrollChangedListener
                (() -> {
                    toolbarColor.setAlpha((float) scrollview.getScrollY() / 200.0F);
                    topToolbarView.setAlpha((float) scrollview.getScrollY() / 200.0F);
                });
        // Each "more" link starts ListActivity with the same TITLE and WHICH_LIST pair as the
        // matching drawer entry; the pop list uses the key "pop".
        moreBestSell.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.best_sell));
            intent.putExtra("WHICH_LIST", "Bestselling");
            startActivity(intent);
        });
        //pop more
        morePop.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.pop_category));
            intent.putExtra("WHICH_LIST", "pop");
            startActivity(intent);
        });
        moreNewest.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.newest));
            intent.putExtra("WHICH_LIST", "Newest");
            startActivity(intent);
        });
        moreOffers.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, ListActivity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.offers));
            intent.putExtra("WHICH_LIST", "Offers");
            startActivity(intent);
        });
        moreSingers.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, SingerActivity.class);
            startActivity(intent);
        });
        // The registration dialog is offered only when the device is online, enabled is set and a
        // stored user name or password is empty. Clearing enabled afterwards means a later check
        // skips the prompt until a path such as the empty-user-name branch or a login result sets
        // it true again.
        if (checkConnection() && AppController.getInstance().enabled) {
            // Ask for registration when user name or password is empty
            if (AppController.getInstance().getUserName().equalsIgnoreCase("") ||
                    AppController.getInstance().getPassword().equalsIgnoreCase(""))
                RegistrationDialog.newInstance(this, new RegistrationDialog.RegistrationCallback() {
                    @Override
                    public void onRegistered() {
                    }
                }).show(getSupportFragmentManager(), "RegistrationDialog");
            AppController.getInstance().setEnabled(false);
        }


    }


    /**
     * Refreshes both networkChecker and connected, then returns the latest reading.
     */
    private boolean checkConnection() {
        networkChecker = new NetworkChecker(this);
        connected = networkChecker.isNetworkConnected();
        networkChecker = new NetworkChecker(MainActivity.this);
        connected = networkChecker.isNetworkConnected();
        return connected;
    }

    /**
     * The local navigationView shadows the field; the field itself is assigned later in onCreate.
     * Username and version labels come from header view 0 of the drawer.
     */
    private void bindViews() {
        mainToolbar = findViewById(R.id.activity_main_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        usernameText = navigationView.getHeaderView(0).findViewById(R.id.nav_header_main_txt_username);
        versionText = navigationView.getHeaderView(0).findViewById(R.id.nav_header_main_version);
        searchImage = findViewById(R.id.activity_main_toolbar_img_search);
        // more
        moreBestSell = findViewById(R.id.mainactivity_txt__more_best_selling);
        morePop = findViewById(R.id.mainactivity_txt__more_pop);
        moreNewest = findViewById(R.id.mainactivity_txt__more_newest);
        moreOffers = findViewById(R.id.mainactivity_txt__more_Offers);
        moreSingers = findViewById(R.id.mainactivity_txt__more_singers);
        // slider container
        sliderContainer = findViewById(R.id.mainactivity_frame);
        progressBar = findViewById(R.id.mainactivity_progressBar);
        // main recycler views
        categoryRecycler = findViewById(R.id.mainactivity_rv_category);
        singersRecycler = findViewById(R.id.mainactivity_rv_Singers);
        bestSellingRecycler = findViewById(R.id.mainactivity_rv_best_selling);
        popRecycler = findViewById(R.id.mainactivity_rv_pop);
        offersRecycler = findViewById(R.id.mainactivity_rv_Offers);
        newestRecycler = findViewById(R.id.mainactivity_rv_newest);
        topToolbarView = findViewById(R.id.mainactivityViewTopToolbar);
        toolbarColor = findViewById(R.id.fragment_main_toolbar_color);
        // container
        categoryContainer = findViewById(R.id.mainactivity_rl_category);
        RelativeLayout bestSellingContainer = findViewById(R.id.mainactivity_rl_best_selling);
        popContainer = findViewById(R.id.mainactivity_rl_pop);
        // scroll view main root
        scrollview = findViewById(R.id.mainactivity_ScrollView);
        bannerSlider = findViewById(R.id.activityMain_banner_slider);
    }

    /**
     * GETs the category list, reads the body before checking the status, and parses it into
     * ResourceListResponse. Only a non-empty content list replaces the adapter on the UI thread.
     * Network failures and parse exceptions leave the row as it was.
     */
    private void loadCategories() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url("https://rbt-api.example:82/categories");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        Gson parser = new Gson();
                        ResourceListResponse resourceList;
                        resourceList = parser.fromJson(responseJson, ResourceListResponse.class);
                        if (resourceList.getContent() != null && resourceList.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                categoryAdapter = new CategoryAdapter((ArrayList) resourceList.getContent());
                                categoryRecycler.setAdapter(categoryAdapter);
                                categoryAdapter.notifyDataSetChanged();
                                // The transition must begin before the visibility change so that
                                // change is animated as a slide from the left.
                                TransitionManager.beginDelayedTransition(categoryContainer, new Slide(Gravity.LEFT));
                                categoryRecycler.setVisibility(View.VISIBLE);
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Only a non-empty slider list changes state. bannerItems is refilled in response order, and
     * sliderBanners is rebuilt in the same order on the UI thread, keeping click positions
     * aligned. The progress indicator is hidden only after such a list has been applied, and parse
     * exceptions are logged to Crashlytics.
     */
    private void loadBanners() {
        Request.Builder builder = new Request.Builder();
        builder.url("http://banners.example:84/API/app/RBT-Android/banner");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        Gson parser = new Gson();
                        bannerResponse = parser.fromJson(responseJson, SliderResponse.class);
                        if (bannerResponse.getSlider() != null && bannerResponse.getSlider().size() != 0) {
                            bannerItems.clear();
                            sliderBanners.clear();
                            bannerItems.addAll(bannerResponse.getSlider());
                            runOnUiThread(() -> {
                                for (int i = 0; i < bannerResponse.getSlider().size(); i++) {
                                    sliderBanners.add(new NamedImagePair(bannerResponse.getSlider().get(i).getImage()));
                                }
                                bannerSlider.setBanners(sliderBanners);
                                progressBar.hide();
                            });
                        }
                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    /**
     * Requests the first 20 tones sorted by orderTimes descending and shows them with the
     * "bestSell" adapter mode, making the row visible.
     */
    private void loadBestSelling() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://rbt-api.example:82/rbts?page=0&size=20&sort=orderTimes,desc");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        ToneListResponse best;
                        Gson parser = new Gson();
                        best = parser.fromJson(responseJson, ToneListResponse.class);

                        if (best.getContent() != null && best.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                toneAdapter = new ToneListAdapter((ArrayList) best.getContent(), "bestSell");
                                bestSellingRecycler.setAdapter(toneAdapter);
                                toneAdapter.notifyDataSetChanged();
                                bestSellingRecycler.setVisibility(View.VISIBLE);

                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Requests the 10 tones with the latest uploadTime. Unlike the best-selling loader, it leaves
     * the row's visibility unchanged.
     */
    private void loadNewest() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://rbt-api.example:82/rbts?page=0&size=10&sort=uploadTime,desc");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        ToneListResponse newest;
                        Gson parser = new Gson();
                        newest = parser.fromJson(responseJson, ToneListResponse.class);
                        if (newest.getContent() != null && newest.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                toneAdapter = new ToneListAdapter((ArrayList) newest.getContent(), "newest");
                                newestRecycler.setAdapter(toneAdapter);
                                toneAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Requests 10 offers sorted by uploadTime ascending, oldest first, into the offers row.
     */
    private void loadOffers() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://rbt-api.example:82/rbt_Offers?page=0&size=10&sort=uploadTime,asc");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        ToneListResponse offers;
                        Gson parser = new Gson();
                        offers = parser.fromJson(responseJson, ToneListResponse.class);

                        if (offers.getContent() != null && offers.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                offersAdapter = new ToneListAdapter((ArrayList) offers.getContent(), "offers");
                                offersRecycler.setAdapter(offersAdapter);
                                offersAdapter.notifyDataSetChanged();

                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Posts the AppController credentials and expects a bare JSON array. The TypeToken supplies
     * the ArrayList<ToneRecord> element type that erasure would otherwise lose. A 2xx response
     * replaces the cached tones in AppController after clearing the old list, and other responses
     * are closed unread.
     */
    private void loadUserTones() {
        RequestBody formBody;
        okhttp3.Request.Builder builder;
        OkHttpClient client;
        okhttp3.Request request;
        FormBody.Builder formBuilder;
        // Building POST form request
        formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", AppController.getInstance().getUserName());
        formBuilder.add("pwd", AppController.getInstance().getPassword());
        formBody = formBuilder.build();
        builder = new okhttp3.Request.Builder();
        builder.url("https://rbt-api.example:82/userLogins/userRbts/");
        builder.post(formBody);
        request = builder.build();
        client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseJson = response.body().string();
                    try {
                        ArrayList<ToneRecord> userTones =
                                new Gson().fromJson(responseJson, new TypeToken<ArrayList<ToneRecord>>() {
                                }.getType());
                        AppController.getInstance().getCachedTones().clear();
                        AppController.getInstance().setCachedTones(userTones);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                } else response.close();
            }
        });
    }

    /**
     * Fills the pop row with the same "bestSell" adapter mode used for best sellers and slides the
     * row in from the right.
     */
    private void loadPops() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://rbt-api.example:82/rbt_Pops?page=-1&size=10&sort=uploadTime,desc");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        ToneListResponse most;
                        Gson parser = new Gson();
                        most = parser.fromJson(responseJson, ToneListResponse.class);

                        if (most.getContent() != null && most.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                popAdapter = new ToneListAdapter((ArrayList) most.getContent(), "bestSell");
                                popRecycler.setAdapter(popAdapter);
                                popAdapter.notifyDataSetChanged();
                                TransitionManager.beginDelayedTransition(popContainer, new Slide(Gravity.RIGHT));
                                popRecycler.setVisibility(View.VISIBLE);
                            });
                        }

                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Requests up to 50 pictures parsed as a singer list. Each adapter gets a SearchResultListener
     * built on this activity.
     */
    private void loadPictures() {
        Request.Builder builder = new Request.Builder();
        builder.url("https://rbt-api.example:82/pictures?page=0&size=50");
        Request request = builder.build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson = response.body().string();
                try {
                    if (response.isSuccessful()) {
                        SingerListResponse singerResponse;
                        Gson parser = new Gson();
                        singerResponse = parser.fromJson(responseJson, SingerListResponse.class);

                        if (singerResponse.getContent() != null && singerResponse.getContent().size() != 0) {
                            runOnUiThread(() -> {
                                singerAdapter = new SingerNamesAdapter((ArrayList) singerResponse.getContent(), new SearchResultListener(MainActivity.this));
                                singersRecycler.setAdapter(singerAdapter);
                                singerAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    /**
     * All six catalogue loaders run on every resume, so returning to the screen rebuilds every
     * row's adapter, while banners load only once, in onCreate. The install-status check re-shows
     * the snackbar when an update finished downloading while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getToolbar().setVisibility(View.VISIBLE);
        loadCategories();
        loadPops();
        loadBestSelling();
        loadOffers();
        loadNewest();
        loadPictures();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener registered in onActivityResult so Play Core no longer calls back into
        // a destroyed activity.
        appUpdateManager.unregisterListener(this);
    }

    /**
     * Only the DOWNLOADED status is handled; other progress states are ignored.
     */
    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Uses request code 81, which onActivityResult matches. A SendIntentException propagates to
     * the caller in onCreate, which prints it.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) throws IntentSender.SendIntentException {
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.FLEXIBLE,
                // The current activity making the update request.
                this,
                // Include a request code to later monitor this update request.
                81);

    }
}
