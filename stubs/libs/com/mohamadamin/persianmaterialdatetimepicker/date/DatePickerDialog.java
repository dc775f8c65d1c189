// Stand-in for com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog (Persian material
// date-time picker library): picks a Persian date (zero-based month) and hands it to the listener on OK.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private boolean themeDark;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        Context context = builder.getContext();
        // Three number pickers in an alert dialog stand in for the library's material layout,
        // which shows a grid of the month's days and a scrolling list of years. The year picker
        // here covers only 100 years either side of the starting year.
        NumberPicker yearPicker = picker(context, year - 100, year + 100, year);
        NumberPicker monthPicker = picker(context, 0, 11, monthOfYear);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        NumberPicker dayPicker = picker(context, 1, monthLength(year, monthOfYear), dayOfMonth);
        NumberPicker.OnValueChangeListener dayRange = (picker, oldValue, newValue) ->
                dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
        yearPicker.setOnValueChangedListener(dayRange);
        monthPicker.setOnValueChangedListener(dayRange);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        layout.addView(dayPicker);
        return builder.setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDateSet(this,
                        yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private static int monthLength(int year, int month) {
        if (month < 6) {
            return 31;
        }
        return month < 11 || PersianCalendar.isPersianLeapYear(year) ? 30 : 29;
    }
}
