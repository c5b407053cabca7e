/*
 * Gson maps the lecture detail API reply into a nested LectureDetail instance, which holds lecture
 * metadata, recurring dates, instructors and periods. Free-text getters never return the stored
 * markup directly. Each call runs the field through replaceParagraphs, which turns paragraph and
 * list HTML into <br /> breaks and leaves the field itself unchanged. Period holds a start and an
 * end as epoch-millisecond longs with a comment.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class representing the response returned by the lecture detail API.
 */
public class LectureDetailResponse extends Response {

    @SerializedName("lecture_detail")
    private LectureDetail lectureDetail;

    public LectureDetail getLectureDetail() {
        return lectureDetail;
    }

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing LectureDetailResponse.
     * Number, title, sws and type are returned raw, and the remaining text fields are converted on
     * every read.
     */
    public class LectureDetail {

        private String number;

        private String title;

        private String sws;

        @SerializedName("lecture_type")
        private String lectureType;

        @SerializedName("req_application")
        private String reqApplication;

        @SerializedName("short_comment")
        private String shortComment;

        @SerializedName("lecture_dates")
        private ArrayList<LectureDate> lectureDates;

        private ArrayList<Instructor> instructors;

        private ArrayList<Period> periods;

        private String comment;

        private String literature;

        private String remark;

        private String prerequisites;

        private String certificates;

        @SerializedName("target_group")
        private String targetGroup;


        public String getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public String getSws() {
            return sws;
        }

        public String getLectureType() {
            return lectureType;
        }

        public String getReqApplication() {
            return replaceParagraphs(reqApplication);
        }

        public String getComment() {
            return replaceParagraphs(comment);
        }

        public String getShortComment() {
            return replaceParagraphs(shortComment);
        }

        public String getLiterature() {
            return replaceParagraphs(literature);
        }

        public String getRemark() {
            return replaceParagraphs(remark);
        }

        public String getPrerequisites() {
            return replaceParagraphs(prerequisites);
        }

        public String getCertificates() {
            return replaceParagraphs(certificates);
        }

        public String getTargetGroup() {
            return replaceParagraphs(targetGroup);
        }

        public ArrayList<Period> getPeriods() {
            return periods;
        }

        public ArrayList<LectureDate> getLectureDates() {
            return lectureDates;
        }

        public ArrayList<Instructor> getInstructors() {
            return instructors;
        }

        /**
         * Replaces HTML-based paragraph and list item markup by line breaks
         * and drops a trailing line break.
         * @param original String containing HTML-based paragraph markup.
         * @return the given String with the markup replaced.
         */
        private String replaceParagraphs(String original) {
            // Null or empty input is returned as it came in.
            if (!TextUtils.isEmpty(original)) {
                // Removes each opening paragraph tag, including any attributes, e.g. <p
                // class="x">.
                original = original.replaceAll("<(p)[^>]*>", "");
                original = original.replace("</p>", "<br />");
                // Each list item opens with a break and a "_ " marker. Example:
                // "<ul><li>A</li><li>B</li></ul>" becomes "<ul><br />_ A<br />_ B</ul>".
                original = original.replaceAll("<(li)[^>]*>", "<br />_ ");
                original = original.replace("</li>", "");
                // Example: "<p>One</p><p>Two</p>" becomes "One<br />Two<br />", and this step
                // trims it to "One<br />Two".
                if (original.endsWith("<br />")) {
                    // 6 is the length of "<br />".
                    original = original.substring(0, original.length() - 6);
                }
            }
            return original;
        }

        /**
         * A time span of the lecture, with start and end as epoch-millisecond longs and a
         * free-text comment.
         */
        public class Period {

            @SerializedName("start_date")
            private long startDate;

            @SerializedName("end_date")
            private long endDate;

            private String comment;

            public String getComment() {
                return comment;
            }

            public long getStartDate() {
                return startDate;
            }

            public long getEndDate() {
                return endDate;
            }
        }
    }
}
