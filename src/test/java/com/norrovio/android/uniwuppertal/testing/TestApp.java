package com.norrovio.android.uniwuppertal.testing;

import com.norrovio.android.uniwuppertal.backend.NavDrawerUtil;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.util.FavoritesUtil;
import com.norrovio.android.uniwuppertal.util.PersonsUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric creates a new application for every test in one process, but the app keeps data in
 * process-wide singletons: Picasso's (set by UniApplication, which may be set only once), the
 * drawer items, URL configuration, persons, favourites, the student and the rooms. Call
 * {@link #reset()} after each test (@After) so the next test starts as a new process does, and
 * reads these again from its own storage and the server.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso picasso = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (picasso != null) {
                picasso.shutdown();
            }
            clear(NavDrawerUtil.class, "sInstance");
            clear(UrlConfigUtil.class, "sInstance");
            clear(PersonsUtil.class, "sInstance");
            clear(FavoritesUtil.class, "sInstance");
            clear(ServiceInterface.class, "sStudent");
            clear(RoomsUtil.class, "sInstance", "sRooms", "sRoomOccupancyResponse", "sBuildings", "sAccessibility");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
