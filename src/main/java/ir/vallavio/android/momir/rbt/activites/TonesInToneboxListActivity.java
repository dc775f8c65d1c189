/*
 * Lists the tones in one tone box and lets the user act on each. onCreate reads the stored
 * credentials, builds MyRbtAdapter over the tones list, reads the TONE_BOX_ID extra and calls
 * loadToneBoxTones, which posts to the TBTones endpoint with OkHttp. handleTonesResponse runs on
 * OkHttp's background thread, parses the JSON array with Gson and refills tones on the UI thread.
 * Selecting a song opens ToneDeleteDialog, and its onDeleted callback reloads the same box.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.rbt.adapter.MyRbtAdapter;
import app.login.ToneDeleteDialog;
import app.listener.SongSelectListener;
import app.model.record.ToneRecord;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TonesInToneboxListActivity extends AppCompatActivity {
    private String userName;
    private String password;
    private RecyclerView recyclerView;
    private ArrayList<ToneRecord> tones;
    private MyRbtAdapter adapter;
    private ImageView backImageView;
    private String toneBoxId;

    /**
     * The dialog gets the tone, the box and the action chosen in the adapter. After a deletion it
     * reloads using AppController's credentials, which read the same default preference keys as
     * onCreate.
     */
    private void confirmDeleteAndSetDefault(String message, ToneRecord tone, String toneBoxId, String action) {
        ToneDeleteDialog dialog = ToneDeleteDialog.newInstance(tone, toneBoxId, action, this, new ToneDeleteDialog.ToneDeleteListener() {
            @Override
            public void onDeleted() {
                loadToneBoxTones(AppController.getInstance().getUserName(), AppController.getInstance().getPassword(), toneBoxId);

            }
        });

        dialog.show(getSupportFragmentManager(), "ConfirmDialogToDeleteAndSetDefault");
    }

    /**
     * A new OkHttpClient is built for each load and the call is enqueued, so this returns at once
     * and the result arrives on a background thread.
     */
    private void loadToneBoxTones(String userName, String password, String toneBoxId) {
        FormBody body = new FormBody.Builder()
                .add("phoneNumber", userName)
                .add("pwd", password)
                .add("toneBoxID", toneBoxId)
                .build();
        Request request = new Request.Builder()
                .url("https://rbtapp.carrier.example:82/userToneBoxes/TBTones")
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A network failure leaves the current list as it is, with no retry and no message.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call,
                    Response response) throws IOException {
                handleTonesResponse(response);

            }
        });
    }

    private void handleTonesResponse(Response response) throws IOException {
        // A non-successful response is closed and the list keeps its previous contents.
        if (response.isSuccessful()) {
            // Reading the body consumes it, and this happens off the UI thread.
            final String response2 = response.body().string();

            // tones is the list the adapter was built with, so clearing and refilling it changes
            // what the adapter shows after notifyDataSetChanged; both happen on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    tones.clear();
                    adapter.notifyDataSetChanged();
                }});
            // Parsing also runs on the background thread. Both UI tasks are posted from here in
            // order, so the clear runs before the add.
            final ArrayList<ToneRecord> arrayList = new Gson().fromJson(response2, new TypeToken<ArrayList<ToneRecord>>() {
            }.getType());
            runOnUiThread(new Runnable() {
                public void run() {
                    tones.addAll(arrayList);
                    // The adapter is built in onCreate but attached to the RecyclerView only here,
                    // again on every applied response.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            response.close();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tones_in_tonbox_list);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userName = preferences.getString("userName", "");
        password = preferences.getString("password", "");
        backImageView = findViewById(R.id.activity_tones_into_tonebox_toolbar_backImageview);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tones = new ArrayList<ToneRecord>();
        recyclerView = findViewById(R.id.activity_tone_into_tonbox_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyRbtAdapter(tones, this, new SongSelectListener() {

            @Override
            public void onSongSelected (String message, ToneRecord tone, String action){

                // toneBoxId is read when a song is selected, not when this listener is created, so
                // it sees the value assigned a few lines below.
                confirmDeleteAndSetDefault(message, tone, toneBoxId, action);
            }
        });
        // The launching intent must carry extras; if getExtras() returns null, this line throws.
        toneBoxId = getIntent().getExtras().getString("TONE_BOX_ID");

        loadToneBoxTones(userName, password, toneBoxId);

    }
}
