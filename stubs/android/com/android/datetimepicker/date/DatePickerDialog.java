// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker), which no registry serves here:
// a framework DialogFragment around the platform's date picker dialog (OK / Cancel).
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_DATE = "min_date";
    private static final String KEY_MAX_DATE = "max_date";
    private static final String KEY_START_YEAR = "start_year";
    private static final String KEY_END_YEAR = "end_year";

    // Not kept across a configuration change: a re-created dialog still lets the user pick, but
    // reports to no one.
    private OnDateSetListener mCallBack;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        getArguments().putLong(KEY_MIN_DATE, calendar.getTimeInMillis());
    }

    public void setMaxDate(Calendar calendar) {
        getArguments().putLong(KEY_MAX_DATE, calendar.getTimeInMillis());
    }

    /**
     * Unlike the AOSP datetimepicker, which throws IllegalArgumentException when the end year is
     * not after the start year, this stub stores any pair, and onCreateDialog narrows the min and
     * max dates with it.
     */
    public void setYearRange(int startYear, int endYear) {
        getArguments().putInt(KEY_START_YEAR, startYear);
        getArguments().putInt(KEY_END_YEAR, endYear);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (DatePicker view, int year, int month, int day) -> {
                    if (mCallBack != null) {
                        mCallBack.onDateSet(DatePickerDialog.this, year, month, day);
                    }
                },
                args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));

        // The year range narrows the min and max dates to 1 January of the first year and
        // 31 December of the last.
        long minDate = args.getLong(KEY_MIN_DATE, Long.MIN_VALUE);
        long maxDate = args.getLong(KEY_MAX_DATE, Long.MAX_VALUE);
        if (args.containsKey(KEY_START_YEAR)) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(args.getInt(KEY_START_YEAR), Calendar.JANUARY, 1);
            minDate = Math.max(minDate, calendar.getTimeInMillis());
            calendar.set(args.getInt(KEY_END_YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
            maxDate = Math.min(maxDate, calendar.getTimeInMillis());
        }
        DatePicker datePicker = dialog.getDatePicker();
        if (minDate != Long.MIN_VALUE) {
            datePicker.setMinDate(minDate);
        }
        if (maxDate != Long.MAX_VALUE) {
            datePicker.setMaxDate(maxDate);
        }
        return dialog;
    }
}
