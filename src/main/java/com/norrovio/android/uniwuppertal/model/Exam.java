/*
 * Models one exam result read by Gson, with a server status color and exam and change dates given
 * as epoch milliseconds. These are turned into a color int and Date objects on first access and
 * cached in fields. Exams order by latest change date first, then by title, using one collator
 * shared by all instances.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.annotations.SerializedName;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.text.Collator;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Exam implements Serializable, Comparable<Exam> {

    @SerializedName("lab_nr")
    public String                   labNumber;
    @SerializedName("examtext")
    public String                   title;
    public String                   notation;
    public int                      grade;
    @SerializedName("try")
    public int                      attempt;
    public int                      bonus;
    @SerializedName("status_key")
    public String                   stateKey;
    @SerializedName("status_text")
    public String                   stateText;
    @SerializedName("examnr")
    public String                   examNr;
    @SerializedName("is_cancel")
    boolean                         isCancel;

    @SerializedName("status_color")
    private String                  stateColorHexString;
    /**
     * Cache for getStatusColor, where 0 means not yet resolved. A failed parse, or a color whose
     * value is 0 (fully transparent black), is therefore worked out again on every call.
     */
    private int                     stateColor;
    @SerializedName("exam_date")
    private long                    dateMillis;
    @SerializedName("change_date")
    private long                    dateChangeMillis;
    /**
     * Built on first access from the millisecond fields. A key missing from the JSON leaves the
     * millis at 0, which yields the epoch instant rather than null.
     */
    private Date                    date;
    private Date                    changeDate;

    private static Collator         collator = Collator.getInstance(Locale.getDefault());

    public int getStatusColor(Context context) {
        if (stateColor == 0) {
            // The cancel color takes priority over any color sent by the server.
            if (isCancel) {
                stateColor = ResourcesCompat.getColor(context.getResources(), R.color.exam_is_cancel, null);
            } else if (!TextUtils.isEmpty(stateColorHexString)) {
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; other input
                    // only logs a warning and leaves the color at 0.
                    stateColor = Color.parseColor(stateColorHexString);
                } catch (IllegalArgumentException e) {
                    Log.w(getClass().getName(), "Color could not be parsed: " + stateColorHexString);
                }
            }
        }
        return stateColor;
    }

    public Date getDate() {
        if (date == null) {
            Calendar calendar = Calendar.getInstance(Locale.GERMANY);
            calendar.setTimeInMillis(dateMillis);
            try {
                date = calendar.getTime();
            } catch (IllegalArgumentException e) {
                Log.w(getClass().getName(), "Date could not be created from Milliseconds");
            }
        }
        return date;
    }

    public Date getChangeDate() {
        if (changeDate == null) {
            Calendar calendar = Calendar.getInstance(Locale.GERMANY);
            calendar.setTimeInMillis(dateChangeMillis);
            try {
                changeDate = calendar.getTime();
            } catch (IllegalArgumentException e) {
                Log.w(getClass().getName(), "Date could not be created from Milliseconds");
            }
        }
        return changeDate;
    }

    /**
     * Compares the other exam against this one, so later change dates sort first. If only this
     * exam has a change date, this exam sorts first; ties fall through to the title.
     */
    @Override
    public int compareTo(Exam another) {
        int value;
        if (another.getChangeDate() != null) {
            value = another.getChangeDate().compareTo(this.getChangeDate());
        } else {
            if (this.getChangeDate() != null) {
                value = -1;
            } else {
                value = 0;
            }
        }
        if (value == 0) {
            // Strength is set on the static collator at each comparison. SECONDARY ignores case
            // differences, so "Math" and "math" tie.
            collator.setStrength(Collator.SECONDARY);
            value = collator.compare(title, another.title);
        }
        return value;
    }

}
