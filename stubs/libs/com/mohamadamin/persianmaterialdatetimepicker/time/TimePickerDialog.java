// Stand-in for com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog (Persian material
// date-time picker library): picks an hour and minute and hands them to the listener on OK.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private boolean themeDark;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // The platform's time picker inside an alert dialog stands in for the library's own drawn
        // clock face, which has separate hour and minute pages.
        RadialPickerLayout picker = new RadialPickerLayout(builder.getContext());
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        return builder.setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.onTimeSet(picker, picker.getHour(), picker.getMinute()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
