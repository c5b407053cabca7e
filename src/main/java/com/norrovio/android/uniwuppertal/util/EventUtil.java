/*
 * Formats event categories for display and orders event lists by start time. A category label
 * becomes one styled string whose name part gets a per-category colour and bold weight. The event
 * list is sorted by its start values.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.model.EventsResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventUtil {

    /**
     * Orders events by ascending start value. Comparing boxed Longs avoids the overflow that
     * subtracting two longs could cause. Collections.sort is stable, so events with equal starts
     * keep their input order.
     */
    private static Comparator<EventsResponse.EventItem> sEventItemComparator =
            (o1, o2) -> Long.valueOf(o1.getStart()).compareTo(Long.valueOf(o2.getStart()));

    /**
     * Echo category Text in category specific colours
     */
    public static SpannableStringBuilder getColoredCategoryString(Context context,
                                                                  int categoryNumber,
                                                                  String categoryName, String categoryValue) {
        // The single space separates name and value, so only the first categoryName.length()
        // characters are styled. For name "Workshop" and value "Excel" the text is "Workshop
        // Excel", and indices 0 to 8 are coloured and bold.
        String fullText = categoryName + " " + categoryValue;
        SpannableStringBuilder categoryStringBuilder = new SpannableStringBuilder(fullText);
        // getColorForCategory yields a colour resource id, not a colour. ContextCompat resolves it
        // to the colour int that ForegroundColorSpan expects.
        int colorId = ContextCompat.getColor(context, getColorForCategory(categoryNumber));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorId);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // INCLUSIVE_INCLUSIVE lets text later inserted at either edge of the name range take on
        // the colour and bold style too.
        categoryStringBuilder.setSpan(colorSpan, 0, categoryName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        categoryStringBuilder.setSpan(boldSpan, 0, categoryName.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return categoryStringBuilder;
    }

    /**
     * Sort the List of Events by start time
     * Consider possible null value for the input list
     *
     * @param eventItemList passed list are sorted inline
     * @return Sorted list reference to the input event item list
     */
    public static ArrayList<EventsResponse.EventItem> sortEventItemList(
            ArrayList<EventsResponse.EventItem> eventItemList) {
        if (eventItemList != null) {
            Collections.sort(eventItemList, sEventItemComparator);
        }
        return eventItemList;
    }

    /**
     * Select a color in dependence of given event category type id
     *
     * @param categoryId id of event category
     */
    private static int getColorForCategory(int categoryId) {
        // Any id not matched below, including unknown categories, falls back to the plain text
        // colour.
        switch (categoryId) {
            case CommonConstants.EXHIBITION:
                return R.color.exhibition;
            case CommonConstants.EVENT:
                return R.color.event;
            case CommonConstants.COLLOQUIUM:
                return R.color.colloquium;
            case CommonConstants.LECTURE_SERIES:
                return R.color.lecture_series;
            case CommonConstants.WORKSHOP:
                return R.color.workshop;
            case CommonConstants.SPEECH:
                return R.color.speech;
            case CommonConstants.READING:
                return R.color.reading;
            case CommonConstants.CONVENTION:
                return R.color.convention;
            case CommonConstants.CONCERT:
                return R.color.concert;
            case CommonConstants.INFO_MEETING:
                return R.color.info_meeting;
            default:
                return R.color.text;
        }
    }
}
