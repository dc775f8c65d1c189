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

import androidx.fragment.app.c_2;

import com.crashlytics.android.c.b;
import com.crashlytics.android.c.m_2;
import com.crashlytics.android.c.y;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

import m.c0;
import m.e0;
import m.t;
import m.z;

public class BuyToneDialog extends c_2 {

    private Dialog dialog;
    private TextView toneNameText;
    private TextView singerNameText;
    private TextView loginTitleText;
    String toneName;
    String singerName;
    String toneCode;
    String toneId;
    private OrderListener listener;
    Context context;
    private TextView orderButtonText;
    private EditText phoneEdit;
    String userPhone;
    String encodedPhone;
    private EditText passwordEdit;
    String userPassword;
    String encodedPassword;
    private RelativeLayout buyButton;
    private RelativeLayout loginContainer;
    private ImageView closeButton;
    private AVLoadingIndicatorView loadingView;


    public interface OrderListener {
        public void onSuccess();

    }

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
        buyDialog.m(bundle);
        return buyDialog;
    }

    private void orderTone(final String userNameT, final String pwd) {
        t.a formBuilder = new t.a();
        formBuilder.a("phoneNumber", userNameT);
        formBuilder.a("pwd", pwd);
        formBuilder.a("resourceCode", toneCode);
        formBuilder.a("resourceID", toneId);
        t formBody = formBuilder.a();
        c0.a requestBuilder = new c0.a();
        requestBuilder.b("https://tones.example:82/orderTones/");
        requestBuilder.b(formBody);
        c0 request = requestBuilder.a();
        new z.a().a().a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void a(m.f_2 call, e0 response){
                handleOrderResponse(response);
            }
        });
    }

    private void trackPurchase(String userNameT, String rialCode, Boolean isSuccess) {
        b.v()
               .a((m_2) new m_2()
                .a(toneCode)
                .b("Buy")
                .a("isSuccess", isSuccess + "")
                .a("UserName", userNameT));
        b.v()
               .a((y)new y()
                .b(BigDecimal.valueOf(300))
                .b(toneName + " - " + singerName)
                .c(singerName)
                .a(toneCode));
    }

    private void handleOrderResponse(e0 response){
        onDismiss(dialog);
        try {
            if (response.o()) {
                //reques succeeded
                String result = response.a().k();
                // 000000 means the order went through
                if (result.contains("000000")) {
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.buy_is_success,
                                    Toast.LENGTH_SHORT).show();
                            listener.onSuccess();
                        }
                    });
                    trackPurchase(userPhone, "000000", true);
                } else if (result.contains("302011")) {//exist in myrbt
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.exist_rbt_in_my_rbts,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    trackPurchase(userPhone, "302011", true);
                } else if (result.contains("302011") || result.contains("310001")) {
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.user_out_of_money,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    trackPurchase(userPhone, "302011 - 310001 ", true);
                } else {
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(context, R.string.wrong_phone_number,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (response.k() == 504) {
                f().runOnUiThread(new Runnable() {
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

    private void loginUser(final String userNameT, final String pwd) {
        t.a formBuilder = new t.a();
        formBuilder.a("phoneNumber", userNameT);
        formBuilder.a("pwd", pwd);
        t formBody = formBuilder.a();
        c0.a requestBuilder = new c0.a();
        requestBuilder.b("https://tones.example:82/userLogins/");
        requestBuilder.a(formBody);
        c0 request = requestBuilder.a();
        new z.a().a().a(request).a(new m.g_2() {
            @Override
            public void a(m.f_2 call, IOException e) {
                handleNetworkError(e);
            }

            @Override
            public void a(m.f_2 call, e0 response){
                handleLoginResponse(response);
            }
        });
    }

    private void handleLoginResponse(e0 response){
        try {
            if (response.o()) {
                //reques succeeded
                String result = response.a().k();
                if (result.contains("000000")) {
                    final SharedPreferences.Editor editor = AppController.getInstance().preferences.edit();
                    editor.putString("userName", encodedPhone);
                    editor.putString("password", encodedPassword);
                    editor.apply();
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginTitleText.setText(" نام کاربری : " + encodedPhone);
                            MainActivity.usernameText.setText(encodedPhone);
                            loginContainer.setVisibility(View.GONE);
                        }
                    });
                    orderTone(encodedPhone, encodedPassword);

                } else {
                    f().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            Toast.makeText(f(), R.string.wrong_phone_number,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else if (response.k() == 504) {
                f().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        Toast.makeText(f(), R.string.network_erorr,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void handleNetworkError(IOException e) {
        f().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.hide();
                Toast.makeText(context, R.string.network_erorr,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        dialog = new Dialog(g0(),R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_to_buy_rbt);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        if (k() != null) {
            toneName = k().getString("TONE_NAME");
            singerName = k().getString("Singer_NAME");
            toneCode = k().getString("TONE_CODE");
            toneId = k().getString("TONE_ID");
            k().getString("SINGER_IMAGE_URL");
        }
        toneNameText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_name);
        singerNameText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_singer_name);
        orderButtonText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_btnOrderTitle);
        toneNameText.setText(toneName);
        singerNameText.setText(singerName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(f().getApplicationContext());
        userPhone = prefs.getString("userName", "");
        userPassword = prefs.getString("password", "");
        loginTitleText = (TextView) dialog.findViewById(R.id.dialog_confirm_to_buy_title_txt);
        loginContainer = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm_to_buy_login_container_rl);
        phoneEdit = (EditText) dialog.findViewById(R.id.fragment_dialog_login_edit_user_name);
        passwordEdit = (EditText) dialog.findViewById(R.id.fragment_dialog_login_edit_password);
        if (userPhone.equalsIgnoreCase("") || userPassword.equalsIgnoreCase("")) {
            orderButtonText.setText(R.string.login_and_buy);
        } else {
            loginContainer.setVisibility(View.GONE);
            loginTitleText.setText(a(R.string.confirm_dialog_title) + userPhone);
        }
        buyButton = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_btn);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userPhone.equalsIgnoreCase("") && !userPassword.equalsIgnoreCase("")) {
                    orderTone(userPhone, userPassword);
                    loadingView.show();
                } else {
                    userPhone = phoneEdit.getText().toString().trim();
                    userPassword = passwordEdit.getText().toString();
                    if (userPhone.length() <= 0) {
                        phoneEdit.requestFocus();
                        phoneEdit.setError(a(R.string.error_null_phone));
                    } else if (userPassword.length() <= 0) {
                        passwordEdit.requestFocus();
                        passwordEdit.setError(a(R.string.error_null_password));
                    } else {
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
        closeButton = (ImageView) dialog.findViewById(R.id.dialog_confirm_to_buy_close_img);
        closeButton.setOnClickListener((View v) -> {
            onDismiss(dialog);
        });
        loadingView = (AVLoadingIndicatorView) dialog.findViewById(R.id.dialog_confirm_to_buy_rbt_avLoading);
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

}
