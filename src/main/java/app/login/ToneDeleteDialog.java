/*
 * Asks the user to confirm removing one ToneRecord from a tone box and sends that removal as a
 * form POST to the ringback service. The request carries the AppController phone number and
 * password, the tone's code and id, and the box id given to newInstance. Only the "DELETE" action,
 * with case ignored, sets the titles and makes the button send anything. The response is read on
 * an OkHttp background thread, and a body containing "000000" leads to listener.onDeleted, a toast
 * and dismissal on the UI thread, plus a "Delete Tone" analytics event.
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

public class ToneDeleteDialog extends DialogFragment {
    private Dialog dialog;
    Context context;

    private TextView btnTitleText;
    private TextView titleText;
    private TextView nameText;
    private TextView singerText;
    private RelativeLayout buttonLayout;
    private ImageView closeImage;
    private ToneRecord tone;
    String action;
    /**
     * Identifies the box the tone is removed from; it is set only in newInstance and is not kept
     * in the arguments.
     */
    String toneBoxId;

    /**
     * Called on the UI thread once the service reports a successful removal.
     */
    public interface ToneDeleteListener {
        void onDeleted();
    }

    private ToneDeleteDialog.ToneDeleteListener listener;

    /**
     * Only the action is stored in the arguments bundle; the tone, box id, context and listener
     * are plain fields.
     */
    public static final ToneDeleteDialog newInstance(ToneRecord tone, String toneBoxID, String action, Context context,
                                                     ToneDeleteDialog.ToneDeleteListener listener) {
        ToneDeleteDialog dlg = new ToneDeleteDialog();

        dlg.listener = listener;
        dlg.context = context;
        dlg.tone = tone;
        dlg.toneBoxId = toneBoxID;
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

        // An action other than "DELETE" leaves the layout's titles unchanged and the button inert.
        if (action.equalsIgnoreCase("DELETE")) {
            btnTitleText.setText("حذف راینواز از باکس");
            titleText.setText("حذف راینواز");
        }

        nameText.setText(tone.getToneName());
        singerText.setText(tone.getSingerName());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String userName = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("password", "");

        // Every tap sends a fresh request.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("DELETE")) {
                    sendDeleteToneRequest();
                }

            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ToneDeleteDialog.this.dismiss();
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

    private void sendDeleteToneRequest() {

        // The box id is sent as "toneBoxID" alongside the tone's code and id.
        FormBody formBody = new FormBody.Builder()
                .add("phoneNumber", AppController.getInstance().getUserName())
                .add("pwd", AppController.getInstance().getPassword())
                .add("resourceCode", tone.getToneCode())
                .add("resourceID", tone.getToneId())
                .add("toneBoxID", toneBoxId)
                .build();

        Request request = new Request.Builder()
                .url("https://ringback.example:82/userToneBoxes/TBTones/delete")
                .post(formBody)
                .build();

        // A new OkHttpClient is built for each request, and its callbacks run off the UI thread.
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);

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
     * Success needs both a 2xx status and "000000" somewhere in the body text.
     */
    private void handleDeleteResponse(final Response response) {
        try {
            if (response.isSuccessful()) {
                String str = response.body().string();
                // the service reports success with the code "000000"
                if (str.contains("000000")) {
                    // Posted to the main thread because this runs on the OkHttp callback thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeleted();
                            Toast.makeText(context, R.string.delete_rbt_user_success, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });

                    Answers.getInstance().logCustom(new CustomEvent("Delete Tone")
                            .putCustomAttribute("ToneName", tone.getToneName() + " - " + tone.getSingerName())
                            .putCustomAttribute("ToneCode", tone.getToneCode()));
                }
            } else {
                // A non-2xx response is closed without telling the user, and the dialog stays
                // open.
                response.close();
            }
        } catch (Exception e) {

        }

    }
}
