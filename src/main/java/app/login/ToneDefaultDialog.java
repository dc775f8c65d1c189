/*
 * Asks the user to confirm one action on a ToneRecord and sends the matching form POST to the
 * ringback service. The action string, "DELETE" or "CHECK" with case ignored, picks both the
 * titles shown and the request the button sends: "DELETE" sends a delete by the tone's person id,
 * and "CHECK" sends a set-tone request with the tone's code and id. Both requests carry the phone
 * number and password held by AppController. Their responses arrive on an OkHttp background
 * thread, and a body containing "000000" leads to listener.onSetDefault, a toast and dismissal on
 * the UI thread. Both actions report to the same listener method.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.model.record.ToneRecord;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tone, context and listener are plain fields, while the action is kept in the arguments bundle.
 */
public class ToneDefaultDialog extends DialogFragment {
    private Dialog dialog;
    Context context;

    private TextView btnTitleText;
    private TextView titleText;
    private TextView nameText;
    private TextView singerText;
    private RelativeLayout buttonLayout;
    private ImageView closeImage;
    private ToneRecord tone;
    /**
     * Set from the "ACTION" argument in onCreateDialog and read again on each button click.
     */
    String action;

    /**
     * Called after either a successful delete or a successful set-default, so the caller cannot
     * tell which one succeeded.
     */
    public interface ToneDefaultListener {
        void onSetDefault();
    }

    private ToneDefaultDialog.ToneDefaultListener listener;

    /**
     * Only the action goes into the arguments, so only it survives the fragment being recreated;
     * the other three values are held only in fields.
     */
    public static final ToneDefaultDialog newInstance(ToneRecord tone, String action, Context context,
                                                      ToneDefaultDialog.ToneDefaultListener listener) {
        ToneDefaultDialog dlg = new ToneDefaultDialog();

        dlg.listener = listener;
        dlg.context = context;
        dlg.tone = tone;
        Bundle args = new Bundle();
        args.putString("ACTION", action);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated by the system has no tone or listener, so it closes at once.
        if (listener == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_to_delete_set_default);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        // newInstance always sets arguments, so action normally comes from the "ACTION" key here.
        if (getArguments() != null) {
            action = getArguments().getString("ACTION");
        }

        nameText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_name);
        singerText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_singer_name);
        btnTitleText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_btnOrderTitle);
        titleText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_title_txt);
        buttonLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm_to_delete_default_btn);

        AVLoadingIndicatorView avl = (AVLoadingIndicatorView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_avLoading);
        closeImage = (ImageView) dialog.findViewById(R.id.dialog_confirm_to_delete_default_close_img);

        // Any action other than these two leaves the layout's own titles, and the button then
        // sends nothing.
        if (action.equalsIgnoreCase("DELETE")) {
            btnTitleText.setText("حذف راینواز");
            titleText.setText("حذف راینواز");
        } else if (action.equalsIgnoreCase("CHECK")) {
            btnTitleText.setText("ثبت به عنوان پیش فرض");
            titleText.setText("ثبت به عنوان پیش فرض");
        }

        // tone must be non-null here; it is set only through newInstance.
        nameText.setText(tone.getToneName());
        singerText.setText(tone.getSingerName());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String userName = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("password", "");

        // Each tap sends a new request, and nothing stops repeated taps from sending duplicates.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("DELETE")) {
                    sendDeleteRequest(tone.getPersonId());
                } else if (action.equalsIgnoreCase("CHECK")) {
                    sendSetToneRequest();
                }

            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ToneDefaultDialog.this.dismiss();
            }
        });


        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The form sends the AppController credentials plus the personId argument.
     */
    private void sendDeleteRequest(String personId) {

        FormBody formBody = new FormBody.Builder()
                .add("phoneNumber", AppController.getInstance().getUserName())
                .add("pwd", AppController.getInstance().getPassword())
                .add("personID", personId)
                .build();

        Request request = new Request.Builder()
                .url("https://ringback.example:82/userLogins/userRbts/delete")
                .post(formBody)
                .build();

        // A new OkHttpClient is built for each request.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);

        // enqueue returns at once, and both callbacks then run on an OkHttp worker thread, not on
        // the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRequestFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                handleDeleteResponse(response);
            }
        });
    }

    public void onRequestFailure(IOException e) {

    }

    /**
     * Reading the body with string() consumes it, so the body can be read only once per response.
     */
    private void handleSetToneResponse(final Response response) {
        try {
            if (response.isSuccessful()) {
                String str = response.body().string();
                // the service reports success with the code "000000"
                if (str.contains("000000")) {
                    // UI work is posted to the main thread because this method is called from the
                    // OkHttp callback thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetDefault();
                            Toast.makeText(context, R.string.set_rbt_to_user_success, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });

                    // The analytics event is logged from the background thread, right after the UI
                    // work is posted, and only on success.
                    Answers.getInstance().logCustom(new CustomEvent("Set Tone")
                            .putCustomAttribute("ToneName", tone.getToneName() + " - " + tone.getSingerName())
                            .putCustomAttribute("ToneCode", tone.getToneCode()));
                }
            } else {
                // A non-2xx response is closed without any message to the user.
                response.close();
            }
        } catch (Exception e) {

        }

    }

    private void sendSetToneRequest() {

        // The tone is identified by both its code and its id.
        FormBody formBody = new FormBody.Builder()
                .add("phoneNumber", AppController.getInstance().getUserName())
                .add("pwd", AppController.getInstance().getPassword())
                .add("resourceCode", tone.getToneCode())
                .add("resourceID", tone.getToneId())
                .build();

        Request request = new Request.Builder()
                .url("https://ringback.example:82/userLogins/setTone")
                .post(formBody)
                .build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onRequestFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                handleSetToneResponse(response);
            }
        });
    }

    /**
     * Same success rule as handleSetToneResponse, but it shows the delete toast and logs no
     * analytics event.
     */
    private void handleDeleteResponse(final Response response) {
        try {
            if (response.isSuccessful()) {
                String str = response.body().string();
                if (str.contains("000000")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetDefault();
                            Toast.makeText(context, R.string.delete_rbt_user_success, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });

                }
            } else {
                response.close();
            }
        } catch (Exception e) {

        }

    }
}
