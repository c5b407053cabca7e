// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker), which no registry serves here:
// a framework DialogFragment showing an alert dialog with the platform's time picker (OK / Cancel).
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR = "is_24_hour";

    // Not kept across a configuration change: a re-created dialog still lets the user pick, but
    // reports to no one.
    private OnTimeSetListener mCallback;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(args.getBoolean(KEY_IS_24_HOUR));
        // the API 1 accessors, since the app runs from API 21
        timePicker.setCurrentHour(args.getInt(KEY_HOUR));
        timePicker.setCurrentMinute(args.getInt(KEY_MINUTE));
        layout.addView(timePicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onTimeSet(layout, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
