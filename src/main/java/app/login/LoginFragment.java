/*
 * Shows the user's tone list after login, or opens a registration dialog when no credentials are
 * stored. With a stored phone and password, onCreateView starts a chain of POST requests.
 * fetchUserToneBoxes comes first, and its RbtListCallback parses the tone boxes and calls
 * fetchToneBoxTones for the first box. That call records the first tone id and calls
 * fetchUserRbts, which sorts the records and installs a new adapter. If no tone boxes come back,
 * the chain skips straight to fetchUserRbts. Callbacks run on OkHttp threads and post UI work
 * through runOnUiThread; logout clears the stored credentials and LoginActivity's static tone box
 * list.
 */
package app.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.SongSelectListener;
import app.model.record.ToneRecord;
import app.model.tonebox.ToneBoxEntry;
import app.model.tonebox.ToneRef;
import app.rbt.adapter.MyRbtSelectAdapter;

import com.wang.avi.AVLoadingIndicatorView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginFragment extends Fragment {

    /**
     * Tone boxes parsed by RbtListCallback and replaced on each reply; only the first entry's tone
     * box id is used.
     */
    ArrayList<ToneBoxEntry> rbtList;
    /**
     * Shown while the chain runs; it is hidden by fetchUserRbts, ReloadRunnable or
     * handleNetworkError.
     */
    AVLoadingIndicatorView myRbtLoading;
    private View rootView;
    private LinearLayout loginButtonContainer;
    private RelativeLayout myRbtContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private Animation loginAnimation;
    private RecyclerView rbtRecycler;
    private TextView loginButtonText;
    private TextView logoutText;
    private TextView usernameText;
    private String userName;
    /**
     * Created empty in onCreate and shared with the first adapter. fetchUserRbts clears that list
     * and then points this field at the newly parsed list.
     */
    private ArrayList<ToneRecord> myRbts;
    /**
     * Tones of the first tone box; only the first entry's tone id is kept, in toneBoxId.
     */
    private ArrayList<ToneRef> toneBoxList;
    String password;
    /**
     * Given to the adapter built in fetchUserRbts; null when the box has no tones, while the
     * adapter made in onCreate gets an empty string.
     */
    private String toneBoxId;
    private boolean loggedIn;
    private boolean loggedOut;
    private MyRbtSelectAdapter rbtAdapter;

    /**
     * When the dialog reports onSetDefault, the whole chain reloads from fetchUserToneBoxes, using
     * credentials from AppController rather than this fragment's fields.
     */
    private void showDeleteDefaultDialog(String message, ToneRecord tone, String action) {
        ToneDefaultDialog dialog = ToneDefaultDialog.newInstance(tone, action, getActivity(), new ToneDefaultDialog.ToneDefaultListener() {
            @Override
            public void onSetDefault() {
                fetchUserToneBoxes(AppController.getInstance().getUserName(), AppController.getInstance().getPassword());
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "ConfirmDialogToDeleteAndSetDefault");
    }

    /**
     * Start of the reload chain; the credentials are carried in RbtListCallback so the later
     * requests reuse them.
     */
    private void fetchUserToneBoxes(final String userNameT, final String pwd) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userNameT);
        formBuilder.add("pwd", pwd);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://tones.example:82/userToneBoxes");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new RbtListCallback(this,userNameT,pwd));
    }

    /**
     * Posts the credentials and a tone box id; only a successful reply continues the chain to
     * fetchUserRbts.
     */
    private void fetchToneBoxTones(final String userNameC, final String pwd, String id) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userNameC);
        formBuilder.add("pwd", pwd);
        formBuilder.add("toneBoxID", id);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://tones.example:82/userToneBoxes/TBTones");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    //reques succeeded
                    String result = response.body().string();
                    final Gson parser = new Gson();
                    final Type collectionType = new TypeToken<ArrayList<ToneRef>>() {
                    }.getType();
                    toneBoxList = parser.fromJson(result, collectionType);
                    // For example, a reply with two tones keeps the first tone's id, while an
                    // empty list or a body that parses to null sets toneBoxId to null.
                    toneBoxId = toneBoxList != null && toneBoxList.size() > 0 ? toneBoxList.get(0).getToneId() : null;

                    // Called after toneBoxId is assigned on this thread, so the adapter built in
                    // fetchUserRbts sees the new id.
                    fetchUserRbts(userNameC, pwd);
                }
            }
        });
    }

    /**
     * Last step of the chain: it replaces the shown list with the parsed, sorted records and
     * installs a fresh adapter.
     */
    private void fetchUserRbts(final String userNameC, final String pwd) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userNameC);
        formBuilder.add("pwd", pwd);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://tones.example:82/userLogins/userRbts/");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The fragment may have detached while the request ran; without an activity there
                // is nothing to post to.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    //reques succeeded
                    String result = response.body().string();
                    // The current list is captured here because myRbts is reassigned below, so the
                    // posted clear must empty the list the old adapter still displays.
                    final ArrayList<ToneRecord> shownRbts = myRbts;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shownRbts != null)
                                shownRbts.clear();
                            rbtAdapter.notifyDataSetChanged();
                        }
                    });
                    final Gson parser = new Gson();
                    final Type collectionType = new TypeToken<ArrayList<ToneRecord>>() {
                    }.getType();
                    myRbts = parser.fromJson(result, collectionType);
                    if (myRbts != null && myRbts.size() > 0) {
                        // Sorted with ToneRecord.downTimeComparator on the worker thread, before
                        // the UI sees the list.
                        Collections.sort(myRbts, ToneRecord.downTimeComparator);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null parse shows a Persian re-login toast, and the early return
                            // also skips hiding myRbtLoading.
                            if (myRbts == null) {
                                Toast.makeText(getActivity(), "لطفا دوباره لاگین کنید",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (myRbts.size() > 0) {
                                    // The shared cache in AppController is cleared and then
                                    // pointed at this same list.
                                    if (AppController.getInstance().getCachedTones() != null) {
                                        AppController.getInstance().getCachedTones().clear();
                                    }
                                    AppController.getInstance().setCachedTones(myRbts);
                                    // A new adapter is built for each reply, bound to the sorted
                                    // list and the first box's tone id, and it replaces the
                                    // adapter from onCreate.
                                    rbtAdapter = new MyRbtSelectAdapter(myRbts, toneBoxId, getActivity(), new SongSelectListener() {
                                        @Override
                                        public void onSongSelected(String message, ToneRecord tone, String action) {
                                            showDeleteDefaultDialog(message, tone, action);
                                        }
                                    });
                                    rbtRecycler.setAdapter(rbtAdapter);
                                    rbtAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), "لیست خالی است!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            myRbtLoading.hide();
                        }
                    });
                }
            }
        });
    }

    /**
     * After a successful registration, LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
     * which brings an existing instance in the task to the front and finishes the activities above
     * it.
     */
    private void showRegistrationDialog() {
        RegistrationDialog registrationDialog = RegistrationDialog.newInstance(
                getActivity(), new RegistrationDialog.RegistrationCallback() {
                    @Override
                    public void onRegistered() {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        registrationDialog.show(getActivity().getSupportFragmentManager(), "RegistrationDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume plays the fab_close animation on LoginActivity's static fab.
        loginAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fab_close);
        LoginActivity.fab.startAnimation(loginAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loginButtonContainer = (LinearLayout) rootView.findViewById(R.id.fragment_login_ll_btn);
        rbtRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_login_List_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // The recycler's size does not depend on the adapter's content, so item changes do not
        // trigger a full layout pass.
        rbtRecycler.setHasFixedSize(true);
        rbtRecycler.setLayoutManager(llm);
        myRbtLoading = (AVLoadingIndicatorView) rootView.findViewById(R.id.fragment_login_av_loading_myrbt);
        loginButtonText = (TextView) rootView.findViewById(R.id.fragment_login_txt_button);
        logoutText = (TextView) rootView.findViewById(R.id.fragment_login_List_txt_logout);
        usernameText = (TextView) rootView.findViewById(R.id.fragment_login_List_txt_username);
        myRbtContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_login_List_rl_myrbt_container);
        loginButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrationDialog();
            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout writes empty strings, which the startup check below treats as logged out.
                final SharedPreferences.Editor editor = AppController.getInstance().preferences.edit();
                editor.putString("userName", "");
                editor.putString("password", "");
                editor.apply();
                loggedIn = false;
                loggedOut = true;
                if (MainActivity.usernameText != null)
                    MainActivity.usernameText.setText("");
                myRbtContainer.setVisibility(View.INVISIBLE);
                loginButtonContainer.setVisibility(View.VISIBLE);
                loginButtonContainer.setEnabled(true);
                // LoginActivity.toneBoxList and toneBoxAdapter are static, so clearing and
                // notifying them here empties the tone box view held by that activity.
                LoginActivity.toneBoxList.clear();
                LoginActivity.toneBoxAdapter.notifyDataSetChanged();
                showRegistrationDialog();
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        userName = prefs.getString("userName", "");
        password = prefs.getString("password", "");
        // If either credential is empty, the user counts as logged out: the list is hidden and the
        // registration dialog opens at once.
        if (userName.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            myRbtLoading.hide();
            loginButtonText.setText(R.string.login);
            myRbtContainer.setVisibility(View.INVISIBLE);
            loginButtonContainer.setVisibility(View.VISIBLE);
            showRegistrationDialog();
        } else {
            myRbtContainer.setVisibility(View.VISIBLE);
            usernameText.setText("راینوازهای " + userName);
            // The chain starts before the view is returned, which works because all the views its
            // callbacks touch are bound above.
            fetchUserToneBoxes(userName, password);
            myRbtLoading.show();
            loginButtonContainer.setVisibility(View.INVISIBLE);

        }


        return rootView;
    }


    /**
     * Used by every request in the chain; it returns early when the fragment is detached, and
     * smoothToHide animates the indicator out.
     */
    public void handleNetworkError(IOException e) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myRbtLoading != null) {
                    myRbtLoading.smoothToHide();
                }
                Toast.makeText(getActivity(), "خطاشبکه ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs before onCreateView, so the lists and the adapter exist before any request callback can
     * use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myRbts = new ArrayList<>();
        rbtList = new ArrayList<>();
        toneBoxList = new ArrayList<>();
        // Initial adapter over the empty myRbts with an empty tone id; fetchUserRbts clears that
        // list and then swaps in its own adapter.
        rbtAdapter = new MyRbtSelectAdapter(myRbts, "", getActivity(), new SongSelectListener() {
            @Override
            public void onSongSelected(String message, ToneRecord tone, String action) {
                showDeleteDefaultDialog(message, tone, action);
            }
        });
    }

    /**
     * Static nested callback that holds the fragment and credentials explicitly, so each later
     * step of the chain can reuse them.
     */
    private static class RbtListCallback implements Callback {

        final LoginFragment loginFragment;
        final String phoneNumber;
        final String password;

        RbtListCallback(LoginFragment loginFragment, String phoneNumber, String password) {
            this.loginFragment = loginFragment;
            this.phoneNumber = phoneNumber;
            this.password = password;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            loginFragment.handleNetworkError(e);
        }

        @Override
        public void onResponse(Call c, Response response) throws IOException {
            // Same detach guard as in fetchUserRbts; without it, the posts below would have no
            // activity to use.
            if (loginFragment.getActivity() == null)
                return;
            if (response.isSuccessful()) {
                //reques succeeded
                String result = response.body().string();
                final Gson parser = new Gson();
                final Type collectionType = new TypeToken<ArrayList<ToneBoxEntry>>() {
                }.getType();
                // The parsed boxes are written into the fragment's rbtList from the worker thread.
                loginFragment.rbtList = parser.fromJson(result, collectionType);
                if (loginFragment.rbtList != null && loginFragment.rbtList.size() > 0) {
                    loginFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only notifies LoginActivity's static adapter; this callback does not
                            // hand rbtList to it.
                            LoginActivity.toneBoxAdapter.notifyDataSetChanged();
                        }
                    });
                    // Only the first box is followed; if its id is null, the chain stops here and
                    // the loading indicator stays as it is.
                    String toneBoxId = loginFragment.rbtList.get(0).getToneBoxId();
                    if (toneBoxId != null)
                        loginFragment.fetchToneBoxTones(phoneNumber, password, toneBoxId);
                } else {
                    // No boxes, from either an empty list or a null parse: the chain goes straight
                    // to fetchUserRbts, leaving toneBoxId unchanged.
                    loginFragment.getActivity().runOnUiThread(new ReloadRunnable(this));
                }
            }
        }

        /**
         * Runs on the UI thread: it queues fetchUserRbts and hides myRbtLoading right away, so the
         * list can still arrive after the indicator is gone.
         */
        static class ReloadRunnable implements Runnable {

            final RbtListCallback callback;

            ReloadRunnable(RbtListCallback callback){
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.loginFragment.fetchUserRbts(callback.phoneNumber, callback.password);
                callback.loginFragment.myRbtLoading.setVisibility(View.INVISIBLE);
            }
        }
    }
}
