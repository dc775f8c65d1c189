/*
 * Shows a bottom-anchored dialog for buying one tone and sends the order to a remote service with
 * OkHttp. newInstance packs the tone details into the fragment arguments, and onCreateDialog reads
 * them back, loads any stored phone and password, and decides whether to show the login inputs. A
 * click on the buy button either orders at once with the stored credentials, or first logs in
 * through loginUser, whose success handler saves the credentials and then calls orderTone.
 * Response handlers run on OkHttp worker threads, so every view or toast update is posted through
 * runOnUiThread, and each terminal outcome hides the loading indicator.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BuyToneDialog extends DialogFragment {

    /**
     * Kept so that handleOrderResponse and the close button can pass it to onDismiss to close the
     * fragment.
     */
    private Dialog dialog;
    private TextView toneNameText;
    private TextView singerNameText;
    private TextView loginTitleText;
    /**
     * The tone fields are filled from the arguments in onCreateDialog; toneCode and toneId go into
     * the order form, and toneCode is also the analytics content id.
     */
    String toneName;
    String singerName;
    String toneCode;
    String toneId;
    /**
     * The listener and context are assigned only in newInstance and are not kept in the arguments
     * Bundle, so they are set only on instances built through that method.
     */
    private OrderListener listener;
    Context context;
    private TextView orderButtonText;
    private EditText phoneEdit;
    /**
     * Starts as the stored phone; when the login inputs are used, the click handler overwrites it
     * with the trimmed typed phone, and trackPurchase logs that value.
     */
    String userPhone;
    /**
     * The URL-encoded UTF-8 form of the typed phone, set just before loginUser; the login handler
     * saves it and orders with it.
     */
    String encodedPhone;
    private EditText passwordEdit;
    String userPassword;
    String encodedPassword;
    private RelativeLayout buyButton;
    private RelativeLayout loginContainer;
    private ImageView closeButton;
    private AVLoadingIndicatorView loadingView;


    /**
     * Called only when an order reply contains the success code, on the UI thread and after the
     * success toast.
     */
    public interface OrderListener {
        public void onSuccess();

    }

    /**
     * The Bundle keys here must match the ones read in onCreateDialog exactly, including the
     * mixed-case Singer_NAME.
     */
    public static final BuyToneDialog newInstance(String name, String singerName, String toneCode, String toneId, String singerImageUrl, Context context,
                                                  OrderListener listener) {
        BuyToneDialog buyDialog = new BuyToneDialog();
        buyDialog.listener = listener;
        buyDialog.context = context;
        Bundle bundle = new Bundle();
        bundle.putString("TONE_NAME", name);
        bundle.putString("Singer_NAME", singerName);
        bundle.putString("TONE_CODE", toneCode);
        bundle.putString("TONE_ID", toneId);
        bundle.putString("SINGER_IMAGE_URL", singerImageUrl);
        buyDialog.setArguments(bundle);
        return buyDialog;
    }

    /**
     * Sends the phone, password, tone code and tone id as form fields in a PUT request, on a new
     * OkHttpClient for each call. toneCode and toneId must already be set by onCreateDialog. Both
     * callbacks run off the main thread and pass control to handleNetworkError or
     * handleOrderResponse.
     */
    private void orderTone(final String userNameT, final String pwd) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userNameT);
        formBuilder.add("pwd", pwd);
        formBuilder.add("resourceCode", toneCode);
        formBuilder.add("resourceID", toneId);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://tones.example:82/orderTones/");
        requestBuilder.put(formBody);
        Request request = requestBuilder.build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response){
                handleOrderResponse(response);
            }
        });
    }

    /**
     * Logs two Answers events for each outcome: a content view tagged with the success flag and
     * the phone, and a purchase event with the fixed price 300, named from the tone and singer
     * names. Every current caller passes true, including the already-owned branch.
     */
    private void trackPurchase(String userNameT, String rialCode, Boolean isSuccess) {
        Answers.getInstance()
               .logContentView(new ContentViewEvent()
                .putContentId(toneCode)
                .putContentType("Buy")
                .putCustomAttribute("isSuccess", isSuccess + "")
                .putCustomAttribute("UserName", userNameT));
        Answers.getInstance()
               .logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(300))
                .putItemName(toneName + " - " + singerName)
                .putItemType(singerName)
                .putItemId(toneCode));
    }

    /**
     * Classifies a successful body by substring search in a fixed order, so the first code that
     * matches wins. For example, a body containing both 000000 and 302011 is treated as a success.
     */
    private void handleOrderResponse(Response response){
        // The fragment is closed through DialogFragment.onDismiss before any result is shown, so
        // the toasts below use the stored context rather than the dialog.
        onDismiss(dialog);
        try {
            if (response.isSuccessful()) {
                //reques succeeded
                String result = response.body().string();
                // 000000 means the order went through
                if (result.contains("000000")) {
                    // The body has already been read on the worker thread; only the indicator,
                    // toast and listener call are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.buy_is_success,
                                    Toast.LENGTH_SHORT).show();
                            listener.onSuccess();
                        }
                    });
                    // Runs on the worker thread right after posting, so the analytics event can be
                    // logged before the toast appears.
                    trackPurchase(userPhone, "000000", true);
                } else if (result.contains("302011")) {//exist in myrbt
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.exist_rbt_in_my_rbts,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The already-owned case is also tracked with the success flag set.
                    trackPurchase(userPhone, "302011", true);
                } else if (result.contains("302011") || result.contains("310001")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.user_out_of_money,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    trackPurchase(userPhone, "302011 - 310001 ", true);
                } else {
                    // Any other body, including an empty one, shows the wrong-phone-number message
                    // and logs no analytics event.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.wrong_phone_number,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (response.code() == 504) {
                // Only HTTP 504 (gateway timeout) gets a message; other unsuccessful status codes
                // post nothing, so the indicator stays visible.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        Toast.makeText(context, R.string.network_erorr,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (
                Exception e) {
        }
    }

    /**
     * Posts the phone and password, which the click handler has already URL-encoded, as form
     * fields. On success, handleLoginResponse chains straight into orderTone, so one click
     * performs both the login and the purchase.
     */
    private void loginUser(final String userNameT, final String pwd) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userNameT);
        formBuilder.add("pwd", pwd);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://tones.example:82/userLogins/");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response){
                handleLoginResponse(response);
            }
        });
    }

    /**
     * On a body containing 000000, saves the encoded credentials, swaps the login inputs for the
     * user title, and orders the tone with the same credentials. The loading indicator stays
     * visible until the order reply is handled.
     */
    private void handleLoginResponse(Response response){
        try {
            if (response.isSuccessful()) {
                //reques succeeded
                String result = response.body().string();
                if (result.contains("000000")) {
                    // apply writes asynchronously; the order below uses the in-memory encoded
                    // fields, not the saved values.
                    final SharedPreferences.Editor editor = AppController.getInstance().preferences.edit();
                    editor.putString("userName", encodedPhone);
                    editor.putString("password", encodedPassword);
                    editor.apply();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginTitleText.setText(" نام کاربری : " + encodedPhone);
                            // MainActivity.usernameText is a static view, updated here as well so
                            // the main screen shows the new user.
                            MainActivity.usernameText.setText(encodedPhone);
                            loginContainer.setVisibility(View.GONE);
                        }
                    });
                    // Called from the worker thread right after the UI update is posted, so the
                    // order request can be queued before the login container hides.
                    orderTone(encodedPhone, encodedPassword);

                } else {
                    // Any non-success body is reported as a wrong phone number; this branch uses
                    // getActivity() instead of the stored context.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(getActivity(), R.string.wrong_phone_number,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (response.code() == 504) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        Toast.makeText(getActivity(), R.string.network_erorr,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared failure path for the login and order requests: it ignores the exception and only
     * hides the indicator and shows the network error toast on the UI thread.
     */
    public void handleNetworkError(IOException e) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.hide();
                Toast.makeText(context, R.string.network_erorr,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(requireActivity(),R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_to_buy_rbt);
        // Full width and content height, together with the bottom gravity below, pin the dialog to
        // the bottom of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        // Without arguments, the tone fields stay null and the name views show no text.
        if (getArguments() != null) {
            toneName = getArguments().getString("TONE_NAME");
            singerName = getArguments().getString("Singer_NAME");
            toneCode = getArguments().getString("TONE_CODE");
            toneId = getArguments().getString("TONE_ID");
            getArguments().getString("SINGER_IMAGE_URL");
        }
        toneNameText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_name);
        singerNameText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_singer_name);
        orderButtonText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_btnOrderTitle);
        toneNameText.setText(toneName);
        singerNameText.setText(singerName);
        // Credentials come from the default shared preferences; the saved-account path needs both
        // values to be non-empty.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        userPhone = prefs.getString("userName", "");
        userPassword = prefs.getString("password", "");
        loginTitleText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_title_txt);
        loginContainer = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm_to_buy_login_container_rl);
        phoneEdit = (EditText) dialog.findViewById(R.id.fragment_dialog_login_edit_user_name);
        passwordEdit = (EditText) dialog.findViewById(R.id.fragment_dialog_login_edit_password);
        // If either stored value is empty, the user must log in here: the login inputs stay
        // visible and the button reads login-and-buy.
        if (userPhone.equalsIgnoreCase("") || userPassword.equalsIgnoreCase("")) {
            orderButtonText.setText(R.string.login_and_buy);
        } else {
            loginContainer.setVisibility(View.GONE);
            loginTitleText.setText(getString(R.string.confirm_dialog_title) + userPhone);
        }
        buyButton = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_btn);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with both a stored phone and a stored password, the click orders
                // immediately. If either is empty, the typed values replace them and are validated
                // first.
                if (!userPhone.equalsIgnoreCase("") && !userPassword.equalsIgnoreCase("")) {
                    // The request is queued before the indicator is shown, but any hide is posted
                    // to the UI thread, so it runs only after this click handler returns and show
                    // has already happened.
                    orderTone(userPhone, userPassword);
                    loadingView.show();
                } else {
                    // The phone is trimmed but the password is not, so any spaces in the password
                    // are sent as typed.
                    userPhone = phoneEdit.getText().toString().trim();
                    userPassword = passwordEdit.getText().toString();
                    // The phone is checked before the password, so at most one field error shows
                    // per click.
                    if (userPhone.length() <= 0) {
                        phoneEdit.requestFocus();
                        phoneEdit.setError(getString(R.string.error_null_phone));
                    } else if (userPassword.length() <= 0) {
                        passwordEdit.requestFocus();
                        passwordEdit.setError(getString(R.string.error_null_password));
                    } else {
                        // Both values are URL-encoded as UTF-8 before login; Java platforms always
                        // support UTF-8, so the catch is not expected to run.
                        try {
                            encodedPhone = URLEncoder.encode(userPhone, "UTF-8");
                            encodedPassword = URLEncoder.encode(userPassword, "UTF-8");
                            loadingView.show();
                            loginUser(encodedPhone, encodedPassword);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Closing uses the same onDismiss path as a handled order reply.
        closeButton = (ImageView) dialog.findViewById(R.id.dialog_confirm_to_buy_close_img);
        closeButton.setOnClickListener((View v) -> {
            onDismiss(dialog);
        });
        // Looked up last, which is enough because every use is inside a click handler or response
        // callback, and those run only after onCreateDialog returns.
        loadingView = (AVLoadingIndicatorView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_avLoading);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only delegates to the superclass; the handlers above also call this method directly to
        // close the dialog.
        super.onDismiss(dialog);
    }

}
