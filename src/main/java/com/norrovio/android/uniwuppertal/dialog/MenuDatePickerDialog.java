/*
 * Wraps a platform DatePickerDialog in a DialogFragment and reports the chosen date to a listener
 * as epoch milliseconds. The start date and the optional bounds are read from the "selectedDate",
 * "minDate" and "maxDate" arguments, all in milliseconds.
 */
package com.norrovio.android.uniwuppertal.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class MenuDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnMenuDatePickedListener {
        void onDatePicked(long millis);
    }

    private OnMenuDatePickedListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // A zero value, whether missing or passed, means unset. It falls back to today, or it
        // leaves the picker unbounded.
        long selectedDate = 0, minDate = 0, maxDate = 0;
        if (arguments != null) {
            selectedDate = arguments.getLong("selectedDate", 0);
            minDate = arguments.getLong("minDate", 0);
            maxDate = arguments.getLong("maxDate", 0);
        }

        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        if (selectedDate > 0) {
            calendar.setTimeInMillis(selectedDate);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, and DatePickerDialog expects the same range, so the
        // value is passed through unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        DatePicker dp = dpd.getDatePicker();

        //minimum date
        if (minDate > 0) {
            dp.setMinDate(minDate);
        }

        //maximum date
        if (maxDate > 0) {
            dp.setMaxDate(maxDate);
        }

        return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Use view.isShown() to check if the user clicked OK in the DatePicker (did not cancel)
        if (view.isShown()) {
            // The calendar starts at the current moment, so only the date fields change and the
            // time of day is kept. For example, picking the 5th at 14:30 returns the 5th at 14:30
            // local time, not midnight.
            final Calendar c = Calendar.getInstance(Locale.GERMANY);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);

            if (mListener != null) {
                mListener.onDatePicked(c.getTimeInMillis());
            }
        }
    }

    public void setListener(OnMenuDatePickedListener listener) {
        this.mListener = listener;
    }
}
