/*
 * Shows the signed-in user's tone boxes in a list. On each resume it reads the stored phone number
 * and password and, when both are present, posts them to fetch all tone boxes. The JSON reply is
 * parsed, incomplete entries are dropped, and the rest replace LoginActivity's shared list, sorted
 * by id. The list and adapter are static fields of LoginActivity that onCreateView recreates, and
 * the activity's floating button opens the tone box setup screen.
 */
package app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.TextSubmitListener;
import app.model.tonebox.ToneBoxEntry;
import app.rbt.adapter.ToneBoxAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.TonBoxConfigActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ToneBoxListFragment extends Fragment {

    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Re-read from default shared preferences on every resume.
     */
    private String userName;
    private String password;
    private TextView emptyText;

    // Method to fetch ToneBoxes from the server
    private void fetchToneBoxes(String userName, String password) {
        // Build the request body with user credentials
        FormBody formBody = new FormBody.Builder()
                .add("phoneNumber", userName)
                .add("pwd", password)
                .build();

        // Create the request
        Request request = new Request.Builder()
                .url("https://api.example:82/userToneBoxes/all")
                .post(formBody)
                .build();

        // Execute the request
        OkHttpClient httpClient = new OkHttpClient.Builder().build();
        // The callback runs on an OkHttp worker thread, so every list and view change below is
        // posted to the UI thread. A network failure leaves the list showing whatever it last
        // held.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // failures are ignored
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply that arrives after the fragment is detached is dropped.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    // string() reads the body to the end and closes it, which is why only the
                    // error branch closes the response itself.
                    final String responseData = response.body().string();

                    // Parse the JSON response
                    final ArrayList<ToneBoxEntry> toneBoxEntries = new Gson().fromJson(responseData, new TypeToken<ArrayList<ToneBoxEntry>>() {
                    }.getType());

                    // Gson returns null for an empty body, so both an empty body and an empty
                    // array take the no-tone-box branch.
                    if (toneBoxEntries != null && toneBoxEntries.size() > 0) {
                        // Filter out entries with missing fields
                        for (int i = 0; i < toneBoxEntries.size(); i++) {
                            if (toneBoxEntries.get(i).getToneBoxId() == null ||
                                    toneBoxEntries.get(i).getSetType() == null ||
                                    toneBoxEntries.get(i).getTimeType() == null ||
                                    toneBoxEntries.get(i).getSetTime() == null) {
                                // After a removal, i steps back so the element that shifted into
                                // index i is checked next. For [A, B missing its id, C], removing
                                // B at index 1 moves C to 1, and i goes back to 0, then forward to
                                // 1 to test C.
                                toneBoxEntries.remove(i);
                                i--;
                            }
                        }

                        // Update the list and the UI on the main thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Contents are replaced in place because the adapter was built on
                                // this same list object.
                                LoginActivity.toneBoxList.clear();
                                LoginActivity.toneBoxList.addAll(toneBoxEntries);
                                Log.e("TAG", responseData);
                                emptyText.setVisibility(View.INVISIBLE);

                                if (LoginActivity.toneBoxList != null && LoginActivity.toneBoxList.size() > 0) {
                                    // Sort the tone box list
                                    Collections.sort(LoginActivity.toneBoxList, ToneBoxEntry.toneBoxIdComparator);
                                }

                                // Set the adapter for the RecyclerView
                                recyclerView.setAdapter(LoginActivity.toneBoxAdapter);
                                // The adapter is set again on every refresh, and
                                // notifyDataSetChanged redraws it from the shared list.
                                LoginActivity.toneBoxAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Show a message if the user doesn't have any ToneBoxes
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared so a user with no tone boxes no longer sees entries from
                                // an earlier fetch.
                                LoginActivity.toneBoxList.clear();
                                Toast.makeText(getActivity(), R.string.you_dont_have_tonebox, Toast.LENGTH_SHORT).show();
                                emptyText.setVisibility(View.VISIBLE);
                                LoginActivity.toneBoxAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // Log an error if the response code is not successful
                    Log.e("ToneBoxList", "response.code() =" + response.code());
                    // Closed here because the body is not read on this path.
                    response.close();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retrieve user credentials from SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        userName = preferences.getString("userName", "");
        password = preferences.getString("password", "");

        // With an empty user name or password no login has been stored, so the list is emptied
        // instead of fetched.
        if (!userName.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
            // Fetch ToneBoxes using stored credentials
            fetchToneBoxes(userName, password);
        } else {
            // Relies on onCreateView having created the static list and adapter; the fragment
            // lifecycle runs it before onResume.
            LoginActivity.toneBoxList.clear();
            LoginActivity.toneBoxAdapter.notifyDataSetChanged();
        }

        // Show the floating button with an animation
        if (LoginActivity.currentTab == 1) {
            LoginActivity.fab.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
            LoginActivity.fab.startAnimation(anim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        rootView = inflater.inflate(R.layout.tone_box_list_fragment, container, false);

        // Initialize UI components
        emptyText = rootView.findViewById(R.id.tone_box_list_fragment_txt);
        // Every view creation stores a fresh list and adapter in LoginActivity, replacing earlier
        // ones. fetchToneBoxes and onResume then work on these.
        LoginActivity.toneBoxList = new ArrayList<>();
        // The text-submit listener passed to the adapter does nothing.
        LoginActivity.toneBoxAdapter = new ToneBoxAdapter(LoginActivity.toneBoxList, AppController.ClickAction.OPEN_ANOTHER_PAGE, new TextSubmitListener() {
            @Override
            public void onTextSubmit(String text) {
            }
        });

        recyclerView = rootView.findViewById(R.id.tone_box_list_fragment_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Set up floating button click listener
        LoginActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the TonBoxConfigActivity
                startActivity(new Intent(getActivity(), TonBoxConfigActivity.class));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
