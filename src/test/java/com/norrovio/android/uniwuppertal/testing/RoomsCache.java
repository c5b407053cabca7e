package com.norrovio.android.uniwuppertal.testing;

import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import java.lang.reflect.Field;

/**
 * RoomsUtil keeps rooms, buildings, occupancies, accessibility data and its listeners in static
 * fields for the whole process, so they outlive a test. {@link #reset()} empties them, and the
 * next screen loads them as on a fresh app start.
 */
public final class RoomsCache {

    private RoomsCache() {
    }

    public static void reset() {
        try {
            for (String name : new String[]{"sInstance", "sRooms", "sRoomOccupancyResponse", "sBuildings", "sAccessibility"}) {
                Field field = RoomsUtil.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
