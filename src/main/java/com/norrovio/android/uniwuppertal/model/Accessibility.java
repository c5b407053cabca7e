/*
 * Groups accessibility rooms under one building id and name; rooms are added one at a time through
 * addRoom and read back sorted through getRooms.
 */
package com.norrovio.android.uniwuppertal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Accessibility implements Serializable {

    private String        id;
    private String        name;
    private ArrayList<AccessibilityRoom> rooms;

    /**
     * Copies only id and name, so the new object starts with no rooms and hasRooms stays false
     * until addRoom is called.
     */
    public Accessibility(Accessibility building) {
        this.id = building.id;
        this.name = building.name;
    }

    public ArrayList<AccessibilityRoom> getRooms() {
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        // Sorts the stored list in place on every call, so callers receive the same list object,
        // not a sorted copy.
        Collections.sort(rooms);
        return rooms;
    }

    public void addRoom(AccessibilityRoom room) {
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        rooms.add(room);
    }

    public boolean hasRooms() {
        return this.rooms != null && !this.rooms.isEmpty();
    }

    public String getName() {
        return name;
    }

}
