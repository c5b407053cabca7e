// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker), which no registry serves here. SKELETON.
package com.android.datetimepicker.date;

import android.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        return new DatePickerDialog();
    }

    public void setMinDate(Calendar calendar) {
    }

    public void setMaxDate(Calendar calendar) {
    }

    public void setYearRange(int startYear, int endYear) {
    }
}
