/*
 * Shows a dialog anchored to the bottom of the screen that sends the tone passed to newInstance to
 * a friend's phone number as a present. The friend's number is typed in, or picked from the device
 * contacts. The contacts are loaded in full once READ_CONTACTS is granted, or searched by name in
 * the background while the search box changes. A picked number is normalized and copied into the
 * input when a reveal animation closes. The present button posts the stored credentials, the
 * friend's number and the tone with OkHttp; handleResponse reads a result code from the body,
 * shows a toast on the UI thread, logs to Crashlytics Answers and dismisses.
 */
package app.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rbt.adapter.ContactsAdapter;
import app.listener.ItemClickListener;

import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.wang.avi.AVLoadingIndicatorView;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Query;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.ApiUrls;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The permission callback interface is implemented so onRequestPermissionsResult can load the
 * contacts once the request code 0 used in onCreate and the reveal button is answered.
 */
public class PresentDialogFragment extends DialogFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Dialog dialog;
    private TextView singerNameView;
    private TextView toneNameView;
    private EditText userNameInput;
    private EditText searchInput;
    private ImageView closeImage;
    private String userName;
    private String password;
    private String toneName;
    private String singerName;
    private String toneCode;
    private String toneId;
    /**
     * Set each time the present button is pressed, as "9" plus the trimmed input, and read
     * afterwards by sendPresent and logPresentEvent.
     */
    private String friendPhoneNumber;
    private Context context;
    private AVLoadingIndicatorView loadingIndicator;
    private AVLoadingIndicatorView searchLoading;
    private RelativeLayout presentButton;
    private View animationView;
    RecyclerView contactsList;
    LinearLayoutManager layoutManager;
    ContactsAdapter contactsAdapter;

    /**
     * Holds the raw query result and may be replaced by a new list at any time; the adapter only
     * ever sees filteredContacts.
     */
    List<Contact> contacts;
    List<Contact> filteredContacts;


    /**
     * Android re-creates fragments through a public no-argument constructor, so the tone data must
     * come from the argument bundle and not from constructor parameters.
     */
    public PresentDialogFragment() {
    }

    /**
     * The four bundle keys must match, case included, the keys that onCreateDialog reads
     * ("Singer_NAME" is mixed case in both places); a mismatch leaves that field null.
     */
    public static final PresentDialogFragment newInstance(String toneName, String singerName, String toneCode, String toneId, Context context) {
        PresentDialogFragment fragment = new PresentDialogFragment();
        // The context is kept in a field rather than in the argument bundle, so only the four tone
        // strings travel with the arguments; onCreate sets it again from the host activity.
        fragment.context = context;
        Bundle args = new Bundle();
        args.putString("TONE_NAME", toneName);
        args.putString("Singer_NAME", singerName);
        args.putString("TONE_CODE", toneCode);
        args.putString("TONE_ID", toneId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the present as a form POST and returns at once; the result arrives later on an OkHttp
     * background thread through handleResponse or onRequestFailed. friendPhoneNumber must already
     * be set, which the present button does before calling this.
     */
    private void sendPresent(String userName, String password) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", userName);
        formBuilder.add("pwd", password);
        formBuilder.add("toUserPhoneNumber", friendPhoneNumber);
        formBuilder.add("resourceCode", toneCode);
        formBuilder.add("resourceID", toneId);
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiUrls.presentTonesUrl);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        // A new client is built for every present, so the call does not depend on any client state
        // shared with other requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as no connection only logs the event; the dialog stays
                // open.
                onRequestFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response);
            }
        });
    }

    /**
     * Every call records a custom "Present" event with the tone, the sender, the friend and the
     * result string, and only successful calls also record a purchase. The item price is the fixed
     * literal 300 on every call.
     */
    private void logPresentEvent(String userName, String result, Boolean isSuccess) {
        PurchaseEvent purchaseEvent = new PurchaseEvent();
        purchaseEvent.putItemPrice(BigDecimal.valueOf(300));
        purchaseEvent.putItemName(toneName + " - " + singerName);
        purchaseEvent.putItemType(singerName);
        purchaseEvent.putItemId(toneCode);

        if (isSuccess) {
            com.crashlytics.android.answers.Answers.getInstance().logPurchase(purchaseEvent);
        }

        // log which user presented which tone to which friend
        com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Present")
                .putCustomAttribute("ToneCode", toneCode)
                .putCustomAttribute("SingerName", singerName)
                .putCustomAttribute("UserName", userName)
                .putCustomAttribute("Friend", friendPhoneNumber)
                .putCustomAttribute("Result", result)
        );
    }

    /**
     * Runs on the OkHttp callback thread. The body is matched against known result codes in order,
     * so a body that contains both "000000" and "308001" counts as a success.
     */
    private void handleResponse(Response response) {
        try {
            if (response.isSuccessful()) {
                // The body can be read only once, so it is read into a string here and every later
                // check uses that string.
                String responseString = response.body().string();
                // contains() matches the code anywhere in the body, not only an exact value.
                if (responseString.contains("000000")) {
                    // Views and toasts are touched only inside runOnUiThread, so this method can
                    // be called from whatever thread runs the Callback.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(context, R.string.buy_is_success, Toast.LENGTH_LONG).show();
                        }
                    });
                    logPresentEvent(userName, "000000", true);
                    dismiss();
                } else if (responseString.contains("301011") || responseString.contains("310001")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(context, R.string.user_out_of_money, Toast.LENGTH_LONG).show();
                        }
                    });
                    // Both codes are logged under the single result "301011", so the analytics
                    // cannot tell them apart.
                    logPresentEvent(userName, "301011", false);
                    dismiss();

                } else if (responseString.contains("308001")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(context, R.string.user_does_not_subscribe_to_rbt, Toast.LENGTH_LONG).show();
                        }
                    });
                    logPresentEvent(userName, "308001", false);
                    dismiss();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(context, R.string.wrong_phone_number, Toast.LENGTH_LONG).show();
                        }
                    });
                    logPresentEvent(userName, "failed", false);
                    dismiss();
                }
            } else {
                // The body of a failed response is never read, so the response is closed here to
                // release its connection.
                response.close();
                // Only a 504 hides the indicator and logs the event. Every other failed status,
                // and any exception below, goes straight to dismiss() without hiding the indicator or
                // logging.
                if (response.code() == 504) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadingIndicator.hide();
                            Toast.makeText(context, R.string.network_erorr, Toast.LENGTH_SHORT).show();
                        }
                    });
                    logPresentEvent(userName, "failed", false);
                } else {
                    dismiss();
                }
            }
        } catch (Exception e) {
            // A fragment that its screen has let go of (after a rotation) has nothing to dismiss.
            if (isAdded()) {
                dismiss();
            }
        }
    }

    /**
     * Returns the number without its country or trunk prefix and without the leading 9, which is
     * the form the present button expects. Spaces are removed first. "+98 912 345 6789" gives
     * "123456789", and so does "0912 345 6789" via substring(2, 11). Any other prefix, a "09"
     * number shorter than 11 characters, or null, gives null.
     */
    private String normalizePhone(String phone) {
        if (phone != null) {
            phone = phone.replace(" ", "");
            if (phone.startsWith("+989")) {
                return phone.replace("+989", "");
            } else if (phone.startsWith("09") && phone.length() >= 11) {
                return phone.substring(2, 11);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Clears both lists and refreshes the adapter at once, so the old results disappear while the
     * query runs. The query then runs on a background thread, and its result is applied on the UI
     * thread.
     */
    private void searchContacts(final String name) {
        filteredContacts.clear();
        contacts.clear();
        contactsAdapter.notifyDataSetChanged();

        bolts.Task.callInBackground(new Callable<List<Contact>>() {
            @Override
            public List<Contact> call() {
                Query query = Contacts.getQuery();
                query.include(Contact.Field.ContactId, Contact.Field.DisplayName, Contact.Field.PhoneNumber);

                // search name
                Query nameSearch = Contacts.getQuery();
                nameSearch.whereContains(Contact.Field.DisplayName, name);

                nameSearch.hasPhoneNumber();

                List<Query> orList = new ArrayList<>();
                orList.add(nameSearch);

                // The OR list holds only the name query, so the combined query matches contacts
                // whose display name contains the typed text and that have a phone number.
                query.or(orList);

                return query.find();
            }
        }).continueWith(new bolts.Continuation<List<Contact>, Void>() {
            @Override
            public Void then(bolts.Task<List<Contact>> task) {
                // On failure the error is only logged, and the list stays as empty as the clearing
                // above left it.
                if (task.isFaulted()) {
                    Log.e("PresentDialogFragment", "find failed", task.getError());
                } else if (task.isCompleted()) {
                    // contacts is reassigned, but filteredContacts is refilled in place because
                    // the adapter holds that instance.
                    contacts = task.getResult();
                    filteredContacts.clear();
                    filteredContacts.addAll(contacts);
                    contactsAdapter.notifyDataSetChanged();
                    contactsList.smoothScrollToPosition(0);
                }

                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only entries whose getPhoneNumbers() list is non-empty reach filteredContacts. searchContacts does not
     * apply this filter.
     */
    private void loadContacts() {
        filteredContacts.clear();
        // Unlike searchContacts, this query runs on the calling thread, which is the UI thread for
        // every caller here.
        contacts = Contacts.getQuery().find();

        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getPhoneNumbers().size() > 0) {
                filteredContacts.add(contacts.get(i));
            }
        }

        contactsAdapter.notifyDataSetChanged();
        contactsList.smoothScrollToPosition(0);
    }

    /**
     * Only logs a failed present; the dialog stays open and the loading indicator is not touched.
     */
    public void onRequestFailed(IOException e) {
        logPresentEvent(userName, "failed", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any context passed to newInstance, so after re-creation the field still points
        // at the current host activity.
        context = getActivity();
        Contacts.initialize(context);

        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();

        // With no permission the list stays empty until onRequestPermissionsResult loads it; with
        // permission it is loaded right away.
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
            } else {
                loadContacts();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.present_dialog_fragment);
        // A full width, wrap content height and bottom gravity make the dialog a strip along the
        // bottom edge of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        // Without arguments the four tone fields stay null, and sendPresent would post null tone
        // values.
        if (getArguments() != null) { // check if there's a bundle here
            toneName = getArguments().getString("TONE_NAME");
            singerName = getArguments().getString("Singer_NAME");
            toneCode = getArguments().getString("TONE_CODE");
            toneId = getArguments().getString("TONE_ID");
        }


        toneNameView = dialog.findViewById(R.id.dialog_present_to_delete_default_name);
        singerNameView = dialog.findViewById(R.id.dialog_present_to_delete_default_singer_name);
        presentButton = dialog.findViewById(R.id.dialog_present_to_delete_default_btn);
        loadingIndicator = dialog.findViewById(R.id.dialog_present_to_delete_default_avLoading);
        closeImage = dialog.findViewById(R.id.dialog_present_to_delete_default_close_img);
        userNameInput = (EditText) dialog.findViewById(R.id.dialog_present_edit_user_name);
        searchInput = (EditText) dialog.findViewById(R.id.dialog_present_edtxt_search);
        final Button dialogPresentButton = (Button) dialog.findViewById(R.id.dialog_present_btn);
        animationView = dialog.findViewById(R.id.dialog_present_the_awesome_view);
        contactsList = (RecyclerView) dialog.findViewById(R.id.rvContacts);
        searchLoading = dialog.findViewById(R.id.dialog_present_search_avloading);

        // initialize RecyclerView settings
        layoutManager = new LinearLayoutManager(context);
        contactsList.setLayoutManager(layoutManager);
        contactsList.setHasFixedSize(true); // This code can boost RecyclerView performance if Adapter content can't affect RecyclerView layout size.

        // This exact list instance goes to the adapter. For that reason filteredContacts is
        // cleared and refilled in place and never reassigned after onCreate(), while contacts is
        // reassigned freely.
        contactsAdapter = new ContactsAdapter(filteredContacts, context);
        contactsList.setAdapter(contactsAdapter);

        searchLoading.hide();


        // The listener is registered through a static method on the adapter class, not on the
        // contactsAdapter instance.
        ContactsAdapter.setCallback(new ItemClickListener() {
            @Override
            public void onItemClick(final String phone) {
                // Example: picking "0912 345 6789" puts "123456789" in the input. A number that
                // normalizePhone rejects shows a toast, and the input is left unchanged.
                final String normPhone = normalizePhone(phone);
                if (normPhone != null) {
                    com.jaouan.revealator.Revealator.UnrevealBuilder animatable = com.jaouan.revealator.Revealator.unreveal(animationView);

                    animatable.to(dialogPresentButton);
                    animatable.withCurvedTranslation();

                    // The number is written only when the unreveal animation ends, so the contacts
                    // panel has closed before the input changes.
                    animatable.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            userNameInput.setText(normPhone);
                        }
                    });

                    animatable.start();
                } else {
                    Toast.makeText(context, "لطفا شماره موبایل نوافون دوست خود را انتخاب نمایید!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Reloads the contacts and then reveals the contacts panel from this button.
        dialogPresentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reload contacts when user clicks on the button
                try {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
                        // Without permission the method returns before the animation. A later
                        // grant loads the contacts through onRequestPermissionsResult, but the
                        // panel opens only on the next press.
                        return;
                    } else {
                        loadContacts();
                    }
                } catch (NullPointerException ignored) {
                }

                com.jaouan.revealator.Revealator.RevealBuilder animation = com.jaouan.revealator.Revealator.reveal(animationView);

                animation.from(dialogPresentButton);
                animation.withCurvedTranslation();
                animation.withChildsAnimation();

                animation.start();
            }
        });

        toneNameView.setText(toneName);
        singerNameView.setText(singerName);

        // The credentials come from the default shared preferences and default to empty strings,
        // which sendPresent would post as they are.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        userName = myPrefs.getString("userName", "");
        password = myPrefs.getString("password", "");

        presentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User hits present button so then send the request
                friendPhoneNumber = "9" + userNameInput.getText().toString().trim();

                if (friendPhoneNumber.length() <= 9) {
                    userNameInput.requestFocus();
                    userNameInput.setError(getString(R.string.error_null_phone_present));
                } else {
                    sendPresent(userName, password);
                }
            }
        });

        // user hits close button
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the search box reloads the full list synchronously. Any other text
                // starts a new background search, one for each change.
                if (searchInput.getText().toString().equalsIgnoreCase("")) {
                    loadContacts();
                } else {
                    searchContacts(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is shared by both permission requests, so one handler serves them both.
        if (requestCode == 0) {
            // A denied request, or a result array that does not hold exactly one entry, leaves the
            // contacts list as it was.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            }
        }
    }
}
