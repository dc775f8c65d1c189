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

import f.c.b.e_2;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import m.c0;
import m.e0;
import m.t;
import m.z;

public class LoginFragment extends Fragment {

    ArrayList<ToneBoxEntry> rbtList;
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
    private ArrayList<ToneRecord> myRbts;
    private ArrayList<ToneRef> toneBoxList;
    String password;
    private String toneBoxId;
    private boolean loggedIn;
    private boolean loggedOut;
    private MyRbtSelectAdapter rbtAdapter;

    private void showDeleteDefaultDialog(String role, ToneRecord tone, String toneBoxId) {
        ToneDefaultDialog dialog = ToneDefaultDialog.newInstance(tone, toneBoxId, f(), new ToneDefaultDialog.ToneDefaultListener() {
            @Override
            public void onSetDefault() {
                fetchUserToneBoxes(AppController.getInstance().getUserName(), AppController.getInstance().getPassword());
            }
        });
        dialog.a(f().g(), "ConfirmDialogToDeleteAndSetDefault");
    }

    private void fetchUserToneBoxes(final String userNameT, final String pwd) {
        t.a formBuilder = new t.a();
        formBuilder.a("phoneNumber", userNameT);
        formBuilder.a("pwd", pwd);
        t formBody = formBuilder.a();
        c0.a requestBuilder = new c0.a();
        requestBuilder.b("https://tones.example:82/userToneBoxes");
        requestBuilder.a(formBody);
        c0 request = requestBuilder.a();
        new z.a().a().a(request).a(new RbtListCallback(this,userNameT,pwd));
    }

    private void fetchToneBoxTones(final String userNameC, final String pwd, String id) {
        t.a formBuilder = new t.a();
        formBuilder.a("phoneNumber", userNameC);
        formBuilder.a("pwd", pwd);
        formBuilder.a("toneBoxID", id);
        t formBody = formBuilder.a();
        c0.a requestBuilder = new c0.a();
        requestBuilder.b("https://tones.example:82/userToneBoxes/TBTones");
        requestBuilder.a(formBody);
        c0 request = requestBuilder.a();
        new z.a().a().a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void a(m.f_2 call, e0 response){
                if (response.o()) {
                    //reques succeeded
                    String result = response.a().k();
                    final e_2 parser = new e_2();
                    final Type collectionType = new f.c.b.x.a<ArrayList<ToneRef>>() {
                    }.b();
                    toneBoxList = parser.a(result, collectionType);
                    toneBoxId = toneBoxList.get(0).getToneId();

                    fetchUserRbts(userNameC, password);
                }
            }
        });
    }

    private void fetchUserRbts(final String userNameC, final String pwd) {
        t.a formBuilder = new t.a();
        formBuilder.a("phoneNumber", userNameC);
        formBuilder.a("pwd", pwd);
        t formBody = formBuilder.a();
        c0.a requestBuilder = new c0.a();
        requestBuilder.b("https://tones.example:82/userLogins/userRbts/");
        requestBuilder.a(formBody);
        c0 request = requestBuilder.a();
        new z.a().a().a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void a(m.f_2 call, e0 response){
                if (response.o()) {
                    //reques succeeded
                    String result = response.a().k();
                    myRbts.clear();
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rbtAdapter.d();
                        }
                    });
                    final e_2 parser = new e_2();
                    final Type collectionType = new f.c.b.x.a<ArrayList<ToneRecord>>() {
                    }.b();
                    myRbts = parser.a(result, collectionType);
                    if (myRbts != null && myRbts.size() > 0) {
                        Collections.sort(myRbts, ToneRecord.downTimeComparator);
                    }
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myRbts == null) {
                                Toast.makeText(f(), "لطفا دوباره لاگین کنید",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (myRbts.size() > 0) {
                                    if (AppController.getInstance().getCachedTones() != null) {
                                        AppController.getInstance().getCachedTones().clear();
                                    }
                                    AppController.getInstance().setCachedTones(myRbts);
                                    rbtAdapter = new MyRbtSelectAdapter(myRbts, toneBoxId, f(), new SongSelectListener() {
                                        @Override
                                        public void onSongSelected(String role, ToneRecord tone, String toneBoxId) {
                                            showDeleteDefaultDialog(role, tone, toneBoxId);
                                        }
                                    });
                                    rbtRecycler.setAdapter(rbtAdapter);
                                    rbtAdapter.d();
                                } else {
                                    Toast.makeText(f(), "لیست خالی است!",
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

    private void showRegistrationDialog() {
        RegistrationDialog registrationDialog = RegistrationDialog.newInstance(
                f(), new RegistrationDialog.RegistrationCallback() {
                    @Override
                    public void onRegistered() {
                        Intent intent = new Intent(f(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        a(intent);
                    }
                });
        registrationDialog.a(f().g(), "RegistrationDialog");
    }

    @Override
    public void T() {
        super.T();
        loginAnimation = AnimationUtils.loadAnimation(f(),
                R.anim.fab_close);
        LoginActivity.fab.startAnimation(loginAnimation);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loginButtonContainer = (LinearLayout) rootView.findViewById(R.id.fragment_login_ll_btn);
        rbtRecycler = (RecyclerView) rootView.findViewById(R.id.fragment_login_List_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(f());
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
                LoginActivity.items.clear();
                LoginActivity.helper.d();
                showRegistrationDialog();
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(f().getApplicationContext());
        userName = prefs.getString("userName", "");
        password = prefs.getString("password", "");
        if (userName.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            myRbtLoading.hide();
            loginButtonText.setText(R.string.login);
            myRbtContainer.setVisibility(View.INVISIBLE);
            loginButtonContainer.setVisibility(View.VISIBLE);
            showRegistrationDialog();
        } else {
            myRbtContainer.setVisibility(View.VISIBLE);
            usernameText.setText("راینوازهای " + userName);
            fetchUserToneBoxes(userName, password);
            myRbtLoading.show();
            loginButtonContainer.setVisibility(View.INVISIBLE);

        }


        return rootView;
    }


    public void handleNetworkError(IOException e) {
        f().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIndicator != null) {
                    loadingIndicator.smoothToHide();
                }
                Toast.makeText(f(), "خطاشبکه ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        myRbts = new ArrayList<>();
        rbtList = new ArrayList<>();
        toneBoxList = new ArrayList<>();
        rbtAdapter = new MyRbtSelectAdapter(myRbts, "", f(), new SongSelectListener() {
            @Override
            public void onSongSelected(String role, ToneRecord tone, String toneBoxId) {
                showDeleteDefaultDialog(role, tone, toneBoxId);
            }
        });
    }

    private static class RbtListCallback implements m.g_2 {

        final LoginFragment loginFragment;
        final String phoneNumber;
        final String password;

        RbtListCallback(LoginFragment loginFragment, String phoneNumber, String password) {
            this.loginFragment = loginFragment;
            this.phoneNumber = phoneNumber;
            this.password = password;
        }

        @Override
        public void a(m.f_2 call, IOException e) {

        }

        @Override
        public void a(m.f_2 c, e0 response){

            if (response.o()) {
                //reques succeeded
                String result = response.a().k();
                final e_2 parser = new e_2();
                final Type collectionType = new f.c.b.x.a<ArrayList<ToneBoxEntry>>() {
                }.b();
                loginFragment.rbtList = parser.a(result, collectionType);
                if (loginFragment.rbtList != null && loginFragment.rbtList.size() > 0) {
                    loginFragment.f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.helper.d();
                        }
                    });
                    String toneBoxId = loginFragment.rbtList.get(0).getToneBoxId();
                    if (toneBoxId != null)
                        loginFragment.fetchToneBoxTones(phoneNumber, password, toneBoxId);
                } else {
                    loginFragment.f().runOnUiThread(new ReloadRunnable(this));
                }
            }
        }

        static class ReloadRunnable implements Runnable {

            final RbtListCallback callback;

            ReloadRunnable(RbtListCallback callback){
                this.callback = callback;
            }

            @Override
            public void run() {
                LoginFragment loginRement = callback.loginFragment;
                loginRement.fetchUserRbts(callback.phoneNumber, loginRement.password);
                callback.loginFragment.myRbtLoading.setVisibility(View.INVISIBLE);
            }
        }
    }
}
