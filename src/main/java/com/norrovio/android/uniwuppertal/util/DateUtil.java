/*
 * Date helpers for comparing calendar days, formatting dates with patterns from string resources
 * and working out semester boundaries. The day comparisons and semester calculations build
 * calendars in the device's default time zone, so their results depend on it. Each format method
 * creates its SimpleDateFormat on first use and keeps it in a static field for all later calls.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;

import de.uniwuppertal.campusapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Each is cached on first use with the pattern from the Context passed then; later calls
     * ignore their Context, so a pattern or locale change is not picked up until the process
     * restarts.
     */
    private static SimpleDateFormat sLongDateFormat;
    private static SimpleDateFormat sLongDateFormatWithoutTime;
    private static SimpleDateFormat sShortDateFormat;
    private static SimpleDateFormat sShortTimeFormat;
    private static SimpleDateFormat sLongTimeFormat;

    public static boolean isSameDay(long timeInMillis1, long timeInMillis2) {
        Calendar calendar1 = Calendar.getInstance(Locale.GERMANY);
        Calendar calendar2 = Calendar.getInstance(Locale.GERMANY);
        calendar1.setTimeInMillis(timeInMillis1);
        calendar2.setTimeInMillis(timeInMillis2);

        // Both year and day of year must match, so the same day number in different years is not
        // the same day.
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isNextDay(long timeInMillis1, long timeInMillis2) {
        Calendar calendar1 = Calendar.getInstance(Locale.GERMANY);
        Calendar calendar2 = Calendar.getInstance(Locale.GERMANY);
        calendar1.setTimeInMillis(timeInMillis1);
        calendar2.setTimeInMillis(timeInMillis2);

        // Order matters: the second time must be exactly one day after the first. For example, day
        // 100 then day 101 of one year is true; 31 December then 1 January of the following year
        // takes the second branch; day 101 then day 100 is false.
        return (
                // Same year, next day
                (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                        && calendar1.get(Calendar.DAY_OF_YEAR) + 1 == calendar2.get(Calendar.DAY_OF_YEAR))
                        // Next year, last day in December = 31st December; next day = 1st January
                        || (calendar1.get(Calendar.YEAR) + 1 == calendar2.get(Calendar.YEAR)
                        && calendar1.get(Calendar.DAY_OF_MONTH) == 31
                        && calendar1.get(Calendar.MONTH) == Calendar.DECEMBER
                        && calendar2.get(Calendar.DAY_OF_YEAR) == 1
                        && calendar2.get(Calendar.MONTH) == Calendar.JANUARY)
        );
    }

    public static String getLongDateFormat(Context context, Date date) {
        if (sLongDateFormat == null) {
            sLongDateFormat = new SimpleDateFormat(
                    context.getString(R.string.date_format_long_with_time), Locale.getDefault());
        }
        return sLongDateFormat.format(date);
    }

    public static String getLongDateFormatWithoutTime(Context context, Date date) {
        if (sLongDateFormatWithoutTime == null) {
            sLongDateFormatWithoutTime = new SimpleDateFormat(
                    context.getString(R.string.date_format_long), Locale.getDefault());
        }
        return sLongDateFormatWithoutTime.format(date);
    }

    public static String getShortDateFormat(Context context, Date date) {
        if (sShortDateFormat == null) {
            sShortDateFormat = new SimpleDateFormat(
                    context.getString(R.string.date_format_short), Locale.getDefault());
        }
        return sShortDateFormat.format(date);
    }

    public static String getShortTimeFormat(Context context, Date date) {
        if (sShortTimeFormat == null) {
            sShortTimeFormat = new SimpleDateFormat(
                    context.getString(R.string.date_format_time), Locale.getDefault());
        }
        return sShortTimeFormat.format(date);
    }

    public static String getLongTimeFormat(Context context, Date date) {
        if (sLongTimeFormat == null) {
            sLongTimeFormat = new SimpleDateFormat(
                    context.getString(R.string.date_format_time_with_seconds), Locale.getDefault());
        }
        return sLongTimeFormat.format(date);
    }

    /**
     * Returns midnight at the start of the calendar's day, in the default time zone of the new
     * GregorianCalendar rather than the zone of the passed calendar; the argument is not modified.
     */
    public static long getDayFromCalendar(Calendar calendar) {
        Calendar tempCalendar = new GregorianCalendar();
        tempCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);
        return tempCalendar.getTimeInMillis();
    }

    /**
     * Months are zero-based, so January to March gives 31 March of this year at 23:59:59, April to
     * September gives 30 September, and October to December gives 31 March of next year.
     */
    public static long getNextSemesterEnd() {
        Calendar calendar = Calendar.getInstance();

        int month = calendar.get(Calendar.MONTH);

        // If the current month is before April: Semester end is the 31st March of the current year
        if (month < Calendar.APRIL) {
            calendar.set(calendar.get(Calendar.YEAR), Calendar.MARCH, 31, 23, 59, 59);

            // If the current month is October or later: Semester end is the 31st March of the next year
        } else if (month >= Calendar.OCTOBER) {
            calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.MARCH, 31, 23, 59, 59);

            // Otherwise (April to September): Semester end is the 30th September of the current year
        } else {
            calendar.set(calendar.get(Calendar.YEAR), Calendar.SEPTEMBER, 30, 23, 59, 59);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Pairs with getNextSemesterEnd: an end in March gives 1 October of the previous year at
     * midnight, any other month gives 1 April of the same year, e.g. an end of 30 September yields
     * 1 April.
     */
    public static long getSemesterStart(long semesterEndMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(semesterEndMillis);

        if (calendar.get(Calendar.MONTH) == Calendar.MARCH) {
            calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.OCTOBER, 1, 0, 0, 0);
        } else {
            calendar.set(calendar.get(Calendar.YEAR), Calendar.APRIL, 1, 0, 0, 0);
        }

        return calendar.getTimeInMillis();
    }
}
