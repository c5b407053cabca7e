/*
 * Describes one room entry of accessibility data. Gson maps the snake_case JSON keys onto its
 * fields, and the class supplies the display name and key-color length that the Room base type
 * asks for.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AccessibilityRoom extends Room {

    private String description;

    private String title;

    @SerializedName("short_name")
    private String shortName;

    private String subtitle;

    private String rns;

    @SerializedName("din_name")
    private String dinName;

    @SerializedName("din_code")
    private String dinCode;

    @SerializedName("din_category")
    private String dinCategory;

    private int places;

    private String information;

    @SerializedName("opening_hours")
    private String openingHours;

    @SerializedName("room_number")
    private String roomNumber;

    /**
     * True only for non-null ids that begin with "AC."; for example, "AC.12" passes but "ac.12"
     * does not, since startsWith is case-sensitive.
     */
    public static boolean isAccessibilityRoom(String roomId) {
        return roomId != null && roomId.startsWith("AC.");
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        // Never returns null: a missing subtitle becomes an empty string.
        return subtitle == null ? "" : subtitle;
    }

    public String getDescription() {
        return description;
    }

    public int getPlaces() {
        return places;
    }

    public String getInformation() {
        return information;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getRns() {
        return rns;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDinName() {
        return dinName;
    }

    public String getDinCode() {
        return dinCode;
    }

    public String getDinCategory() {
        return dinCategory;
    }

    @Override
    public String getRoomName() {
        // If the title is empty, the raw subtitle field is returned, which may itself be null or
        // empty; title "Lift" and subtitle "Hall B" give "Lift, Hall B".
        if (TextUtils.isEmpty(title)) {
            return subtitle;
        } else if (TextUtils.isEmpty(subtitle)) {
            return title;
        } else {
            return title + ", " + subtitle;
        }
    }

    @Override
    public int getKeycolorLength() {
        // Counts the title plus one character, so title "Lift" gives 5, which in "Lift, Hall B"
        // covers "Lift,". With no title it gives 0.
        return !TextUtils.isEmpty(title) ? title.length() + 1 : 0;
    }

}
