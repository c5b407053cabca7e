/*
 * Gson maps the lectures API reply: a day value plus a current list and a canceled list of Lecture
 * entries. Both list getters replace a missing list with an empty one and sort it in place before
 * returning it. The sort order comes from Lecture.compareTo, which orders by start time and then
 * by title. Lecture getters unescape XML entities in title, room and comment on each read and keep
 * the fields as received.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Model class containing the response returned by the lectures API.
 */
public class LecturesResponse extends Response {

    private long day;

    // lectures of the current day
    @SerializedName("current")
    private ArrayList<Lecture> currentLectures;

    // canceled lectures of the current day
    @SerializedName("canceled")
    private ArrayList<Lecture> canceledLectures;

    public long getDay() {
        return day;
    }

    /**
     * The stored list itself is sorted and returned, so callers see and share the same ordered
     * instance.
     */
    public ArrayList<Lecture> getCurrentLectures() {
        if (currentLectures == null) {
            currentLectures = new ArrayList<Lecture>();
        }
        Collections.sort(currentLectures);
        return currentLectures;
    }

    public ArrayList<Lecture> getCanceledLectures() {
        if (canceledLectures == null) {
            canceledLectures = new ArrayList<Lecture>();
        }
        Collections.sort(canceledLectures);
        return canceledLectures;
    }

    /**
     * Serializable so a single lecture can be passed around on its own. Its natural order is what
     * the outer list getters sort by.
     */
    public class Lecture implements Comparable<Lecture>, Serializable {

        @SerializedName("verid")
        public String id;

        private String number;

        private String title;

        private String start;

        private String finish;

        private String comment;

        private String room;
        
        @SerializedName("room_id")
        private String roomId;

        private ArrayList<Instructor> instructors;

        public String getNumber() {
            return number;
        }

        /**
         * Returns the unescaped title; the field keeps the text as received.
         */
        public String getTitle() {
            String title = this.title;
            if (!TextUtils.isEmpty(title)) {
                // Example: "R&amp;D" is returned as "R&D".
                title = StringEscapeUtils.unescapeXml(title);
            }
            return title;
        }

        public String getStart() {
            return start;
        }

        public String getFinish() {
            return finish;
        }

        public String getRoom() {
            String room = this.room;
            if (!TextUtils.isEmpty(room)) {
                room = StringEscapeUtils.unescapeXml(room);
            }
            return room;
        }

        /**
         * @return the room id if available, otherwise the room number as returned by {@link #getRoom()}.
         */
        public String getRoomId() {
            // The fallback goes through getRoom, so it returns the unescaped room text.
            return TextUtils.isEmpty(roomId) ? getRoom() : roomId;
        }

        public String getComment() {
            String comment = this.comment;
            if (!TextUtils.isEmpty(comment)) {
                comment = StringEscapeUtils.unescapeXml(comment);
                // Appended only to a non-empty comment; null and empty comments come back
                // unchanged.
                comment += '\u00A0'; // add non-breaking space character
            }
            return comment;
        }

        /**
         * Builds one line per instructor from each instructor's toString, with no trailing
         * newline. A null list is replaced by an empty one, giving "", and the stored list is
         * sorted in place by the instructors' natural order.
         */
        public String getInstructors() {
            StringBuilder instructorsString = new StringBuilder();

            if (instructors == null) {
                instructors = new ArrayList<Instructor>();
            }
            Collections.sort(instructors);
            
            for (int i = 0; i < instructors.size(); i++) {
                Instructor instructor = instructors.get(i);
                instructorsString.append(instructor.toString());
                if (i < instructors.size() - 1) {
                    instructorsString.append("\n");
                }
            }
            return instructorsString.toString();
        }

        @Override
        public int compareTo(Lecture another) {
            // When both starts are empty, only titles decide, and the result is 0 unless both
            // titles are non-empty. Otherwise an empty start counts as "", so a lecture without a
            // start, compared with "08:00", sorts first. Titles are compared in their stored,
            // still escaped form.
            int result = 0;
            if (TextUtils.isEmpty(start) && TextUtils.isEmpty(another.start)) {
                // don't compare dates, only compare names (if other is not empty)
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(another.title)) {
                    result = title.compareTo(another.title);
                }
            } else {
                String thisDate = TextUtils.isEmpty(start) ? "" : start;
                result = thisDate.compareTo(TextUtils.isEmpty(another.start) ? "" : another.start);
                if (result == 0) {
                    // only compare names (if other is not empty) if dates are equal
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(another.title)) {
                        result = title.compareTo(another.title);
                    }
                }
            }
            return result;
        }
    }
}
