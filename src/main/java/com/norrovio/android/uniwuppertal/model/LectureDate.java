/*
 * Holds one recurring lecture appointment that Gson fills from the JSON keys in the annotations.
 * Dates are kept as epoch-millisecond longs and wrapped as Date objects on request. Start and end
 * times are joined into display text, and the same joined text, without the clock suffix, is the
 * natural sort order.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Model class representing a reoccuring lecture date.
 * Part of a {@link LectureDetailResponse}.
 */
public class LectureDate implements Serializable, Comparable<LectureDate> {

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    private String room;

    // might be null
    @SerializedName("room_id")
    private String roomId;

    @SerializedName("parallel_group")
    private String parallelGroup;

    @SerializedName("week_day")
    private String weekDay;

    private String frequency;

    @SerializedName("start_date")
    private long startDate;

    @SerializedName("end_date")
    private long endDate;

    @SerializedName("date_list")
    private ArrayList<Long> dateList;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRoom() {
        return room;
    }

    /**
     * @return the room id if available, otherwise the room number as returned by {@link #getRoom()}.
     */
    public String getRoomId() {
        // Any empty or null room_id falls back to the raw room field, which may itself be null.
        return TextUtils.isEmpty(roomId) ? room : roomId;
    }

    public String getParallelGroup() {
        return parallelGroup;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public String getFrequency() {
        return frequency;
    }

    public long getStartDate() {
        return startDate;
    }

    public Date getStartDateAsDate() {
        return new Date(startDate);
    }

    public long getEndDate() {
        return endDate;
    }

    public Date getEndDateAsDate() {
        return new Date(endDate);
    }

    public ArrayList<Long> getDateList() {
        return dateList;
    }

    /**
     * Returns an empty string when neither time is set, so the clock word is never shown on its
     * own. Example: "10:00" and "12:00" give "10:00 - 12:00 " followed by the clock resource text.
     */
    public String getStartEnd(Context context) {
        StringBuilder sb = getStartEndWithoutClock();

        if (sb.length() > 0) {
            sb.append(" ");
            sb.append(context.getString(R.string.clock));
        }
        return sb.toString();
    }

    private StringBuilder getStartEndWithoutClock() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(startTime)) {
            sb.append(startTime);
        }
        // The dash is written only when both times exist. An end time alone, say "12:00", gives
        // "12:00" with no leading separator.
        if (sb.length() > 0 && !TextUtils.isEmpty(endTime)) {
            sb.append(" - ");
        }
        if (!TextUtils.isEmpty(endTime)) {
            sb.append(endTime);
        }

        return sb;
    }

    @Override
    public int compareTo(LectureDate another) {
        // Ordering is by character on the joined text. For example, "08:00 - 10:00" sorts before
        // "10:00 - 12:00", and a date with no times ("") sorts first.
        return getStartEndWithoutClock().toString().compareTo(another.getStartEndWithoutClock().toString());
    }
}
