package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import f.c.b.x.a;
import f.f.a.x;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.Views.RoundedImageView;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.activites.TonBoxConfigActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.listener.TextSubmitListener;
import app.model.tonebox.ToneBoxEntry;
import app.rbt.adapter.ToneBoxAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import m.c0;
import m.e0;
import m.t;
import m.z;

public class ToneBoxDialogFragment extends c_2 {

    private Dialog dialog;
    String singerName, toneName, toneCode, toneId;

    private TextView singerNameText, toneNameText;
    ImageView closeButton;
    private ImageView closeButtonSecond;
    private RoundedImageView singerImageView;
    private RecyclerView recyclerView;
    Context context;
    String singerImageUrl, phoneNumber, password;

    public interface DismissListener{
        void onClosed();
    }

    public ArrayList<ToneBoxEntry> toneBoxes;
    public ToneBoxAdapter toneBoxAdapter;
    private ToneBoxDialogFragment.DismissListener dismissListener;

    public static final ToneBoxDialogFragment newInstance(String toneName, String singerName, String toneCode, String toneId, String singerImageUrl, Context context, DismissListener dismissListener) {
        ToneBoxDialogFragment f = new ToneBoxDialogFragment();
        f.dismissListener = dismissListener;
        f.context = context;
        Bundle bdl = new Bundle();
        bdl.putString("TONE_NAME", toneName);
        bdl.putString("Singer_NAME", singerName);
        bdl.putString("TONE_CODE", toneCode);
        bdl.putString("TONE_ID", toneId);
        bdl.putString("SINGER_IMAGE_URL", singerImageUrl);
        f.m(bdl);
        return f;
    }


    private void loadToneBoxes(String phoneNumber, String password) {
        t.a requestBody = new t.a();
        requestBody.a("phoneNumber", phoneNumber);
        requestBody.a("pwd", password);
        t requestFormBody = requestBody.a();

        c0.a builder = new c0.a();
        builder.b("https://api.tones.example:82/userToneBoxes/all");
        builder.a(requestFormBody);
        c0 request = builder.a();

        z client = new z.a().a();
        client.a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
            }

            @Override
            public void a(m.f_2 call, e0 response) throws IOException {
                if (response.o()) {
                    toneBoxes.clear();
                    final String responseBody = response.a().k();

                    f.c.b.e_2 parser = new f.c.b.e_2();
                    ArrayList<ToneBoxEntry> entries = parser.a(responseBody, new a<ArrayList<ToneBoxEntry>>(){}.b());
                    toneBoxes.addAll(entries);
                    if (toneBoxes != null && toneBoxes.size() > 0) {
                        f().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("TAG", responseBody);
                                Collections.sort(toneBoxes, ToneBoxEntry.toneBoxIdComparator);
                                recyclerView.setAdapter(toneBoxAdapter);
                                toneBoxAdapter.d();

                            }
                        });
                    } else f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(f(), R.string.you_dont_have_tonebox, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    private void addToneToBox(String id) {

        t.a requestBody = new t.a();
        requestBody.a("phoneNumber", phoneNumber);
        requestBody.a("pwd", password);
        requestBody.a("toneBoxID", id);
        requestBody.a("resourceCode", toneCode);
        requestBody.a("resourceID", toneId);
        t requestFormBody = requestBody.a();

        c0.a builder = new c0.a();
        builder.b("https://api.tones.example:82/userToneBoxes/TBTones");
        builder.b(requestFormBody);
        c0 request = builder.a();

        z client = new z.a().a();
        client.a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {

            }

            @Override
            public void a(m.f_2 call, e0 response) throws IOException {
                if (response.o()) {
                    final String responseBody = response.a().k();
                    if (responseBody.contains("000000")) {
                        f().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, f().getResources().getString(R.string.set_rbt_to_user_success), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseBody.contains("302003")) {
                        // response code 302003 is not handled
                    }
                }
            }

            });
    }

    private void confirmAddToBox(String id) {
            androidx.appcompat.app.c_2.a builder = new androidx.appcompat.app.c_2.a(context);
            builder.a(R.string.are_sure_to_add_in_tonebox);
            builder.a(true);
            builder.b(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addToneToBox(id);
                }
            });
            builder.a(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.a().show();
        }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        dialog = new Dialog(f(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rbt_config_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        if (k() != null) {
            toneName = k().getString("TONE_NAME");
            singerName = k().getString("Singer_NAME");
            toneCode = k().getString("TONE_CODE");
            toneId = k().getString("TONE_ID");
            singerImageUrl = k().getString("SINGER_IMAGE_URL");
        }

        closeButton = dialog.findViewById(R.id.rbt_config_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l0();
            }
        });

        recyclerView = (RecyclerView) dialog.findViewById(R.id.rbt_config_dialog_recyclerView_configs);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(f());
        recyclerView.setLayoutManager(layoutManager);

        toneBoxes = new ArrayList<>();
        AppController.ClickAction clickAction = AppController.ClickAction.SEND_DATA_WITH_LISTENER;
        toneBoxAdapter = new ToneBoxAdapter(toneBoxes, clickAction, new TextSubmitListener() {
            @Override
            public void onTextSubmit(String id) {
                confirmAddToBox(id);
            }
        });

        toneNameText = dialog.findViewById(R.id.rbt_config_dialog_txt_music_name);
        singerNameText = dialog.findViewById(R.id.rbt_config_dialog_txt_singer_name);
        singerImageView = dialog.findViewById(R.id.rbt_config_dialog_roundedImageView_singer);
        toneNameText.setText(toneName);
        singerNameText.setText(singerName);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(f().getApplicationContext());
        phoneNumber = preferences.getString("userName", "");
        password = preferences.getString("password", "");
        if (phoneNumber.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            toneBoxes.clear();
            LoginActivity.helper.requestLogin();
        } else {
            loadToneBoxes(phoneNumber, password);
        }

        x creator = f.f.a.t.a(f()).a("http://" + singerImageUrl);
        creator.a();
        creator.a(singerImageView);
        closeButtonSecond = dialog.findViewById(R.id.rbt_config_dialog_close);
        closeButtonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l0();
            }
        });

        AVLoadingIndicatorView loader = dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_avLoading);

        View createNewToneBox = dialog.findViewById(R.id.rbt_config_dialog_floatAction_create_new_toneBox);
        createNewToneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = ToneBoxDialogFragment.this;
                fragment.a(new Intent(fragment.f(), TonBoxConfigActivity.class));
                l0();
            }
        });

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissListener.onClosed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener.onClosed();
    }
}
