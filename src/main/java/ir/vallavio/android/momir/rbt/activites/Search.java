/*
 * Searches tones by one query that is typed, spoken or tapped, and shows the matching tones page
 * by page in a list, with a row of singers above it. search posts the query to the server and asks
 * for pages of 10. handleResponse then appends each page to the shared results list on the UI
 * thread. The fields page, loading and endReached are shared by the entry points and the scroll
 * listener. Each new query resets page to -1 and clears the list before calling search, while
 * scrolling to the bottom calls search with the stored query to get the next page.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import app.rbt.adapter.SingerNamesAdapter;
import app.rbt.adapter.ToneListAdapter2;
import ir.vallavio.android.momir.rbt.config.AppController;
import app.listener.TextChangeListener;
import app.model.singer.SingerInfo;
import app.model.singer.SingerListResponse;
import app.model.tone.ToneInfo;
import app.model.tone.ToneListResponse;
import app.util.KeyboardUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Search extends AppCompatActivity {

    /**
     * Adapter over results; each change to results is followed by notifyDataSetChanged on it.
     */
    private ToneListAdapter2 adapter;
    private SingerNamesAdapter singerAdapter;
    private ImageView clearButton, searchButton, voiceButton;
    private EditText searchBox;
    private RecyclerView resultsView, singersView;
    private ImageView toolbarBack;
    /**
     * Rows of the current query in page order; pages are appended here and the list is cleared
     * before each new query.
     */
    private ArrayList<ToneInfo> results;
    private String query;
    private AVLoadingIndicatorView progressBar;
    /**
     * Zero-based number of the last page asked; -1 means none yet, so search's increment makes the
     * first request ask page 0. It is stepped back after a network error or a 504 so that the same
     * page is asked again.
     */
    private int page = -1;
    /**
     * Set when a page holds fewer than 10 rows or the server answers 400; scrolling then asks no
     * more pages until a new query clears it.
     */
    private boolean endReached = false;
    /**
     * True while a page request is pending; the scroll listener asks nothing while it is set.
     */
    private boolean loading = false;
    /**
     * The last page request. A new query (page reset to -1) cancels it, so that an earlier query's
     * answer is not added to the new query's rows.
     */
    private Call call;

    /**
     * The page counter is advanced before the url is built, so a call right after a reset asks
     * page 0 and each scroll call asks the one after the last. A new query is recognised by page
     * still being -1 on entry; scroll calls never cancel anything.
     */
    private void search(String query) {
        if (page == -1 && call != null)
            call.cancel();
        // Kept for the scroll listener, which asks the next page of this query, not of the text
        // the box holds by then.
        this.query = query;
        progressBar.smoothToShow();
        // Set before the request goes out, so scroll events during it cannot ask the same page
        // twice.
        loading = true;
        page++;
        String url = "https://tones.example:82/rbts/search?page=" + page + "&size=10";
        FormBody body = new FormBody.Builder()
                .add("toneCode", query)
                .add("toneName", query)
                .add("singerName", query)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The Call is stored before enqueue, so a cancel issued by a following new query reaches
        // this request.
        call = new OkHttpClient.Builder()
                .build()
                .newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also reports here; it is ignored so that a replaced query
                // neither steps page back nor shows a network error over the new one.
                if (!call.isCanceled())
                    onNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(call, response);
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread, so every view change is posted with runOnUiThread.
     * loading is cleared first so that a failed parse, which is swallowed below, still lets
     * scrolling request again. The answer to a cancelled request is dropped, here and when the
     * posted rows would be added.
     */
    private void handleResponse(Call call, Response response) {
        if (call.isCanceled())
            return;
        loading = false;

        try {
            if (response.isSuccessful()) {
                // The whole body is read as one string on the callback thread before Gson parses
                // it.
                String responseData = response.body().string();
                Gson parser = new Gson();
                ToneListResponse toneListResponse = parser.fromJson(responseData, ToneListResponse.class);

                // A page with fewer than 10 rows is the last one: a query with 23 matches gets 10,
                // 10, then 3, and the third page sets endReached. An empty first page also takes
                // this branch, which is how the not-found toast appears.
                if (toneListResponse.getContent().size() < 10) {
                    endReached = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (call.isCanceled())
                                return;
                            results.addAll(toneListResponse.getContent());
                            adapter.notifyDataSetChanged();
                            // results is empty here only when no page of this query had any rows,
                            // so the toast means the query found nothing.
                            if (results.size() == 0) {
                                Toast.makeText(Search.this, R.string.search_not_found, Toast.LENGTH_SHORT).show();
                            }
                            progressBar.smoothToHide();
                        }
                    });
                }else {
                    if (toneListResponse.getContent() == null || toneListResponse.getContent().size() == 0)
                        return;

                    // A full page: rows are appended and endReached stays false, so the next
                    // scroll to the bottom asks another page.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (call.isCanceled())
                                return;
                            results.addAll(toneListResponse.getContent());
                            adapter.notifyDataSetChanged();
                            progressBar.smoothToHide();
                        }
                    });
                }

            }else {
                // Codes other than 504 and 400 change nothing here; loading is already cleared and
                // page keeps its increment, so a later scroll asks the following page.
                switch (response.code()) {
                    case 504:
                        // Undoing the increment makes the next scroll ask the same page again.
                        page--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Search.this, R.string.server_erorr, Toast.LENGTH_SHORT).show();
                                progressBar.hide();
                            }
                        });
                        break;
                    default:
                        break;
                    case 400:
                        // 400 ends paging for this query; rows already shown stay in the list.
                        endReached = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.hide();
                            }
                        });
                        break;
                }
            }
        }catch (Exception ignored) {}
    }

    /**
     * Fetches the singer list once for the horizontal row; a failed or empty answer leaves the row
     * with no adapter. Each tap on a singer starts a fresh search for the text the adapter passes
     * back.
     */
    private void loadSingers() {
        Request request = new Request.Builder()
                .url("https://tones.example:82/pictures")
                .build();

        new OkHttpClient.Builder()
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();

                        try {
                            if (response.isSuccessful()) {
                                Gson parser = new Gson();
                                SingerListResponse singerResponse =
                                        parser.fromJson(responseData, SingerListResponse.class);

                                if (singerResponse.getContent() == null || singerResponse.getContent().size() == 0)
                                    return;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        singerAdapter = new SingerNamesAdapter((ArrayList<SingerInfo>) singerResponse.getContent(), new TextChangeListener() {
                                            @Override
                                            public void onTextChange(String result) {
                                                // Resets paging as any new query does. loading is
                                                // cleared so that a pending page of the old query
                                                // cannot block scrolling; search then cancels that
                                                // page because page is -1.
                                                results.clear();
                                                adapter.notifyDataSetChanged();
                                                page = -1;
                                                endReached = false;
                                                loading = false;
                                                // Filling the box does not search again, because the
                                                // text watcher only toggles the clear button.
                                                searchBox.setText(result);
                                                search(result);
                                                KeyboardUtils.hideKeyboard(Search.this);
                                            }
                                        });

                                        singersView.setAdapter(singerAdapter);
                                        singerAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception ignored) {}
                    }
                });
    }

    /**
     * Asks the system speech recognizer for fa-IR text; the result comes back in onActivityResult
     * under request code 100. If no activity can handle the intent, only a toast is shown.
     */
    private void startVoiceSearch() {
        Intent intent =
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "fa-IR");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        intent
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "fa-IR");
        intent
                .putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "fa-IR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, 100);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the callback thread for a call that was not cancelled. Undoing search's increment
     * means the failed page is asked again: page 2 fails, page goes back to 1, and the next search
     * asks 2.
     */
    public void onNetworkError(IOException e) {
        loading = false;
        page--;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.smoothToHide();
                Toast.makeText(Search.this, R.string.network_erorr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 100: {
                if (resultCode == RESULT_OK && null != data) {
                    // Voice input is a new query, so paging and the list are reset before search.
                    page = -1;
                    endReached = false;
                    results.clear();
                    adapter.notifyDataSetChanged();
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first of the recognizer's candidate texts is used.
                    searchBox.setText(result.get(0));
                    try {
                        // The text is URL-decoded before searching, so "a+b" is searched as "a b".
                        // If decoding throws, for example on a lone "%", the raw text is searched
                        // instead.
                        String decodedText = URLDecoder.decode(searchBox.getText().toString(), "UTF-8");

                        search(decodedText);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                        search(searchBox.getText().toString());
                    }
                }
                break;
            }

        }
    }

    /**
     * The results list and its adapter are created first because every listener wired below uses
     * them; the singer row is requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_search);

        results = new ArrayList<>();
        adapter = new ToneListAdapter2(results);

        toolbarBack = (ImageView) findViewById(R.id.fragment_search_toolbar_back);
        voiceButton = (ImageView) findViewById(R.id.toolbarSearch_iv_voice);
        searchButton = (ImageView) findViewById(R.id.toolbarSearch_iv_backButton);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.fragment_search_progressBar);

        singersView = (RecyclerView) findViewById(R.id.fragment_search_rv_Singers);
        singersView.setHasFixedSize(true);
        singersView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        searchBox = (EditText) findViewById(R.id.toolbarSearch_tv_search_box);
        searchBox.setTypeface(AppController.getInstance().regularTypeface);

        clearButton = (ImageView) findViewById(R.id.toolbarSearch_iv_clearButton);

        // Focus and keyboard are requested at start so typing can begin at once; any failure there
        // is ignored.
        try {
            searchBox.requestFocus();
            KeyboardUtils.showKeyboard(Search.this);
        } catch (Exception e) {
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
            }
        });

        // Only shows or hides the clear button; typing alone never starts a search.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    // The fade plays only when the button turns visible, not on every keystroke.
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                        clearButton.startAnimation(AnimationUtils.loadAnimation(Search.this, android.R.anim.fade_in));
                    }
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box starts no search.
                if (searchBox.getText().toString().length() == 0) {
                } else {
                    page = -1;
                    endReached = false;
                    results.clear();
                    adapter.notifyDataSetChanged();
                    try {
                        String decodedText = URLDecoder.decode(searchBox.getText().toString(), "UTF-8");

                        search(decodedText);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                        search(searchBox.getText().toString());
                    }
                    KeyboardUtils.hideKeyboard(Search.this);
                }
            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter acts on the key event whose action is not down. The listener returns true
                // only after a search starts; other keys and an empty box fall through with false.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (searchBox.getText().toString().length() == 0) {
                        } else {
                            page = -1;
                            endReached = false;
                            loading = false;
                            results.clear();
                            adapter.notifyDataSetChanged();
                            try {
                                query = URLDecoder.decode(searchBox.getText().toString(), "UTF-8");
                                search(query);
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                e.printStackTrace();
                                search(searchBox.getText().toString());
                            }
                            KeyboardUtils.hideKeyboard(Search.this);
                            return true;
                        }
                    }
                return false;
            }
        });

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });

        resultsView = (RecyclerView) findViewById(R.id.fragment_search_List_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsView.setHasFixedSize(true);
        resultsView.setLayoutManager(layoutManager);
        resultsView.setAdapter(adapter);
        adapter = new ToneListAdapter2(results);
        resultsView.setAdapter(adapter);

        // Asks the next page when the user scrolls down and the last row is in view. For example,
        // with 20 rows, the first visible at 12 and 8 visible, 12 + 8 = 20 >= 20 triggers a
        // request.
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy <= 0)
                    return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (!loading && !endReached) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // pastVisibleItems is -1 when no row is laid out. At least 10 rows means a
                        // full first page came back.
                        if (pastVisibleItems >= 0 && (totalItemCount >= 10)) {
                            search(query);
                        }
                    }
                }
            }
        });

        // The singer row is fetched once each time the activity is created.
        loadSingers();
    }

}
