/*
 * Shows a paged list of tones. The intent extras TITLE, WHICH_LIST and PATH_URL choose one of six
 * loaders. Each loader shows the lazy-load spinner, sets loading, advances page and sends an
 * asynchronous OkHttp request for 10 items; the search loader sends a POST and the others send a
 * GET. Replies go to handleResponse and failures go to onNetworkError; both run off the UI thread
 * and post their view work to it. The shared fields page, loading and endReached coordinate the
 * first load, pull-to-refresh and scroll-triggered loads.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;

import app.rbt.adapter.ToneListAdapter2;
import app.model.tone.ToneInfo;
import app.model.tone.ToneListResponse;
import app.util.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ListActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private TextView titleView;
    private String title;
    private String listType;
    private String pathUrl;
    private ImageView searchButton;
    private RecyclerView recyclerView;
    private ToneListAdapter2 adapter;
    private AVLoadingIndicatorView progressBar;
    private RelativeLayout backLayout;

    private ArrayList<ToneInfo> items;
    /**
     * Starts at -1 because every loader increments before building its URL, so the first request
     * asks for page 0. Failures and 504 replies step it back so the same page is requested again.
     */
    private int page = -1;
    /**
     * Set by an empty page or a 400 reply; it stops scroll-triggered loads, but the
     * pull-to-refresh listener does not check it.
     */
    private boolean endReached = false;
    /**
     * True from the moment a request is sent until its reply or failure arrives; the scroll
     * listener starts no new load while it is set.
     */
    private boolean loading = false;
    private AVLoadingIndicatorView lazyLoadProgress;
    NetworkChecker connectivity;


    private WaveSwipeRefreshLayout swipeRefresh;

    /**
     * Appends path to the base URL as given. For page 0 the query is
     * "?page=0&size=10&sort=uploadTime,desc".
     */
    private void loadCategory(final String path) {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + path + "?page=" + page + "&size=" + 10 + "&sort=uploadTime,desc";

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        // Each request builds a fresh client, so no client is shared between calls.
        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Runs off the UI thread, so only the Runnable passed to runOnUiThread touches views. loading
     * is cleared first so any outcome, including a swallowed exception, re-enables scroll loading.
     * Any failure stops the spinners; a 504 also shows a server error and steps page back. An
     * answer that can't be read is handled as a network error.
     */
    private void handleResponse(Response response) {
        loading = false;
        try {
            Runnable action;
            if (response.isSuccessful()) {
                //parse
                String json = response.body().string();
                Gson parser = new Gson();
                ToneListResponse responce = parser.fromJson(json, ToneListResponse.class);

                // An empty page ends paging: the spinners stop and items is left unchanged.
                if (responce.getContent().size() < 1) {
                    endReached = true;
                    action = () -> {
                        lazyLoadProgress.smoothToHide();
                        progressBar.hide();
                        swipeRefresh.setRefreshing(false);
                    };
                } else {
                    if (responce.getContent() == null || responce.getContent().size() == 0)
                        return;
                    action = () -> {
                        // The list is changed only inside this UI-thread action, because the
                        // adapter reads the same list while drawing.
                        items.addAll(responce.getContent());
                        adapter.notifyDataSetChanged();
                        lazyLoadProgress.smoothToHide();
                        progressBar.hide();
                        swipeRefresh.setRefreshing(false);
                    };
                }
            } else {
                // Any non-success reply closes its body and stops all three spinners.
                response.close();
                runOnUiThread(() -> {
                    lazyLoadProgress.smoothToHide();
                    progressBar.hide();
                    swipeRefresh.setRefreshing(false);
                });
                // On a 504, page steps back so that the next scroll or pull asks for the same page
                // again; it returns before running any other action.
                if (response.code() == 504) {
                    page--;
                    runOnUiThread(() -> Toast.makeText(ListActivity.this, R.string.server_erorr, Toast.LENGTH_SHORT).show());
                    return;
                }
                // A 400 marks the end of the list and shows a toast. Any other error code only
                // stops the spinners and leaves page advanced.
                if (response.code() == 400) {
                    endReached = true;
                    action = () -> Toast.makeText(ListActivity.this, "پایان لیست", Toast.LENGTH_SHORT).show();
                } else
                    return;
            }
            runOnUiThread(action);
        } catch (Exception e) {
            // A body that cannot be read or parsed is wrapped and reported as a network error,
            // which also steps page back.
            onNetworkError(new IOException(e));
        }
    }

    /**
     * Sends key in three form fields (tone code, tone name and singer name) with the same value in
     * each; onCreate passes the screen title as the key.
     */
    private void search(String key) {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + "rbts/search?page=" + page + "&size=" + 10;

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("toneCode", key);
        formBody.add("toneName", key);
        formBody.add("singerName", key);
        FormBody body = formBody.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }


    /**
     * Uses the same rbts path as loadNewest but sorts by orderTimes, descending.
     */
    private void loadBestselling() {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + "rbts?page=" + page + "&size=" + 10 + "&sort=orderTimes,desc";

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Reads rbt_Offers sorted by uploadTime ascending, the only loader here that sorts oldest
     * first.
     */
    private void loadOffers() {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + "rbt_Offers" + "?page=" + page + "&size=" + 10 + "&sort=uploadTime,asc";

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Reads rbt_Pops, newest upload first.
     */
    private void loadPopular() {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + "rbt_Pops" + "?page=" + page + "&size=" + 10 + "&sort=uploadTime,desc";

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Reads rbts, newest upload first.
     */
    private void loadNewest() {
        lazyLoadProgress.smoothToShow();

        loading = true;
        page++;
        String url = "https://tones.example:82/" + "rbts?page=" + page + "&size=" + 10 + "&sort=uploadTime,desc";

        Request.Builder builder = new Request.Builder();
        builder.url(url);

        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Clears loading and steps page back, so that scrolling or a pull asks the failed page again.
     */
    public void onNetworkError(final IOException e) {
        loading = false;
        page--;
        runOnUiThread(() -> {
            lazyLoadProgress.smoothToHide();
            progressBar.hide();
            swipeRefresh.setRefreshing(false);

            Toast.makeText(ListActivity.this, R.string.network_erorr, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);

        //get intent passed arguments
        title = getIntent().getExtras().getString("TITLE");
        listType = getIntent().getExtras().getString("WHICH_LIST");
        pathUrl = getIntent().getExtras().getString("PATH_URL");
        items = new ArrayList<>();
        adapter = new ToneListAdapter2(items);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.fragment_List_progressBar);

        toolbar = (Toolbar) findViewById(R.id.fragment_list_toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.fragment_list_toolbar_title);
        searchButton = (ImageView) toolbar.findViewById(R.id.fragment_list_toolbar_img_search);
        backLayout = (RelativeLayout) findViewById(R.id.fragment_list_rl_back);
        lazyLoadProgress = (AVLoadingIndicatorView) findViewById(R.id.fragment_List_progressBar_LazyLoad);

        swipeRefresh = (WaveSwipeRefreshLayout) findViewById(R.id.main_swipe);
        swipeRefresh.setColorSchemeColors(Color.WHITE, Color.WHITE);
        swipeRefresh.setWaveColor(Color.argb(255, 169, 32, 122));
        // A pull requests the next page and appends it rather than reloading from page 0; unlike
        // scrolling, it does not check loading or endReached.
        swipeRefresh.setOnRefreshListener(() -> {
            if (listType.equalsIgnoreCase("Bestselling")) {
                loadBestselling();
            } else if (listType.equalsIgnoreCase("Newest")) {
                loadNewest();
            } else if (listType.equalsIgnoreCase("category")) {
                loadCategory(pathUrl);
            } else if (listType.equalsIgnoreCase("Offers")) {
                loadOffers();
            } else if (listType.equalsIgnoreCase("Search")) {
                search(title);
            } else if (listType.equalsIgnoreCase("pop")) {
                loadPopular();
            }

        });
        titleView.setText(title);
        backLayout.setOnClickListener(view -> onBackPressed());

        recyclerView = (RecyclerView) findViewById(R.id.fragment_List_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ListActivity.this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter field now points at the adapter that is attached, which is the one
        // handleResponse notifies; both adapters wrap the same items list.
        adapter = new ToneListAdapter2(items);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger a load.
                if (dy > 0) {  //check for scroll down
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (!loading && !endReached) {
                        // Loads when the last visible row reaches the end and at least 10 items
                        // exist. For example, with 10 items, first visible row 4 and 6 rows
                        // visible, 4 + 6 >= 10 and page 1 is requested. A first page shorter than
                        // 10 items never triggers a load.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 10) {
                            if (listType.equalsIgnoreCase("Bestselling")) {
                                loadBestselling();
                            } else if (listType.equalsIgnoreCase("Newest")) {
                                loadNewest();
                            } else if (listType.equalsIgnoreCase("category")) {
                                loadCategory(pathUrl);
                            } else if (listType.equalsIgnoreCase("Offers")) {
                                loadOffers();
                            } else if (listType.equalsIgnoreCase("Search")) {
                                search(title);
                            } else if (listType.equalsIgnoreCase("pop")) {
                                loadPopular();
                            }
                        }
                    }
                }
            }
        });
        // First load, using the same dispatch as refresh and scroll; an unmatched list type loads
        // nothing.
        if (listType.equalsIgnoreCase("Bestselling")) {
            loadBestselling();
        } else if (listType.equalsIgnoreCase("Newest")) {
            loadNewest();
        } else if (listType.equalsIgnoreCase("category")) {
            loadCategory(pathUrl);
        } else if (listType.equalsIgnoreCase("Offers")) {
            loadOffers();
        } else if (listType.equalsIgnoreCase("Search")) {
            search(title);
        } else if (listType.equalsIgnoreCase("pop")) {
            loadPopular();
        }

        searchButton.setOnClickListener(v -> {
            startActivity(new Intent(ListActivity.this, Search.class));
        });

        // Runs after the first request has already been sent; if offline, the disconnect screen
        // opens on top of this one.
        connectivity = new NetworkChecker(getApplicationContext());
        connected = connectivity.isNetworkConnected();


        if (!connected) {
            Intent intent = new Intent(ListActivity.this, InternetDisconnectActivity.class);
            startActivity(intent);
        }
    }

    //check internet connection status
    Boolean connected = false;

}
