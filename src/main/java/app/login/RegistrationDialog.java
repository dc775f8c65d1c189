/*
 * Runs a phone-number sign-in as a multi-step dialog anchored to the bottom of the screen. The
 * integer state field drives it, and the action button's click handler switches on that field.
 * Step one posts the phone number to request a PIN and starts a background countdown. When the
 * server reply contains "0" the dialog moves to PIN entry, and when the countdown ends it moves to
 * a resend step. A PIN, typed or delivered by the SMS listener, is SHA-256 hashed and sent as a
 * seed, and a returned code other than 1, 2 or 3 becomes the password for a login call whose
 * success stores the credentials and notifies the caller.
 */
package app.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import app.listener.SearchListener;
import app.sms.SmsReceiver;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.Views.FloatingLabelEditText;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the result of the READ_SMS permission request made in onCreate with request code
 * 0.
 */
public class RegistrationDialog extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Seconds left before the PIN step gives way to the resend step. The countdown thread
     * decrements it, and each resend resets it to 100.
     */
    int countdown = 100;
    /**
     * Counts PINs delivered by the SMS listener; it is only ever incremented.
     */
    int attemptCount = 0;
    private Dialog dialog;
    private EditText userNameInput, pinInput, passwordInput;
    private RelativeLayout actionButton;
    private ImageView closeImage;
    private String phoneNumber;
    private AVLoadingIndicatorView loadingIndicator;
    private AVLoadingIndicatorView passwordLoading;
    private AVLoadingIndicatorView timerLoading;
    private TextView timerText;
    /**
     * Current step: 1 for the phone number, 3 for PIN entry, 4 for resend, and 22 after an SMS PIN
     * arrives, which no case handles, so the button does nothing. It is written from UI-thread
     * runnables and read in the click handler.
     */
    private int state;
    private TextView waitTitleText;
    private TextView phoneNumberText;
    private TextView actionTitle;
    private FloatingLabelEditText userNameField;
    private FloatingLabelEditText pinCodeField;
    private FloatingLabelEditText passwordField;
    /**
     * Set only by newInstance; onCreate dismisses the dialog when it is null.
     */
    private RegistrationCallback callback;
    /**
     * Activity given to newInstance. It is used for toasts and for posting countdown updates from
     * the worker thread, which cannot touch views directly.
     */
    private Activity activity;
    private View pinLine;
    private View userNameLine;

    /**
     * Keeps the callback and activity in plain fields while the arguments Bundle stays empty, so
     * neither survives if the system recreates the fragment.
     */
    public static final RegistrationDialog newInstance(Activity activity, RegistrationCallback callback) {
        RegistrationDialog f = new RegistrationDialog();
        f.callback = callback;
        f.activity = activity;
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Reports the same outcome to Crashlytics as custom keys and to Answers as a login event, with
     * the phone number as user identifier; that number is null if the phone step never ran. The
     * date and code get a trailing space, so "301003" is recorded as "301003 ".
     */
    private void logLoginEvent(Boolean isSuccessful, String resCode) {
        Date currentTime = Calendar.getInstance().getTime();
        Crashlytics.setUserIdentifier(phoneNumber);
        Crashlytics.setString("Date", currentTime + " ");
        Crashlytics.setString("ResponseCode", resCode + " ");
        Crashlytics.setBool("isSuccessful", isSuccessful);
        Answers.getInstance().logLogin(new LoginEvent().putMethod("userLogins")
                .putCustomAttribute("setUserIdentifier", phoneNumber)
                .putCustomAttribute("Date", currentTime + " ")
                .putCustomAttribute("ResponseCode", resCode + " ")
                .putSuccess(isSuccessful));
    }

    /**
     * Sends the phone number and the hashed PIN as "seed" with a PUT and a 30-second connect
     * timeout. The reply goes to handlePinResponse, while a network failure closes the dialog
     * through handleNetworkFailure and re-enables AppController.
     */
    private void sendRegistration(String phoneNumberField, String pinCodeField) {
        String result = "Hash: " + pinCodeField;
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("phoneNumber", phoneNumberField)
                .add("seed", pinCodeField);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://api.example:82/userRegReqs")
                .put(formBody);
        Request request = requestBuilder.build();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        okHttpClientBuilder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handleNetworkFailure(e);
                AppController.getInstance().setEnabled(true);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                handlePinResponse(response);
            }
        });
    }

    /**
     * Handles the PIN-request reply on OkHttp's worker thread. The body is matched by substring in
     * order, so any body containing "0", such as "10", takes the first branch, hides the loader
     * and moves to state 3. Bodies matching only "1" or "2", and non-2xx replies, change nothing.
     */
    private void handleSeedResponse(Response response) {
        // The reply can arrive after the fragment is detached, and with no activity there is no UI
        // thread to post to.
        if (getActivity() == null)
            return;
        if (response.isSuccessful()) {
            try {
                String res = response.body().string();
                if (res.contains("0")) {
                    // The view and state changes are posted to the UI thread because this code
                    // runs on an OkHttp worker.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.hide();
                            state = 3;
                        }
                    });
                } else if (res.contains("1")) {

                } else if (res.contains("2")) {

                }
            } catch (IOException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.hide();
                    }
                });
            }
        }
    }

    /**
     * Handles the login reply on a worker thread. A body containing "000000" means success and one
     * containing "301003" means a wrong password; any other 2xx body changes nothing and leaves
     * the loader showing. Any exception, including a null activity when posting, only re-enables
     * AppController.
     */
    private void handleLoginResponse(Response response, String phoneNumberField, String passwordField) {
        try {
            // A non-2xx status goes straight to the server-error branch without reading the body.
            if (response.isSuccessful()) {
                String responseCode = response.body().string();
                if (responseCode.contains("000000")) {
                    // Store user credentials
                    SharedPreferences.Editor edit = AppController.getInstance().preferences.edit();
                    edit.putString("userName", phoneNumberField);
                    edit.putString("password", passwordField);
                    edit.apply();
                    // Set to false only here. The failure branches below and sendRegistration's
                    // onFailure set it back to true.
                    AppController.getInstance().setEnabled(false);

                    // Log the successful login event
                    logLoginEvent(true, "000000");

                    // Update user interface
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.faalsazi_ba_movafaghiat_anjam_shod, Toast.LENGTH_LONG).show();
                            loadingIndicator.hide();

                            // The main screen's label is a static view that may not exist yet, so
                            // it is updated only when present.
                            if (MainActivity.usernameText != null) {
                                MainActivity.usernameText.setText(phoneNumberField);
                            }
                            // The dialog is dismissed before the callback runs, so the caller is
                            // notified while the dialog is already closing.
                            dialog.dismiss();

                            // Notify the caller
                            callback.onRegistered();
                        }
                    });
                } else if (responseCode.contains("301003")) {
                    // Handle wrong password response
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(activity, R.string.password_is_wrong, Toast.LENGTH_LONG).show();
                            AppController.getInstance().setEnabled(true);

                            // Log the failed login attempt
                            logLoginEvent(false, "301003");
                        }
                    });
                }
            } else {
                // Handle unsuccessful response
                AppController.getInstance().setEnabled(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.server_erorr, Toast.LENGTH_LONG).show();
                    }
                });

                // Log the failed login attempt
                logLoginEvent(false, "failed");
            }
        } catch (Exception ex) {
            // Handle any unexpected exceptions
            AppController.getInstance().setEnabled(true);
        }
    }

    /**
     * Posts the phone number and password with a 15-second connect timeout. handleLoginResponse
     * receives the same two values so it can store them on success.
     */
    private void sendLoginRequest(String phoneNumberField, String passwordField) {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("phoneNumber", phoneNumberField)
                .add("pwd", passwordField);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://api.example:82/userLogins/")
                .post(formBody);
        Request request = requestBuilder.build();
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        okHttpClientBuilder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A detached fragment skips both the toast and the failure log.
                if (getActivity() == null)
                    return;
                handleNetworkFailure(e);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "onFailure, api login", Toast.LENGTH_SHORT).show();
                    }
                });

                // Log the failed login attempt
                logLoginEvent(false, "failed");
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                handleLoginResponse(response, phoneNumberField, passwordField);
            }
        });
    }

    /**
     * Parses the registration reply as JSON and reads "returnCode", comparing it as a string. "1"
     * means a wrong PIN and closes the dialog, "2" does nothing, and "3" shows a no-user message.
     * Any other value becomes the password for a login one second later. A non-JSON body or a
     * missing key is only printed, leaving the loader on screen.
     */
    private void handlePinResponse(Response response) {
        if (getActivity() == null)
            return;
        if (response.isSuccessful()) {
            try {
                String res = response.body().string();
                JSONObject jsonObject = new JSONObject(res);
                final String responseCode = jsonObject.getString("returnCode");
                if (responseCode.equalsIgnoreCase("1")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(activity, R.string.wrong_pin_code, Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });
                } else if (responseCode.equalsIgnoreCase("2")) {
                    // no action for this return code
                } else if (responseCode.equalsIgnoreCase("3")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.no_vallavio_user, Toast.LENGTH_LONG).show();
                        }
                    });

                } else { // otherwise log in with the returned code after a short delay

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created on the UI thread, so it binds to the main
                            // looper and the delayed login starts from there. The network work
                            // itself still runs on OkHttp's threads.
                            Handler handler = new Handler();
                            Runnable r = new Runnable() {
                                public void run() {

                                    // Uses the phoneNumber field set in submitPhoneNumber, so the
                                    // login is for the same number that requested the PIN.
                                    sendLoginRequest(phoneNumber, responseCode);
                                }
                            };
                            handler.postDelayed(r, 1000);
                        }
                    });

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts only the phone number, with app-version and user-agent headers, on a client with
     * default timeouts, and the reply goes to handleSeedResponse. It is used for the first request
     * and again by the resend step.
     */
    private void requestPinCode(String phoneNumberField) {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("phoneNumber", phoneNumberField);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder()
                .url("https://api.example:82/userRegReqs")
                .addHeader("User-Agent", "333332222222222233")
                .addHeader("AppVersion", AppController.getInstance().getAppVersionName())
                .post(formBody);
        Request request = requestBuilder.build();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        OkHttpClient timeOutClient = client.build();

        timeOutClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handleNetworkFailure(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                handleSeedResponse(response);
            }
        });
    }

    /**
     * Runs for state 1. An empty field shows an error and stays in state 1. Otherwise "9" is put
     * before the typed digits, so "12345" becomes "912345"; a PIN is requested, the phone field is
     * swapped for the PIN field, and the countdown starts.
     */
    private void submitPhoneNumber() {
        if (userNameInput.getText().toString().equalsIgnoreCase("")) {
            userNameInput.requestFocus();
            userNameInput.setError(getString(R.string.error_null_phone_present), null);
        } else {
            phoneNumber = "9" + userNameInput.getText().toString();
            if (!phoneNumber.equalsIgnoreCase("")) {
                phoneNumber = "9" + userNameInput.getText().toString();
                actionTitle.setText(R.string.taid_code_faalsazi);
                phoneNumberText.setVisibility(View.INVISIBLE);
                userNameField.setVisibility(View.INVISIBLE);
                userNameLine.setVisibility(View.INVISIBLE);
                pinLine.setVisibility(View.VISIBLE);
                // State stays 1 after this call until handleSeedResponse sets it to 3.
                requestPinCode(phoneNumber);
                pinCodeField.setVisibility(View.VISIBLE);
                waitTitleText.setVisibility(View.VISIBLE);
                // Slides the wait title into view; onCreateDialog set its alpha to 0, so fading to
                // 1 reveals it.
                waitTitleText.animate().translationY(waitTitleText.getHeight() - 14).alpha(1.0f).setDuration(1500);

                // The countdown sleeps one second per tick, so it runs on its own thread to keep
                // the UI thread free.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startCountdown();
                    }
                });
                t.start();
                timerLoading.show();
            } else {
                userNameInput.setError(getString(R.string.error_null_phone));
                loadingIndicator.hide();
            }
        }
    }

    /**
     * Called from OkHttp failure callbacks, so every network failure closes the dialog. The UI
     * work is posted to the UI thread, while the analytics call runs at once on the caller's
     * thread.
     */
    public void handleNetworkFailure(IOException e) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingIndicator.hide();
                Toast.makeText(getActivity(), R.string.network_erorr, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        logLoginEvent(false, "failed");
    }

    /**
     * Hashes the text with SHA-256 and turns the 32 digest bytes into 64 lowercase hex characters,
     * then sends them with the phone number. Any exception is swallowed, including one from a null
     * phoneNumber, so nothing is sent and no message appears.
     */
    public void loginWithPassword(String passWord) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] passWd = md.digest(passWord.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < passWd.length; i++) {
                // Masking with 0xff maps the signed byte to 0..255, so byte -1 gives "ff" rather
                // than the sign-extended "ffffffff".
                String hex = Integer.toHexString(0xff & passWd[i]);
                // Pads one-digit values to keep two characters per byte: byte 10 gives "a", which
                // is written as "0a".
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            if (!phoneNumber.equalsIgnoreCase("")) {
                sendRegistration(phoneNumber, hexString.toString());
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // made anew from saved state, the dialog has lost its caller
        if (callback == null)
            dismiss();
        // Asks for READ_SMS with code 0 every time the fragment is created; the result callback
        // does not change the flow.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_SMS}, 0);
    }

    /**
     * Runs on a worker thread and ticks once per second, posting the value to the timer text. At
     * zero it posts the switch to state 4, which hides the PIN field and offers a resend; starting
     * from 100, this takes about 100 seconds. The posted Runnable reads countdown when it runs,
     * which may be after the decrement below.
     */
    public void startCountdown() {
        while (countdown > 0) {
            try {
                Thread.sleep(1000);
                // Posts through the stored activity because views may only be changed on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(String.valueOf(countdown));
                    }
                });
                countdown--;

                if (countdown == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            state = 4;
                            actionTitle.setText("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647");
                            timerText.setVisibility(View.INVISIBLE);
                            timerLoading.hide();
                            pinCodeField.setVisibility(View.INVISIBLE);
                            pinLine.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the loop keeps counting down.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a full-width, title-less dialog at the bottom of the screen, binds its views, sets
     * state 1 and wires the button, close icon and SMS listener. setCancelable(false) means back
     * presses and outside taps do not close it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_registration);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        setCancelable(false);
        waitTitleText = dialog.findViewById(R.id.dialog_registration_title_plz_wait);
        timerText = dialog.findViewById(R.id.dialog_registration_txt_timer);
        phoneNumberText = dialog.findViewById(R.id.dialog_registration_txt_09number);

        actionButton = dialog.findViewById(R.id.dialog_registration_rbt_btn);
        closeImage = dialog.findViewById(R.id.dialog_registration_close_img);
        userNameInput = dialog.findViewById(R.id.dialog_registration_login_edit_user_name);
        pinInput = dialog.findViewById(R.id.dialog_registration_login_edit_pin_code);
        passwordInput = dialog.findViewById(R.id.dialog_registration_login_edit_password);

        loadingIndicator = dialog.findViewById(R.id.dialog_registration_avLoading);
        passwordLoading = dialog.findViewById(R.id.dialog_registration_login_av_login_getpassword);
        timerLoading = dialog.findViewById(R.id.dialog_registration_avloading_timer);
        // Starts the wait title transparent so submitPhoneNumber can fade it in.
        waitTitleText.animate().alpha(0);
        actionTitle = dialog.findViewById(R.id.dialog_registration_btnOrderTitle);
        userNameField = dialog.findViewById(R.id.dialog_registration_float_edit_user_name);
        pinCodeField = dialog.findViewById(R.id.dialog_registration_float_edit_pin_code);
        passwordField = dialog.findViewById(R.id.dialog_registration_float_edit_Password);
        pinLine = dialog.findViewById(R.id.dialog_registration_login_view_line_edittext);
        userNameLine = dialog.findViewById(R.id.dialog_registration_login_view_line_edittext_username);


        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        state = 1; //state for phone number

        // One button drives every step, and what it does depends on state at the moment of the
        // click.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case 1: //for phone number
                        submitPhoneNumber();
                        break;
                    case 2: //for password
                        // Swaps the PIN field for the password field and logs in with whatever
                        // password has been typed.
                        actionTitle.setText(R.string.taide_kalame_obur);
                        pinCodeField.setVisibility(View.INVISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        sendLoginRequest(phoneNumber, passwordInput.getText().toString());
                        loadingIndicator.show();
                        break;
                    case 3: //for pin code
                        // An empty PIN shows an error and keeps the dialog in state 3.
                        if (!pinInput.getText().toString().equalsIgnoreCase("")) {
                            String pinText = pinInput.getText().toString();
                            loadingIndicator.show();
                            try {
                                // The PIN is URL-encoded before hashing, so the hash covers the
                                // encoded text; plain digits are unchanged by it.
                                pinText = URLEncoder.encode(pinText, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            loginWithPassword(pinText);
                            // Hides the button so the same PIN cannot be submitted again while the
                            // reply is pending.
                            actionButton.setVisibility(View.INVISIBLE);
                        } else
                            pinInput.setError("\u0644\u0637\u0641\u0627 \u067e\u06cc\u06cc\u0646 \u06a9\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        break;
                    case 4: // for resending
                        timerText.setText("");
                        // Reuses the stored phone number; handleSeedResponse again sets state 3
                        // when the reply matches.
                        requestPinCode(phoneNumber);

                        timerText.setVisibility(View.VISIBLE);
                        timerLoading.show();
                        pinCodeField.setVisibility(View.VISIBLE);
                        pinLine.setVisibility(View.VISIBLE);
                        actionTitle.setText(R.string.taid_code_faalsazi);
                        // Reset before the new thread starts. State 4 is only reached after
                        // countdown hits zero, so the previous thread has already left its loop.
                        countdown = 100;

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                startCountdown();
                            }
                        });
                        t.start();

                        break;

                }
            }
        });

        // The close icon is the only user action that dismisses this non-cancelable dialog.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Registers a static listener on SmsReceiver that treats the incoming message text as the
        // PIN and hashes it without URL-encoding. Setting state 22 and hiding the button leave the
        // user waiting for the login reply.
        SmsReceiver.setSmsListener(new SearchListener() {
            @Override
            public void onSearch(String messageText) {
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                pinInput.setText("" + messageText);
                if (messageText != null) {
                    loginWithPassword(messageText);
                    attemptCount++;
                    pinCodeField.setVisibility(View.INVISIBLE);
                    pinLine.setVisibility(View.INVISIBLE);
                    timerText.setVisibility(View.INVISIBLE);
                    timerLoading.hide();
                    loadingIndicator.hide();
                    actionTitle.setText("\u0644\u0637\u0641\u0627 \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0641\u0631\u0627\u06cc\u0646\u062f \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0634\u06a9\u06cc\u0628\u0627 \u0628\u0627\u0634\u06cc\u062f");
                    pinLine.setVisibility(View.INVISIBLE);
                    passwordLoading.setVisibility(View.VISIBLE);
                    state = 22;
                    actionButton.setVisibility(View.INVISIBLE);
                }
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 1) {
                int state = grantResults[0];
            }
        }
    }

    /**
     * Implemented by whoever calls newInstance. onRegistered runs on the UI thread after a
     * successful login has stored the credentials and dismissed the dialog.
     */
    public interface RegistrationCallback {
        public void onRegistered();
    }
}
