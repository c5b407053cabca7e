/*
 * Holds the event list of a response together with the per-event model that turns raw server
 * fields into display text. Gson fills the EventItem fields from JSON. The getters then decode
 * HTML in title, subtitle and speaker, rewrite the HTML of the description, and format the start
 * and end milliseconds into month, day, weekday, date and time-range strings. The readable start
 * date and the time frame are cached in fields after their first non-empty result, while the other
 * date getters format anew on each call.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.EventUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class EventsResponse extends Response {

    private ArrayList<EventItem> events;

    public ArrayList<EventItem> getEvents() {
        // Passes the raw field, which is null when the key was missing, to
        // EventUtil.sortEventItemList on every call and returns whatever that method returns.
        return EventUtil.sortEventItemList(events);
    }

    /**
     * An event category with a numeric id and a title, held by each EventItem and printed through
     * its toString.
     */
    public static class Category implements Serializable {

        private int     id;
        private String  title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Category ");
            sb.append("id = " + id + ", ");
            sb.append("title = " + title);
            return sb.toString();
        }
    }

    public static class EventItem implements Serializable {

        /**
         * Epoch milliseconds. The date helpers below treat a value of 0 or less as unset and then
         * return empty strings.
         */
        private long            start;
        private long            end;
        private Category        category;
        private String          serial;
        private String          title;
        private String          subtitle;
        private String          speaker;
        private String          organizer;
        private String          location;
        @SerializedName("roomnumber")
        private String          roomNumber;
        private String          self;
        private String          ics;
        private String          description;
        private String          image;
        private String          url;
        @SerializedName("share_id")
        public String id;

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        /**
         * Returns the serial with a non-breaking space appended; the field keeps the text as
         * received.
         */
        public String getSerial() {
            String serial = this.serial;
            // A null or empty serial is returned as is, with no space added.
            if (!TextUtils.isEmpty(serial)) {
                serial += "\u00A0";
            }
            return serial;
        }

        /**
         * Decodes HTML entities and drops tags and returns the plain text; the field keeps the
         * text as received. API 24 and later need the mode flag; older versions only have the
         * one-argument form.
         */
        public String getTitle() {
            String title = this.title;
            if (!TextUtils.isEmpty(title)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    title = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    title = Html.fromHtml(title).toString();
                }
            }
            return title;
        }

        /**
         * Same decoding as getTitle, plus a trailing non-breaking space. The field is left as
         * received.
         */
        public String getSubtitle() {
            String subtitle = this.subtitle;
            // A null or empty subtitle is returned unchanged, with no decoding and no trailing
            // space.
            if (!TextUtils.isEmpty(subtitle)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitle = Html.fromHtml(subtitle, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    subtitle = Html.fromHtml(subtitle).toString();
                }
                subtitle += "\u00A0";
            }
            return subtitle;
        }

        /**
         * Same treatment as getSubtitle: decoded text plus a non-breaking space, with the field
         * left as received.
         */
        public String getSpeaker() {
            String speaker = this.speaker;
            // A null or empty speaker is returned unchanged, with no trailing space.
            if (!TextUtils.isEmpty(speaker)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    speaker = Html.fromHtml(speaker, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    speaker = Html.fromHtml(speaker).toString();
                }
                speaker += "\u00A0";
            }
            return speaker;
        }

        public String getOrganizer() {
            return organizer;
        }

        public String getLocation() {
            return location;
        }

        public String getRoomnumber() {
            return roomNumber;
        }

        public String getSelf() {
            return self;
        }

        public String getIcs() {
            return ics;
        }

        /**
         * Unlike the other getters, this one writes its result back into the description field, so
         * each later call starts from the text already rewritten.
         */
        public String getDescription() {
            if (!TextUtils.isEmpty(description)) {
                description = description.replace("{at}", "@");

                // replace obfuscated javascript mail links with plain mailto links
                int indexStartHref;
                // Each pass takes the link text between the opening tag's '>' and the next '<' as
                // the address, and replaces the whole opening tag with a mailto tag for that text;
                // for example, link text "box" gives <a href="mailto:box">. The loop ends once no
                // such tag is left.
                while ((indexStartHref = description.indexOf("<a href=\"javascript:linkTo_UnCryptMailto")) > -1) {
                    int indexCloseHref = description.indexOf('>', indexStartHref);
                    int indexEndHref = description.indexOf('<', indexCloseHref);
                    String email = description.substring(indexCloseHref + 1, indexEndHref);
                    String newHref = "<a href=\"mailto:" + email + "\">";
                    String oldHref = description.substring(indexStartHref, indexCloseHref + 1);
                    description = description.replaceFirst(Pattern.quote(oldHref), newHref);
                }

                // Removes every opening tag whose name starts with p, together with its
                // attributes, such as <p class="x">. Because the pattern only needs "<p" followed
                // by non-'>' characters, tags like <pre> are removed as well.
                description = description.replaceAll("<(p)[^>]*>", "");
                // Each closing p tag becomes a line break, so paragraphs stay separated after
                // their opening tags are gone.
                description = description.replace("</p>", "<br />");

                // Drops one trailing break left by the final paragraph; 6 is the length of "<br
                // />". For example, "<p>A</p><p>B</p>" becomes "A<br />B<br />" and then "A<br
                // />B".
                if (description.endsWith("<br />")) {
                    description = description.substring(0, description.length() - 6);
                }
            }
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Caches for getReadableStartDate and getTimeFrame. Because the check is
         * TextUtils.isEmpty, an empty result is recomputed on each call. setStart and setEnd do
         * not clear these, so a value cached earlier keeps the old times.
         */
        private String          mReadableDate;
        private String          mReadableTimeFrame;

        public String getReadableMonth() {
            // An English device language gives English names; any other language falls back to
            // German.
            Locale locale =
                    Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ?
                            Locale.ENGLISH :
                            Locale.GERMAN;
            // MMMM gives the full month name in the chosen language.
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM", locale);
            return getReadableDate(start, sdfMonth);
        }

        public String getReadableMonthInYear() {
            Locale locale =
                    Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ?
                            Locale.ENGLISH :
                            Locale.GERMAN;
            // Gives a two-digit month, a dot and a four-digit year.
            SimpleDateFormat sdfMonthInYear = new SimpleDateFormat("MM.yyyy", locale);
            return getReadableDate(start, sdfMonthInYear);
        }

        public String getReadableDayOfMonth() {
            Locale locale =
                    Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ?
                            Locale.ENGLISH :
                            Locale.GERMAN;
            // Gives a two-digit day followed by a dot.
            SimpleDateFormat sdfDayOfMonth = new SimpleDateFormat("dd.", locale);
            return getReadableDate(start, sdfDayOfMonth);
        }

        public String getReadableDayOfWeek() {
            Locale locale =
                    Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ?
                            Locale.ENGLISH :
                            Locale.GERMAN;
            // Gives the full weekday name in the chosen language.
            SimpleDateFormat sdfDayOfWeek = new SimpleDateFormat("EEEE", locale);
            return getReadableDate(start, sdfDayOfWeek);
        }

        public String getReadableStartDate(Context context) {
            // Computed once and kept in mReadableDate; later calls with a different Context still
            // return the cached text.
            if (TextUtils.isEmpty(mReadableDate)) {
                mReadableDate = getReadableDate(context, start);
            }
            return mReadableDate;
        }

        private String getReadableDate(Context context, long timeMillis) {
            String dateString = "";
            if (timeMillis > 0) {
                // The locale given to Calendar is used only to build the Date; a Date holds just
                // the instant, so the locale does not carry into DateUtil.
                Calendar calendar = Calendar.getInstance(Locale.GERMANY);
                calendar.setTimeInMillis(timeMillis);
                dateString = DateUtil.getLongDateFormatWithoutTime(context, calendar.getTime());
            }
            return dateString;
        }

        /**
         * Returns an empty string for non-positive millis; otherwise it applies the given pattern
         * in the formatter's time zone, which by default is the device's.
         */
        private String getReadableDate(long timeMillis, SimpleDateFormat sdf) {
            String dateString = "";
            if (timeMillis > 0) {
                Calendar calendar = Calendar.getInstance(Locale.GERMANY);
                calendar.setTimeInMillis(timeMillis);
                dateString = sdf.format(calendar.getTime());
            }
            return dateString;
        }

        /**
         * Builds "start – end" in HH:mm form, or only the start time when end is not positive, or
         * an empty string when start is not positive. For example, a start at 14:00 and an end at
         * 15:30 give "14:00 – 15:30".
         */
        public String getTimeFrame() {
            if (TextUtils.isEmpty(mReadableTimeFrame)) {
                Locale locale =
                        Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) ?
                                Locale.ENGLISH :
                                Locale.GERMAN;
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", locale);

                // Reset here, so a missing start leaves an empty string rather than null.
                mReadableTimeFrame = "";

                if (start > 0) {
                    Calendar calendar = Calendar.getInstance(Locale.GERMANY);
                    calendar.setTimeInMillis(start);
                    mReadableTimeFrame = sdf.format(calendar.getTime());
                    if (end > 0) {
                        // An en dash with a space on each side.
                        mReadableTimeFrame += " \u2013 ";
                        calendar.setTimeInMillis(end);
                        mReadableTimeFrame += sdf.format(calendar.getTime());
                    }
                }

            }
            return mReadableTimeFrame;
        }

        @Override
        public String toString() {
            // Prints the raw fields as received, not the decoded values the getters return.
            StringBuilder sb = new StringBuilder();
            sb.append("EventItem ");
            sb.append("start = " + start + ", ");
            sb.append("end = " + end + ", ");
            sb.append("category = " + category + ", ");
            sb.append("serial = " + serial + ", ");
            sb.append("title = " + title + ", ");
            sb.append("subtitle = " + subtitle + ", ");
            sb.append("speaker = " + speaker + ", ");
            sb.append("organizer = " + organizer + ", ");
            sb.append("location = " + location + ", ");
            sb.append("roomnumber = " + roomNumber + ", ");
            sb.append("self = " + self + ", ");
            sb.append("ics = " + ics + ", ");
            sb.append("description = " + description + ", ");
            sb.append("image = " + image + ", ");
            sb.append("url = " + url);

            return sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EventsResponse ");
        // ArrayList.toString calls toString on each EventItem, so every event is printed in full.
        sb.append("events = " + events);
        return sb.toString();
    }
}
