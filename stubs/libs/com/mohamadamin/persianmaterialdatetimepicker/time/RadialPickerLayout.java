// Stand-in for com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout (Persian material
// date-time picker library): the clock face the time picker shows.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Platform TimePicker here; the library draws its own.
 */
public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
