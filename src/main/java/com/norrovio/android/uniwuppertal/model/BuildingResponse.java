/*
 * Holds the building list of a response, serializes it to JSON with Gson, and returns it sorted by
 * building id through a single collator shared by all instances.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public class BuildingResponse extends Response {

    private ArrayList<Building> buildings;
    /**
     * Shared by all Building comparisons. The SECONDARY strength set in the static block makes
     * accents count but ignores case, so "a1" and "A1" compare equal.
     */
    private static Collator     collator = Collator.getInstance(Locale.getDefault());

    static {
        collator.setStrength(Collator.SECONDARY);
    }

    public ArrayList<Building> getBuildings() {
        if (buildings == null) {
            buildings = new ArrayList<>();
        }
        // Sorts in place on each call; the stored list itself is returned.
        Collections.sort(buildings);
        return buildings;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * This is a non-static inner class, so each Building holds a reference to its enclosing
     * BuildingResponse.
     */
    public class Building implements Serializable, Comparable<Building> {

        private String      id;
        private String      name;

        public String getId() {
            return id;
        }

        public String getName() {
            // Falls back to the id and then to an empty string, so it never returns null.
            String displayName = name;
            if (displayName == null) {
                if (id == null) {
                    displayName = "";
                } else {
                    displayName = id;
                }
            }
            return displayName;
        }

        @Override
        public int compareTo(Building another) {
            // A missing id counts as empty.
            return collator.compare(Objects.toString(this.getId(), ""), Objects.toString(another.getId(), ""));
        }

    }

}
