/*
 * Shows one tone (name, singer, image) together with the user's tone boxes fetched from the
 * server, and lets the user add that tone to a chosen box. newInstance packs the tone fields into
 * the arguments; onCreateDialog reads them back, builds the views, loads the stored credentials
 * and then either asks for a login or calls loadToneBoxes. That POST refills the shared toneBoxes
 * list that the adapter renders. Tapping a row goes through confirmAddToBox to addToneToBox, a PUT
 * request. Network callbacks run off the main thread and switch back with runOnUiThread, and
 * closing the dialog notifies the DismissListener.
 */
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ToneBoxDialogFragment extends DialogFragment {

    private Dialog dialog;
    /**
     * Filled from the arguments in onCreateDialog; toneCode and toneId are sent as resourceCode
     * and resourceID when a tone is added to a box.
     */
    String singerName, toneName, toneCode, toneId;

    private TextView singerNameText, toneNameText;
    ImageView closeButton;
    private ImageView closeButtonSecond;
    private RoundedImageView singerImageView;
    private RecyclerView recyclerView;
    /**
     * The context and dismissListener are set only by newInstance and are not kept in the
     * arguments Bundle, so a fragment recreated by the framework has them null; the listener calls
     * are null-checked for that reason.
     */
    Context context;
    /**
     * phoneNumber and password are read from the default SharedPreferences in onCreateDialog, and
     * addToneToBox reads these fields rather than taking parameters, so they are set before any
     * row can be clicked.
     */
    String singerImageUrl, phoneNumber, password;

    /**
     * Invoked from both onCancel and onDismiss, so it fires whichever way the dialog closes.
     */
    public interface DismissListener{
        void onClosed();
    }

    /**
     * The same list instance is handed to the adapter; loadToneBoxes changes it in place with
     * clear and addAll, so the adapter sees new rows without being rebuilt.
     */
    public ArrayList<ToneBoxEntry> toneBoxes;
    public ToneBoxAdapter toneBoxAdapter;
    private ToneBoxDialogFragment.DismissListener dismissListener;

    /**
     * The Bundle keys must match the ones read in onCreateDialog exactly, including the mixed-case
     * "Singer_NAME".
     */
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
        f.setArguments(bdl);
        return f;
    }


    /**
     * Posts the credentials as form fields and expects a JSON array of ToneBoxEntry; a network
     * failure or a non-2xx response leaves the list and the screen unchanged.
     */
    private void loadToneBoxes(String phoneNumber, String password) {
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("phoneNumber", phoneNumber);
        requestBody.add("pwd", password);
        FormBody requestFormBody = requestBody.build();

        Request.Builder builder = new Request.Builder();
        builder.url("https://api.tones.example:82/userToneBoxes/all");
        builder.post(requestFormBody);
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // getActivity() is null once the fragment has been detached before the reply
                // arrives; in that case the result is dropped instead of touching dead views.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    toneBoxes.clear();
                    final String responseBody = response.body().string();

                    Gson parser = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<ToneBoxEntry>, so Gson builds ToneBoxEntry objects rather than
                    // generic maps.
                    ArrayList<ToneBoxEntry> entries = parser.fromJson(responseBody, new TypeToken<ArrayList<ToneBoxEntry>>(){}.getType());
                    toneBoxes.addAll(entries);
                    // A non-empty result is sorted and bound on the UI thread; an empty result
                    // only shows the "no tone box" toast.
                    if (toneBoxes != null && toneBoxes.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("TAG", responseBody);
                                Collections.sort(toneBoxes, ToneBoxEntry.toneBoxIdComparator);
                                // The adapter is attached only here, after data arrives, so until
                                // the first successful load the RecyclerView has no adapter at
                                // all.
                                recyclerView.setAdapter(toneBoxAdapter);
                                toneBoxAdapter.notifyDataSetChanged();

                            }
                        });
                    } else getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.you_dont_have_tonebox, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Sends a PUT with the credentials, the chosen box id and the tone's code and id. Only a body
     * containing "000000" produces the success toast; other bodies and network failures show
     * nothing.
     */
    private void addToneToBox(String id) {

        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("phoneNumber", phoneNumber);
        requestBody.add("pwd", password);
        requestBody.add("toneBoxID", id);
        requestBody.add("resourceCode", toneCode);
        requestBody.add("resourceID", toneId);
        FormBody requestFormBody = requestBody.build();

        Request.Builder builder = new Request.Builder();
        builder.url("https://api.tones.example:82/userToneBoxes/TBTones");
        builder.put(requestFormBody);
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    final String responseBody = response.body().string();
                    // contains matches the substring anywhere in the body, not a parsed status
                    // field.
                    if (responseBody.contains("000000")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.set_rbt_to_user_success), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (responseBody.contains("302003")) {
                        // response code 302003 is not handled
                    }
                }
            }

            });
    }

    /**
     * The request is sent only after "yes"; "no", the back key or a tap outside, since the dialog
     * is cancelable, all close the prompt without any network call.
     */
    private void confirmAddToBox(String id) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.are_sure_to_add_in_tonebox);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addToneToBox(id);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is full screen, anchored to the bottom, has no title and uses the
        // DialogSlideAnim style; setContentView must run before the findViewById calls below.
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rbt_config_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Arguments are null only when the fragment was built without newInstance; the tone fields
        // then stay null and the text views show nothing.
        if (getArguments() != null) {
            toneName = getArguments().getString("TONE_NAME");
            singerName = getArguments().getString("Singer_NAME");
            toneCode = getArguments().getString("TONE_CODE");
            toneId = getArguments().getString("TONE_ID");
            singerImageUrl = getArguments().getString("SINGER_IMAGE_URL");
        }

        closeButton = dialog.findViewById(R.id.rbt_config_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = (RecyclerView) dialog.findViewById(R.id.rbt_config_dialog_recyclerView_configs);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        toneBoxes = new ArrayList<>();
        AppController.ClickAction clickAction = AppController.ClickAction.SEND_DATA_WITH_LISTENER;
        // A row click delivers the row's id string through TextSubmitListener, which routes it
        // into the confirmation prompt.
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

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        phoneNumber = preferences.getString("userName", "");
        password = preferences.getString("password", "");
        // An empty default makes a missing key behave like an empty value: if either credential is
        // absent, no request is made and a login is requested through LoginActivity's static
        // adapter.
        if (phoneNumber.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            toneBoxes.clear();
            LoginActivity.toneBoxAdapter.requestLogin();
        } else {
            loadToneBoxes(phoneNumber, password);
        }

        // The scheme is prepended here, so singerImageUrl is expected without one; fit() scales
        // the image to the view's measured size.
        RequestCreator creator = Picasso.with(getActivity()).load("http://" + singerImageUrl);
        creator.fit();
        creator.into(singerImageView);
        closeButtonSecond = dialog.findViewById(R.id.rbt_config_dialog_close);
        closeButtonSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AVLoadingIndicatorView loader = dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_avLoading);

        View createNewToneBox = dialog.findViewById(R.id.rbt_config_dialog_floatAction_create_new_toneBox);
        createNewToneBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a new box happens in TonBoxConfigActivity; this dialog closes at once,
                // so the list is not refreshed when the user returns.
                startActivity(new Intent(getActivity(), TonBoxConfigActivity.class));
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Cancelling a DialogFragment's dialog also dismisses it, so on back or an outside tap
     * onClosed runs once here and again from onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null)
            dismissListener.onClosed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onClosed();
    }
}
