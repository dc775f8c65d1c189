/*
 * Shows tone-box schedule entries, each saying when a tone plays. The time type picks how the
 * label and start/end texts are filled: a default tone, a daily clock range, a weekday range, a
 * day-of-month range, or date ranges shown in the Jalali calendar. Clock start/end and the caller
 * number are filled for every entry. parseDate turns the entries' Gregorian date strings into
 * Jalali dates, and dayName turns weekday digits into Persian day names. The mode fixed at
 * construction decides whether a row tap passes the box id to the TextSubmitListener or opens
 * TonesInToneboxListActivity, and context, captured in onCreateViewHolder, is shared with
 * requestLogin and the click handlers.
 */
package app.rbt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.TextSubmitListener;
import app.login.RegistrationDialog;
import app.model.tonebox.ToneBoxEntry;
import app.util.DateValue;
import app.util.calendar.GregorianDate;
import app.util.calendar.JalaliDate;
import app.util.calendar.JalaliDateConverter;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.TonesInToneboxListActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import java.util.ArrayList;

public class ToneBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private TextSubmitListener listener;
    private Context context;
    private ArrayList<ToneBoxEntry> toneBoxes;
    /**
     * Chosen at construction; SEND_DATA_WITH_LISTENER makes a row tap report the box id to the
     * listener, and any other value opens the box's tone list.
     */
    private AppController.ClickAction mode;

    public ToneBoxAdapter(ArrayList<ToneBoxEntry> items, AppController.ClickAction mode, TextSubmitListener listener) {
        this.toneBoxes = items;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return toneBoxes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflater and context are set once from the first parent; context is then read by
        // binding, the click handlers and requestLogin.
        if (inflater == null) {
            context = parent.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View tonBoxRow = inflater.inflate(R.layout.row_tone_box, parent, false);
        ToneBoxHolder toneBoxHolder = new ToneBoxHolder(tonBoxRow);
        Typeface.createFromAsset(context.getAssets(), "fonts/IRAN Sans.ttf");
        return toneBoxHolder;
    }


    /**
     * Asks the user to log in with the RegistrationDialog, over the screen that shows these rows.
     */
    public void requestLogin() {
        // context is only set in onCreateViewHolder, so this must run after a row has been
        // created, and the casts throw ClassCastException unless that context is a
        // FragmentActivity.
        RegistrationDialog.newInstance((Activity) context, new RegistrationDialog.RegistrationCallback() {
            @Override
            public void onRegistered() {
            }
        }).show(((FragmentActivity) context).getSupportFragmentManager(), "RegistrationDialog");
    }

    /**
     * Reads year, month and day from the string through DateValue, treats them as a Gregorian date
     * and returns its Jalali equivalent from JalaliDateConverter.
     */
    private JalaliDate parseDate(String date) {
        DateValue dateValue = new DateValue(date);

        int yearValue = dateValue.getYear();
        int monthValue = dateValue.getMonth();
        int dayValue = dateValue.getDay();

        GregorianDate gregorianDate = new GregorianDate(yearValue, monthValue, dayValue);
        JalaliDate jalaliDate = JalaliDateConverter.toJalali(gregorianDate);

        return jalaliDate;
    }

    /**
     * Maps 1 to the Persian name for Monday, then on in order to 7 for Sunday; any other number
     * falls through the switch and returns the empty string.
     */
    private String dayName(int index) {

        String day = "";
        switch (index) {
            case 1:
                day = "دوشنبه";
                break;
            case 2:
                day = "سه شنبه";
                break;
            case 3:
                day = "چهارشنبه";
                break;
            case 4:
                day = "پنج شنبه";
                break;
            case 5:
                day = "جمعه";
                break;
            case 6:
                day = "شنبه";
                break;
            case 7:
                day = "یک شنبه";
                break;
        }

        return day;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ToneBoxEntry entry = toneBoxes.get(position);

        // A reused row may come from a type that hid these fields.
        ((ToneBoxHolder) holder).clockContainer.setVisibility(View.VISIBLE);
        ((ToneBoxHolder) holder).startText.setVisibility(View.VISIBLE);
        ((ToneBoxHolder) holder).endText.setVisibility(View.VISIBLE);
        ((ToneBoxHolder) holder).taText.setVisibility(View.VISIBLE);

        // Time type 1 with set type 2 is a default tone, and with set type 4 a default tone for a
        // specific number; both hide the clock block and the start, end and connector texts,
        // leaving only the label.
        if (entry.getTimeType().equalsIgnoreCase("1") && entry.getSetType().equalsIgnoreCase("2")) {
            ((ToneBoxHolder) holder).clockContainer.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).typeText.setText("راینواز پیش فرض ");

            ((ToneBoxHolder) holder).startText.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).endText.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).taText.setVisibility(View.INVISIBLE);
        } else if (entry.getTimeType().equalsIgnoreCase("1") && entry.getSetType().equalsIgnoreCase("4")) {

            ((ToneBoxHolder) holder).clockContainer.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).typeText.setText("راینواز پیش فرض برای شماره خاص ");

            ((ToneBoxHolder) holder).startText.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).endText.setVisibility(View.INVISIBLE);
            ((ToneBoxHolder) holder).taText.setVisibility(View.INVISIBLE);

        } else if (entry.getTimeType().equalsIgnoreCase("2")) {
            // Characters 11 to 18 of each time string, eight in all; for text laid out as
            // yyyy-MM-dd HH:mm:ss this is the HH:mm:ss part. These are the same substrings the
            // clock texts get below, and the clock block is hidden for this type.
            String startTime = entry.getStartTime().substring(11, 19);
            String endTime = entry.getEndTime().substring(11, 19);

            ((ToneBoxHolder) holder).typeText.setText("روزانه از ساعت ");
            ((ToneBoxHolder) holder).startText.setText(startTime);
            ((ToneBoxHolder) holder).endText.setText(endTime);
            ((ToneBoxHolder) holder).clockContainer.setVisibility(View.INVISIBLE);
        } else if (entry.getTimeType().equalsIgnoreCase("3")) {
            // Only the single character at index 9 is read; it must be a digit or parseInt throws
            // NumberFormatException, and dayName turns 1 to 7 into a weekday name.
            String startIndex = entry.getStartTime().substring(9, 10);
            String endIndex = entry.getEndTime().substring(9, 10);

            startIndex = dayName(Integer.parseInt(startIndex));
            endIndex = dayName(Integer.parseInt(endIndex));

            ((ToneBoxHolder) holder).typeText.setText("هفتگی از روز ");
            ((ToneBoxHolder) holder).startText.setText(startIndex);
            ((ToneBoxHolder) holder).endText.setText(endIndex);
        } else if (entry.getTimeType().equalsIgnoreCase("4")) {
            // Two characters at indices 8 and 9; for yyyy-MM-dd text that is the day of the month,
            // shown as written, so 05 stays 05.
            String monthStart = entry.getStartTime().substring(8, 10);
            String monthEnd = entry.getEndTime().substring(8, 10);

            ((ToneBoxHolder) holder).typeText.setText("روز های ماه از ");
            ((ToneBoxHolder) holder).startText.setText(monthStart);
            ((ToneBoxHolder) holder).endText.setText(monthEnd);
        } else if (entry.getTimeType().equalsIgnoreCase("6")) {
            // Type 6 shows full start and end dates converted to the Jalali calendar, joined as
            // year/month/day with whatever formatting the getters give.
            JalaliDate startDate = parseDate(entry.getStartTime());
            JalaliDate endDate = parseDate(entry.getEndTime());

            String startText = startDate.getYear() + "/" + startDate.getMonth() + "/" + startDate.getDay();
            String endText = endDate.getYear() + "/" + endDate.getMonth() + "/" + endDate.getDay();

            ((ToneBoxHolder) holder).typeText.setText("تنظیم شده برای روز های ");
            ((ToneBoxHolder) holder).startText.setText(startText);
            ((ToneBoxHolder) holder).endText.setText(endText);

        } else if (entry.getTimeType().equalsIgnoreCase("5")) {
            // All three strings go through parseDate, so the set time must be in the same format
            // as the start and end times.
            JalaliDate startDate = parseDate(entry.getStartTime());
            JalaliDate endDate = parseDate(entry.getEndTime());
            JalaliDate setDate = parseDate(entry.getSetTime());

            // the year is taken from the set time, month and day from start/end
            String startText = setDate.getYear() + "/" + startDate.getMonth() + "/" + startDate.getDay();
            String endText = setDate.getYear() + "/" + endDate.getMonth() + "/" + endDate.getDay();

            ((ToneBoxHolder) holder).typeText.setText("تنظیم شده برای  ");
            ((ToneBoxHolder) holder).startText.setText(startText);
            ((ToneBoxHolder) holder).endText.setText(endText);
        }

        // Runs for every time type after the branches, so every start and end time must be at
        // least 19 characters long or substring throws StringIndexOutOfBoundsException.
        String clockStart = entry.getStartTime().substring(11, 19);
        String clockEnd = entry.getEndTime().substring(11, 19);

        ((ToneBoxHolder) holder).clockStartText.setText(clockStart);
        ((ToneBoxHolder) holder).clockEndText.setText(clockEnd);

        // A null caller number means the entry applies to all calls and shows a fixed label;
        // otherwise its toString is shown as is.
        if (entry.getCallerNumber() == null) {
            ((ToneBoxHolder) holder).callerNumberText.setText("تنظیم شده برای همه تماس ها");
        } else {
            ((ToneBoxHolder) holder).callerNumberText.setText(entry.getCallerNumber().toString());
        }

        ((ToneBoxHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is read when the tap happens, with the entry captured at bind time; in
                // this mode the listener is called without a null check, so it must be set.
                if (mode == AppController.ClickAction.SEND_DATA_WITH_LISTENER) {
                    listener.onTextSubmit(entry.getToneBoxId());
                } else {

                    // Otherwise the box id travels to TonesInToneboxListActivity as the extra
                    // TONE_BOX_ID.
                    Intent tonesInToneBoxIntent = new Intent(context, TonesInToneboxListActivity.class);
                    tonesInToneBoxIntent.putExtra("TONE_BOX_ID", entry.getToneBoxId());
                    context.startActivity(tonesInToneBoxIntent);
                }
            }
        });

        ((ToneBoxHolder) holder).deleteBox.setVisibility(View.GONE);

        ((ToneBoxHolder) holder).deleteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Keeps references to the row's text fields, the clock container and the delete box so binding
     * does not search the layout again.
     */
    private class ToneBoxHolder extends RecyclerView.ViewHolder {

        private TextView typeText, startText, endText;
        private TextView clockStartText, clockEndText;
        private TextView callerNumberText, taText;
        private LinearLayout deleteBox;
        private RelativeLayout clockContainer;
        private View itemView;


        public ToneBoxHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            startText = (TextView) itemView.findViewById(R.id.row_tone_box_start_txt);
            endText = (TextView) itemView.findViewById(R.id.row_tone_box_end_txt);
            typeText = (TextView) itemView.findViewById(R.id.row_tone_box_type_txt);
            clockStartText = (TextView) itemView.findViewById(R.id.row_tone_box_clock__start_txt);
            clockEndText = (TextView) itemView.findViewById(R.id.row_tone_box_clock_end_txt);
            callerNumberText = (TextView) itemView.findViewById(R.id.row_tonebox_txt_caller_number);
            typeText = (TextView) itemView.findViewById(R.id.row_tone_box_type_txt);
            taText = (TextView) itemView.findViewById(R.id.row_tone_box_ta);

            clockContainer = (RelativeLayout) itemView.findViewById(R.id.row_tone_box_clock_container);

            deleteBox = (LinearLayout) itemView.findViewById(R.id.row_tonebox_ll_delete_box);

        }
    }
}
