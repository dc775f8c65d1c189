/*
 * Shows singers in a four-column grid and loads them from the server in pages of 50 as the user
 * scrolls down. loadNextPage advances page and sets loading. Its callback appends the page to
 * singers on the UI thread, then drops entries lacking a cover or a name. The scroll listener
 * calls it again when the last cell is in view and neither loading nor endReached is set. Tapping
 * a singer opens ListActivity with the tapped text as its title and "Search" as the list kind.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.vallavio.android.momir.rbt.R;
import app.rbt.adapter.SingerGridAdapter;
import app.listener.TextChangeListener;
import app.model.singer.SingerInfo;
import app.model.singer.SingerListResponse;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SingerActivity extends AppCompatActivity {

    /**
     * Backing list of the grid adapter; it is appended to and filtered inside runOnUiThread.
     */
    private ArrayList<SingerInfo> singers;
    private SingerGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Zero-based number of the last page asked; -1 before the first load, so the first request
     * asks page 0.
     */
    private int page = -1;
    private boolean endReached = false;
    private boolean loading = false;


    private void loadNextPage() {
        // Set before the request so that scroll events while it is pending do not ask the same
        // page again.
        loading = true;
        page++;

        Request request = new Request.Builder()
                .url("https://tones.example:82/pictures" + "?page=" + page + "&size=50")
                .build();

        new OkHttpClient.Builder()
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The next scroll asks the failed page again.
                        loading = false;
                        page--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SingerActivity.this, R.string.network_erorr, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Cleared first so that a parse failure, swallowed below, still lets the
                        // next scroll ask again; whether that asks a new page depends on
                        // endReached.
                        loading = false;

                        String responseData = response.body().string();

                        try {
                            if (response.isSuccessful()) {
                                Gson parser = new Gson();
                                SingerListResponse singerListResponse = parser.fromJson(responseData, SingerListResponse.class);

                                // A page shorter than 50 is the last one.
                                if (singerListResponse.getContent().size() < 50)
                                    endReached = true;

                                if (singerListResponse.getContent() == null || singerListResponse.getContent().size() == 0)
                                    return;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The filter below runs over the whole list after each
                                        // append, so rows from earlier pages are checked again.
                                        singers.addAll(singerListResponse.getContent());

                                        // drop singers without a usable cover or name
                                        for (int i = 0; i < singers.size(); i++) {
                                            // equalsIgnoreCase makes "None" or "NONE" count as
                                            // missing too.
                                            if (singers.get(i).getSingerCover() != null && !singers.get(i).getSingerCover().equalsIgnoreCase("none") && !singers.get(i).getSingerCover().equalsIgnoreCase("")
                                                    && singers.get(i).getSingerName() != null && !singers.get(i).getSingerName().equalsIgnoreCase("none") && !singers.get(i).getSingerName().equalsIgnoreCase(""))
                                                continue;

                                            // Stepping i back lets the next pass check the entry
                                            // that slid into slot i; removing index 3 moves the
                                            // old index 4 there.
                                            singers.remove(i);
                                            i--;
                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception ignored) {}
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singer);

        findViewById(R.id.activity_singer_rl_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_singer_recycler_view);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager=new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        singers = new ArrayList<>();
        // The grid reports a tapped singer's text, which becomes the title of the list that opens.
        adapter = new SingerGridAdapter(singers, new TextChangeListener() {
            @Override
            public void onTextChange(String result) {
                Intent intent = new Intent(SingerActivity.this, ListActivity.class);
                intent.putExtra("TITLE", result);
                intent.putExtra("WHICH_LIST", "Search");
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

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
                        // Pages are asked until one holds fewer than 50 singers; the grid can show
                        // fewer, as singers without a picture or name are dropped. For example,
                        // first 40 plus 12 visible makes 52 >= 52, which loads the next page.
                        if (pastVisibleItems >= 0) {
                            loadNextPage();
                        }
                    }
                }
            }
        });

        // The first page is asked at creation; later pages come only from scrolling.
        loadNextPage();
    }
}
