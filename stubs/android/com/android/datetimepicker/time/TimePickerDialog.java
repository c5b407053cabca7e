// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker), which no registry serves here. SKELETON.
package com.android.datetimepicker.time;

import android.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        return new TimePickerDialog();
    }
}
