/*
 * Lets the user pick one of their tones, an optional caller number and a play schedule, then posts
 * that configuration to a remote service. onCreate binds the views, starts loadRbtList to fill the
 * tone spinner, and wires spinners, pickers and dialogs that write into shared fields (toneId,
 * toneCode, callerNumber, the date, time and start/end strings). The done button reads those
 * fields and calls sendConfiguration with an action name chosen from the selected time-type label.
 * Network callbacks arrive on a background thread, so each UI change they cause is posted through
 * runOnUiThread. The time-type spinner also drives updateVisibility, which shows only the inputs
 * the chosen schedule reads.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.wang.avi.AVLoadingIndicatorView;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import app.rbt.adapter.ContactsAdapter;
import app.rbt.adapter.SingerSpinnerAdapter;
import app.login.ContactSearchDialog;
import app.listener.ItemClickListener;
import app.model.record.ToneRecord;
import app.util.calendar.GregorianDate;
import app.util.calendar.JalaliDate;
import app.util.calendar.JalaliDateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Selection state lives in fields that listeners write as the user interacts; nothing is validated
 * until the done button reads them all at once.
 */
public class TonBoxConfigActivity extends AppCompatActivity {

    /**
     * Labels of the time-type spinner; updateVisibility treats positions 0 to 3 in this order, and
     * the done handler matches selectedTimeType against these same strings, so changing a label or
     * its order affects both.
     */
    public ArrayList<String> timeTypeItems;
    /**
     * Seven day labels for the week spinners; a spinner index is turned into the day number sent
     * to the server by positionToDay, so this order must match that mapping.
     */
    public ArrayList<String> weekDayItems;

    private Spinner spinnerSelectTone, spinnerStartMonth, spinnerStartWeek, spinnerEndMonth, spinnerEndWeek;
    private Spinner spinnerTimeType;

    private TextView startDateText, startTimeText, endDateText, endTimeText;

    private EditText phoneEditText;
    /**
     * Start and end values sent for the daily, weekly and specific-days modes; the week spinners
     * write day numbers here, and the done handler overwrites both before each send.
     */
    private String startValue = "", endValue = "";

    private RelativeLayout doneLayout;


    private Button contactsButton;


    /**
     * Set from the tone list when the tone spinner reports a selection; until then they stay empty
     * and are sent empty.
     */
    private String toneId = "", toneCode = "";
    /**
     * Holds either the text chosen in the contact dialog or the normalized form of a typed number,
     * with an empty string meaning no caller; the done handler compares it with the field text to
     * tell a picked contact from a typed one.
     */
    private String callerNumber = "";
    /**
     * Label of the chosen time type, set by the time-type spinner listener; the done handler calls
     * equalsIgnoreCase on it, so it must be set before that button is pressed.
     */
    private String selectedTimeType;

    /**
     * Gregorian dates as "yyyy-MM-dd " with a trailing space, so joining one with a time string
     * gives "yyyy-MM-dd HH:mm:00".
     */
    private String endDate = "", startDate = "";
    /**
     * Times as "HH:mm:00", written by showTimePicker.
     */
    private String startTime = "", endTime = "";

    /**
     * Backing list shared with toneAdapter; loadRbtList changes it only on the UI thread, and the
     * tone spinner listener indexes it by spinner position.
     */
    private ArrayList<ToneRecord> tones;
    private SingerSpinnerAdapter toneAdapter;

    ContactsAdapter contactsAdapter;
    LinearLayoutManager contactsLayoutManager;
    RecyclerView contactsRecyclerView;

    private LinearLayout dateLayout;
    private CardView weeklyMonthlyContainer;

    List<Contact> contactsList;
    private AVLoadingIndicatorView searchLoadingView;

    /**
     * Last Jalali date chosen in either date picker.
     */
    private JalaliDate selectedDate;

    /**
     * Strips the "+989" or "09" prefix from a phone number.
     *
     * @param phone phone number as typed, spaces allowed
     * @return the digits after the prefix, or null for any other format
     */
    private String formatPhone(String phone) {

        if (phone != null) {

            phone = phone.replace(" ", "");

            if (phone.startsWith("+989")) {
                return phone.replace("+989", "");
            } else if (phone.startsWith("09") && phone.length() >= 11) {
                // A "09" number needs at least 11 characters once spaces are removed; a shorter one
                // gives null. Anything after the 11th character is dropped.
                return phone.substring(2, 11);
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Opens a dark Persian date picker set to today; on confirmation it stores the Gregorian form
     * in startDate or endDate (chosen by dateStart) for the request and shows the Jalali form in
     * the given text view.
     */
    private void showDatePicker(final TextView textView, boolean dateStart) {

        PersianCalendar calendar = new PersianCalendar();

        DatePickerDialog persianDatePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {


                        // The picker reports a zero-based month, so one is added; picking month
                        // index 0, day 5 builds a JalaliDate with month 1, day 5 before
                        // conversion.
                        selectedDate = new JalaliDate(year, monthOfYear + 1, dayOfMonth);
                        GregorianDate gd = JalaliDateConverter.jalaliToGregorian(selectedDate);

                        // Day and month are zero-padded to two digits so the request date has a
                        // fixed width; a day of 7 becomes "07", a month of 12 stays "12".
                        String day = String.valueOf(gd.getDay());
                        if (day.length() < 2) {
                            day = "0" + day;
                        }
                        String month = String.valueOf(gd.getMonth());
                        if (month.length() < 2) {
                            month = "0" + month;
                        }

                        if (dateStart) {
                            // The trailing space separates date from time when the done handler
                            // concatenates startDate with startTime.
                            startDate = gd.getYear() + "-" + month + "-" + day + " ";
                        } else {
                            endDate = gd.getYear() + "-" + month + "-" + day + " ";
                        }

                        // The displayed text stays in Jalali form without padding, so month index
                        // 2 and day 9 appear as year followed by "/3/9".
                        String mMonth = monthOfYear + 1 + "";
                        String mDay = dayOfMonth + "";
                        String mDate = year + "/" + mMonth + "/" + mDay;
                        textView.setText(mDate);
                    }
                }, calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay());

        persianDatePickerDialog.setThemeDark(true);
        persianDatePickerDialog.show(getFragmentManager(), "datePickerDialog");
    }

    /**
     * Opens a dark 24-hour time picker starting at the current hour and minute; the parameter
     * named startTime only selects which field receives the result.
     */
    private void showTimePicker(final TextView textView, final boolean startTime) {
        // The current hour and minute are read through the GregorianCalendar fields of this
        // calendar object.
        GregorianCalendar calendar = new PersianCalendar();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                                              @Override
                                                              public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minuteOfHour) {
                                                                  String hour = hourOfDay + "";
                                                                  String minute = minuteOfHour + "";

                                  // Hour and minute are padded to two digits, so 9 and 5 give
                                  // "09:05", stored as "09:05:00" and shown as "09:05".
                                  if (hour.length() < 2) {
                                    hour = "0" + hour;
                                  }
                                                                  if (minute.length() < 2) {
                                    minute = "0" + minute;
                                  }

                                  if (startTime) {
                                    // The qualified this reaches the field, because the parameter
                                    // startTime hides the field of the same name inside this
                                    // method.
                                    TonBoxConfigActivity.this.startTime = hour + ":" + minute + ":00";
                                  } else {
                                    TonBoxConfigActivity.this.endTime = hour + ":" + minute + ":00";
                                  }

                                  textView.setText(hour + ":" + minute);
                              }
                },
                calendar.get(GregorianCalendar.HOUR_OF_DAY),
                calendar.get(GregorianCalendar.MINUTE),
                true
        );

        timePickerDialog.setThemeDark(true);
        // Cancelling does nothing, so the previously chosen time and its text stay as they were.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        timePickerDialog.show(getFragmentManager(), "TIMEPICKER");
    }

    /**
     * Sends the stored credentials plus the configuration as a form POST without blocking; a
     * transport failure goes to showNetworkError and any reply goes to handleResponse, both on
     * OkHttp's background thread.
     */
    private void sendConfiguration(String toneId, String toneCode, String tone, String connectionTimeType, String callerNumber, String start, String end) {

        FormBody.Builder formBuilder = new FormBody.Builder();
        // User name and password come from AppController on each call, so the request always
        // carries the current login.
        formBuilder.add("phoneNumber", AppController.getInstance().getUserName());
        formBuilder.add("pwd", AppController.getInstance().getPassword());
        formBuilder.add("toneCode", toneCode);
        formBuilder.add("toneID", toneId);
        // The schedule type travels under the "action" key; the done handler passes "default",
        // "daily", "weekly" or "startAndEnd".
        formBuilder.add("action", connectionTimeType);
        formBuilder.add("caller", callerNumber);
        formBuilder.add("start", start);
        formBuilder.add("end", end);

        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.tonebox.example:82/userToneBoxes/setConfiguredTB/");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        // enqueue returns at once; the activity keeps running while the request is in flight, and
        // the callbacks must not touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                showNetworkError(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                handleResponse(response);

            }
        });


    }

    /**
     * Runs on the network thread: reads the reply, builds a Runnable for the matching outcome and
     * posts it to the UI thread, since toasts and view edits must happen there.
     */
    private void handleResponse(Response response) throws IOException {


        Runnable message = null;

        // For a successful status the whole body is read as a string and searched; "000000" is
        // checked first, so a body containing both codes counts as success, which shows a toast
        // and leaves the screen, while "200005" shows a longer toast about the entered date or
        // time range.
        if (response.isSuccessful()) {
            final String result = response.body().string();
            if (result.contains("000000")) {
                message = new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(TonBoxConfigActivity.this, " حالت پخش جدید ایجاد شد", Toast.LENGTH_SHORT).show();
                        onBackPressed();

                    }
                };
            } else if (result.contains("200005")) {
                message = new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(TonBoxConfigActivity.this, "بازه تاریخ یا ساعت وارد شده اشتباه است!", Toast.LENGTH_LONG).show();

                    }
                };
            } else {
                // Any other body ends here with no message shown to the user.
                return;
            }
        } else {
            // On a non-success status the body is never read, so the response is closed to release
            // the connection; the posted Runnable shows an error toast and clears both the phone
            // field and callerNumber, leaving the next submit with no caller.
            response.close();
            message = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TonBoxConfigActivity.this, "خطا", Toast.LENGTH_SHORT).show();
                    phoneEditText.setText("");
                    callerNumber = "";
                }
            };
        }

        // Every path that reaches this line has assigned message, so a Runnable is always posted
        // here.
        runOnUiThread(message);
    }

    /**
     * Shows only the inputs the chosen time type reads, by spinner position: 0 hides both the date
     * row and the weekly card, 1 shows the date row with its two date texts gone, 2 shows the
     * weekly card with week spinners but not month spinners, and 3 shows the date row including
     * both date texts. INVISIBLE keeps a hidden view's space while GONE removes it, and any other
     * position changes nothing.
     */
    private void updateVisibility(int position) {
        switch (position) {

            case 0:

                dateLayout.setVisibility(View.INVISIBLE);
                weeklyMonthlyContainer.setVisibility(View.INVISIBLE);

                break;

            case 1:

                dateLayout.setVisibility(View.VISIBLE);
                startDateText.setVisibility(View.GONE);
                endDateText.setVisibility(View.GONE);
                weeklyMonthlyContainer.setVisibility(View.INVISIBLE);

                break;

            case 2:

                dateLayout.setVisibility(View.INVISIBLE);
                weeklyMonthlyContainer.setVisibility(View.VISIBLE);

                spinnerEndWeek.setVisibility(View.VISIBLE);
                spinnerStartWeek.setVisibility(View.VISIBLE);
                spinnerStartMonth.setVisibility(View.INVISIBLE);
                spinnerEndMonth.setVisibility(View.INVISIBLE);

                break;

            case 3:

                weeklyMonthlyContainer.setVisibility(View.INVISIBLE);
                dateLayout.setVisibility(View.VISIBLE);
                startDateText.setVisibility(View.VISIBLE);
                endDateText.setVisibility(View.VISIBLE);


                break;
        }

    }

    /**
     * Maps a week-spinner index to the day number sent to the server: indexes 0 and 1 give 6 and
     * 7, indexes 2 to 6 give 1 to 5, so index 3 gives 2; any other index gives 0.
     */
    private int positionToDay(int position) {

        switch (position) {
            case 0:
                return 6;
            case 1:
                return 7;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Posts the credentials, parses the reply as a JSON array of ToneRecord and refills tones on
     * the UI thread, sorted with ToneRecord.downTimeComparator; a failed transport or parse ends
     * in showNetworkError.
     */
    private void loadRbtList() {

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phoneNumber", AppController.getInstance().getUserName());
        formBuilder.add("pwd", AppController.getInstance().getPassword());

        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.tonebox.example:82/userLogins/userRbts/");
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                showNetworkError(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    String result = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is emptied before parsing, so if parsing then fails the
                            // spinner is left empty.
                            tones.clear();
                            toneAdapter.notifyDataSetChanged();

                        }
                    });
                    Gson parser = new Gson();
                    ArrayList<ToneRecord> list;
                    try {
                        // The TypeToken subclass carries the generic list type to Gson; malformed
                        // JSON throws JsonParseException, which shows the network-error toast and
                        // stops.
                        list = parser.fromJson(result, new TypeToken<ArrayList<ToneRecord>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        showNetworkError(null);
                        return;
                    }
                    // Both Runnables are posted from the same background thread, so the clearing
                    // one runs before this one adds the new items.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Gson gives null for an empty body, in which case nothing is added.
                            if (list != null) {
                                tones.addAll(list);
                            }
                            // Sorting happens before the adapter is notified, so the spinner shows
                            // the ordered list; an empty result shows a toast instead of a
                            // refresh.
                            if (tones != null && tones.size() > 0) {
                                Collections.sort(tones, ToneRecord.downTimeComparator);
                            }
                            if (tones != null && tones.size() > 0) {
                                toneAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(TonBoxConfigActivity.this, "لیست خالی است!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    // A non-success status closes the response and shows nothing; the tone list
                    // keeps its earlier contents because it was not cleared on this path.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts a generic network-error toast to the UI thread, so it can be called from any thread;
     * the exception is not read, and loadRbtList passes null after a parse failure.
     */
    public void showNetworkError(IOException e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TonBoxConfigActivity.this, "خطاشبکه ", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ton_box_config);
        // The contacts library is set up here so the contact search dialog can query contacts
        // later.
        Contacts.initialize(this);
        // This order defines the positions updateVisibility switches on and the labels the done
        // handler compares, so the two must stay aligned.
        timeTypeItems = new ArrayList<String>();
        timeTypeItems.add("همیشه");
        timeTypeItems.add("روزانه");
        timeTypeItems.add("هفتگی");
        timeTypeItems.add("روز های خاص");

        weekDayItems = new ArrayList<String>();
        weekDayItems.add("شنبه");
        weekDayItems.add("یک شنبه");
        weekDayItems.add("دو شنبه");
        weekDayItems.add("سه شنبه");
        weekDayItems.add("چهار شنبه");
        weekDayItems.add("پنج شنبه");
        weekDayItems.add("جمعه");


        spinnerSelectTone = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_select_tone);
        spinnerStartMonth = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_startMonth);
        spinnerStartWeek = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_startWeek);
        spinnerEndMonth = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_endMonth);
        spinnerEndWeek = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_endWeek);
        spinnerTimeType = (Spinner) findViewById(R.id.activity_toneBoxConfig_spinner_timeType);

        startDateText = (TextView) findViewById(R.id.activity_toneBoxConfig_txt_date_start);
        startTimeText = (TextView) findViewById(R.id.activity_toneBoxConfig_Time_start_txt);

        endDateText = (TextView) findViewById(R.id.activity_toneBoxConfig_date_end);
        endTimeText = (TextView) findViewById(R.id.activity_toneBoxConfig_Time_end_txt);

        phoneEditText = (EditText) findViewById(R.id.activity_toneBoxConfig_editxt_phone_number);
        // Keeps the soft keyboard hidden when the screen opens, even though the phone field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        contactsButton = (Button) findViewById(R.id.activity_toneBoxConfig_contacts_btn);

        RelativeLayout selectContactLinearLayout = (RelativeLayout) findViewById(R.id.activity_toneBoxConfig_rl_btn_select_contact);
        final RelativeLayout selectContactContainerLayout = (RelativeLayout) findViewById(R.id.activity_toneBoxConfig_rl_container_contact);

        doneLayout = (RelativeLayout) findViewById(R.id.activity_toneBoxConfig_rl_btn_done);

        dateLayout = (LinearLayout) findViewById(R.id.activity_toneBoxConfig_txt_date_ll);

        weeklyMonthlyContainer = (CardView) findViewById(R.id.activity_toneBoxConfig_card_weekly_monthly_container);


        // tones and its adapter exist before loadRbtList starts, so its callbacks always find them
        // created.
        tones = new ArrayList<>();
        toneAdapter = new SingerSpinnerAdapter(this, tones);
        spinnerSelectTone.setAdapter(toneAdapter);
        loadRbtList();

        findViewById(R.id.activity_toneBoxConfig_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spinnerSelectTone.requestFocus();

        // Each week spinner gets its own adapter over the same weekDayItems list.
        ArrayAdapter<String> timeTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timeTypeItems);
        timeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeType.setAdapter(timeTypeAdapter);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weekDayItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEndWeek.setAdapter(spinnerArrayAdapter);

        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weekDayItems);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStartWeek.setAdapter(spinnerArrayAdapter2);

        spinnerStartWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking index 0 stores "6"; the done handler recomputes both values from the
                // spinners in weekly mode anyway.
                startValue = "" + positionToDay(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerEndWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                endValue = "" + positionToDay(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerTimeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The label decides the action sent on done, while the position decides which
                // inputs are visible.
                selectedTimeType = parent.getItemAtPosition(position).toString();
                updateVisibility(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinnerSelectTone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes tones directly, which holds because toneAdapter wraps the
                // same list.
                toneCode = tones.get(position).getToneCode();
                toneId = tones.get(position).getToneId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Date and time text views act as buttons, each opening a picker that writes back into
        // that same view and its matching field.
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(startDateText, true);

            }
        });

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(endDateText, false);

            }
        });


        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showTimePicker(startTimeText, true);

            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showTimePicker(endTimeText, false);

            }
        });


        /************************************************************************
         * contacts list
         * ****************************************************************
         */

        final List<String> phoneNumber = new ArrayList<>();

        // The contacts recycler starts with an empty list, and its loading indicator is hidden
        // until a search shows it.
        contactsList = new ArrayList<>();

        View awesomeView = findViewById(R.id.activity_toneBoxConfig_the_awesome_view);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.activity_toneBoxConfig_rvContacts);
        searchLoadingView = (AVLoadingIndicatorView) findViewById(R.id.activity_toneBoxConfig_search_avloading);

        contactsLayoutManager = new LinearLayoutManager(this);
        contactsRecyclerView.setLayoutManager(contactsLayoutManager);
        contactsRecyclerView.setHasFixedSize(true);

        contactsAdapter = new ContactsAdapter(contactsList, this);
        contactsRecyclerView.setAdapter(contactsAdapter);
        searchLoadingView.hide();


        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns the chosen text, which goes into both the field and
                // callerNumber; because they then match, the done handler skips normalization and
                // sends it as it is.
                ContactSearchDialog.newInstance(TonBoxConfigActivity.this, new ItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        phoneEditText.setText(text);
                        callerNumber = text;

                    }
                }).show(getSupportFragmentManager(), "ContactFragmentDialog");
            }
        });


        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A typed number is normalized to the 9xxxxxxxxx form on every press; a picked
                // contact fills the field and callerNumber alike and is kept as it is

                if (!phoneEditText.getText().toString().equalsIgnoreCase(callerNumber)) {

                    String phone = formatPhone(phoneEditText.getText().toString());
                    // A non-empty number that formatPhone rejects shows an error and stops the
                    // submit; an empty field passes through and means no caller.
                    if (phone == null && phoneEditText.length() > 0) {
                        Toast.makeText(TonBoxConfigActivity.this, R.string.error_null_phone_present, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A typed number is turned into the 9xxxxxxxxx form: "+989123456789" and
                    // "09123456789" both reduce to "123456789", giving "9123456789". An emptied
                    // field gives no caller.
                    callerNumber = phone == null ? "" : String.format("9%s", phone);

                }


                // Dispatches on the selected label: the first label sends "default" with empty
                // start and end, the second "daily" with the two time texts, the third "weekly"
                // with day numbers, and the fourth "startAndEnd" with full date-times; any other
                // label sends nothing.
                if (selectedTimeType.equalsIgnoreCase("همیشه")) {

                    sendConfiguration(toneId, toneCode, "", "default", callerNumber, "", "");

                } else if (selectedTimeType.equalsIgnoreCase("روزانه")) {

                    // Time texts show "HH:mm" after a pick, so appending ":00" gives the
                    // "HH:mm:00" form stored elsewhere.
                    startValue = startTimeText.getText() + ":00";
                    endValue = endTimeText.getText() + ":00";

                    sendConfiguration(toneId, toneCode, "", "daily", callerNumber, startValue, endValue);

                } else if (selectedTimeType.equalsIgnoreCase("هفتگی")) {

                    // Weekly mode sends the day numbers of the week spinners' selections, since the
                    // other modes may have overwritten startValue and endValue.
                    startValue = "" + positionToDay(spinnerStartWeek.getSelectedItemPosition());
                    endValue = "" + positionToDay(spinnerEndWeek.getSelectedItemPosition());
                    sendConfiguration(toneId, toneCode, "", "weekly", callerNumber, startValue, endValue);

                } else if (selectedTimeType.equalsIgnoreCase("ماهانه")) {

                } else if (selectedTimeType.equalsIgnoreCase("روز های خاص")) {

                    // Joining "yyyy-MM-dd " with "HH:mm:00" yields a full date-time; a date or
                    // time never picked adds an empty string in its place.
                    startValue = startDate + startTime;
                    endValue = endDate + endTime;

                    sendConfiguration(toneId, toneCode, "", "startAndEnd", callerNumber, startValue, endValue);

                }

            }
        });
    }
}
