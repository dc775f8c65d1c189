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

import f.c.b.x.a;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.TonBoxConfigActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import m.c0;
import m.e0;
import m.t;
import m.z;

public class ToneBoxListFragment extends Fragment {

    private RecyclerView recyclerView;
    private View rootView;
    private String userName;
    private String password;
    private TextView emptyText;

    // Method to fetch ToneBoxes from the server
    private void fetchToneBoxes(String userName, String password) {
        // Build the request body with user credentials
        t formBody = new t.a()
                .a("phoneNumber", userName)
                .a("pwd", password)
                .a();

        // Create the request
        c0 request = new c0.a()
                .b("https://api.example:82/userToneBoxes/all")
                .a(formBody)
                .a();

        // Execute the request
        z httpClient = new z.a().a();
        httpClient.a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
                // failures are ignored
            }

            @Override
            public void a(m.f_2 call, e0 response) {
                if (response.o()) {
                    LoginActivity.toneBoxList.clear();
                    final String responseData = response.a().k();

                    // Parse the JSON response
                    final ArrayList<ToneBoxEntry> toneBoxEntries = new f.c.b.e_2().a(responseData, new a<ArrayList<ToneBoxEntry>>() {
                    }.b());

                    if (toneBoxEntries != null) {
                        LoginActivity.toneBoxList.addAll(toneBoxEntries);
                    }

                    if (LoginActivity.toneBoxList != null && LoginActivity.toneBoxList.size() > 0) {
                        // Filter out entries with missing fields
                        for (int i = 0; i < LoginActivity.toneBoxList.size(); i++) {
                            if (LoginActivity.toneBoxList.get(i).getToneBoxId() == null ||
                                    LoginActivity.toneBoxList.get(i).getSetType() == null ||
                                    LoginActivity.toneBoxList.get(i).getTimeType() == null ||
                                    LoginActivity.toneBoxList.get(i).getSetTime() == null) {
                                LoginActivity.toneBoxList.remove(i);
                                i--;
                            }
                        }

                        // Update the UI on the main thread
                        f().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("TAG", responseData);
                                emptyText.setVisibility(View.INVISIBLE);

                                if (LoginActivity.toneBoxList != null && LoginActivity.toneBoxList.size() > 0) {
                                    // Sort the tone box list
                                    Collections.sort(LoginActivity.toneBoxList, ToneBoxEntry.toneBoxIdComparator);
                                }

                                // Set the adapter for the RecyclerView
                                recyclerView.setAdapter(LoginActivity.toneBoxAdapter);
                                LoginActivity.toneBoxAdapter.d();
                            }
                        });
                    } else {
                        // Show a message if the user doesn't have any ToneBoxes
                        f().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(f(), R.string.you_dont_have_tonebox, Toast.LENGTH_SHORT).show();
                                emptyText.setVisibility(View.VISIBLE);
                                LoginActivity.toneBoxAdapter.d();
                            }
                        });
                    }
                } else {
                    // Log an error if the response code is not successful
                    Log.e("ToneBoxList", "response.code() =" + response.k());
                }
            }
        });
    }

    @Override
    public void T() {
        super.T();

        // Retrieve user credentials from SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(f().getApplicationContext());
        userName = preferences.getString("userName", "");
        password = preferences.getString("password", "");

        if (!userName.equalsIgnoreCase("") && !password.equalsIgnoreCase("")) {
            // Fetch ToneBoxes using stored credentials
            fetchToneBoxes(userName, password);
        } else {
            LoginActivity.toneBoxList.clear();
            LoginActivity.toneBoxAdapter.d();
        }

        // Show the floating button with an animation
        if (LoginActivity.fabState == 1) {
            LoginActivity.fab.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(f(), R.anim.fab_open);
            LoginActivity.fab.startAnimation(anim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the fragment
        rootView = inflater.inflate(R.layout.tone_box_list_fragment, container, false);

        // Initialize UI components
        emptyText = rootView.findViewById(R.id.tone_box_list_fragment_txt);
        LoginActivity.toneBoxList = new ArrayList<>();
        LoginActivity.toneBoxAdapter = new ToneBoxAdapter(LoginActivity.toneBoxList, AppController.ClickAction.OPEN_ANOTHER_PAGE, new TextSubmitListener() {
            @Override
            public void onTextSubmit(String text) {
            }
        });

        recyclerView = rootView.findViewById(R.id.tone_box_list_fragment_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(f()));

        // Set up floating button click listener
        LoginActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the TonBoxConfigActivity
                startActivity(new Intent(f(), TonBoxConfigActivity.class));
            }
        });

        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }
}
