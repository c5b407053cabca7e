/*
 * Holds an instructor's academic title, first name and last name as read by Gson; the getters
 * replace a null with an empty string and store it back. getName gives a title-first form and
 * toString a last-name-first form. Instructors order by a rank taken from the start of the
 * academic title, then by last name, then by first name.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Instructor implements Serializable, Comparable<Instructor> {

    @SerializedName("first_name")
    private String      firstName;
    @SerializedName("last_name")
    private String      lastName;
    private String      academic;

    /**
     * Writes the empty string back into the field, so after the first call the field is no longer
     * null.
     */
    public String getAcademic() {
        if (academic == null) {
            academic = "";
        }
        return academic;
    }

    public String getFirstName() {
        if (firstName == null) {
            firstName = "";
        }
        return firstName;
    }

    public String getLastName() {
        if (lastName == null) {
            lastName = "";
        }
        return lastName;
    }

    /**
     * Joins academic, first and last name with single spaces, e.g. "Dr.", "A", "B" gives "Dr. A
     * B", and "Dr.", "", "B" gives "Dr. B".
     */
    public String getName() {
        String name = getAcademic();
        if (!TextUtils.isEmpty(name)) {
            name += " ";
        }
        name += getFirstName();
        if (!TextUtils.isEmpty(getFirstName())) {
            name += " ";
        }
        name += getLastName();
        return name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Reads the fields directly, treating null and empty the same; "Dr.", "A", "B" gives "Dr.
        // B, A", and a lone first name "A" gives "A".
        boolean hasAcademic = !TextUtils.isEmpty(academic);
        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);

        if (hasAcademic) {
            sb.append(academic);
        }
        if (hasAcademic && (hasFirstName || hasLastName)) {
            sb.append(" ");
        }
        if (hasLastName) {
            sb.append(lastName);
        } else if (hasFirstName) {
            sb.append(firstName);
        }
        if (hasLastName && hasFirstName) {
            sb.append(", ");
            sb.append(firstName);
        }
        return sb.toString();
    }

    @Override
    public int compareTo(Instructor another) {
        // Ranks by three title prefixes in turn, matched case-insensitively: "univ.- prof." first,
        // then "jun.-prof.", then anything starting with "dr". For example, "Jun.-Prof. Dr." ranks
        // above "Dr." because its prefix is checked earlier.
        if (this.getAcademic().toLowerCase().startsWith("univ.- prof.") && !another.getAcademic().toLowerCase().startsWith("univ.- prof.")) {
            return -1;
        } else if (!this.getAcademic().toLowerCase().startsWith("univ.- prof.") && another.getAcademic().toLowerCase().startsWith("univ.- prof.")) {
            return 1;
        } else if (this.getAcademic().toLowerCase().startsWith("jun.-prof.") && !another.getAcademic().toLowerCase().startsWith("jun.-prof.")) {
            return -1;
        } else if (!this.getAcademic().toLowerCase().startsWith("jun.-prof.") && another.getAcademic().toLowerCase().startsWith("jun.-prof.")) {
            return 1;
        } else if (this.getAcademic().toLowerCase().startsWith("dr") && !another.getAcademic().toLowerCase().startsWith("dr")) {
            return -1;
        } else if (!this.getAcademic().toLowerCase().startsWith("dr") && another.getAcademic().toLowerCase().startsWith("dr")) {
            return 1;
        } else {
            // At equal rank, compares last names and then first names with String.compareTo, which
            // is case-sensitive and puts upper-case letters before lower-case ones.
            int lastNameComparison = this.getLastName().compareTo(another.getLastName());
            if (lastNameComparison != 0) {
                return lastNameComparison;
            } else {
                return this.getFirstName().compareTo(another.getFirstName());
            }
        }
    }

}
