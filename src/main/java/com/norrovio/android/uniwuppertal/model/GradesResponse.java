/*
 * Holds the semesters of a grades response, each with its exam list, and returns them sorted in
 * descending semester id order on every call.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class GradesResponse extends Response {

    @SerializedName("semester")
    private ArrayList<SemesterInfo> semesters;

    public ArrayList<SemesterInfo> getSemesters() {
        // A missing list stays null, so callers get null rather than an empty list; otherwise the
        // list is sorted in place.
        if (semesters != null) {
            Collections.sort(semesters);
        }
        return semesters;
    }

    public static class SemesterInfo implements Serializable, Comparable<SemesterInfo> {

        @SerializedName("semester_id")
        public String           semesterId;
        public ArrayList<Exam>  exams;

        public String getSemesterId() {
            return semesterId;
        }

        public ArrayList<Exam> getExams() {
            return exams;
        }

        /**
         * Orders by semesterId as plain strings in descending order. A null id sorts before any
         * other id.
         */
        @Override
        public int compareTo(SemesterInfo another) {
            if (another.semesterId != null) {
                // Compares the other id against this one, which reverses the order: ids "B" and
                // "A" give "B" first. Because ids are compared as strings, "9" sorts before "10".
                return this.semesterId == null ? -1 : another.semesterId.compareTo(this.semesterId);
            } else {
                if (this.semesterId != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

}
