package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoomOccupancyResponseTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void roomsAreOccupiedWhenAnOccupancyOfThatDayOverlapsTheTimeSpan() {
        Calendar from = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 11, 0);
        Calendar to = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 11, 30);
        long day = new GregorianCalendar(2026, Calendar.DECEMBER, 17).getTimeInMillis();
        RoomOccupancyResponse response = new Gson().fromJson("{\"occupancies\":["
                + occupancy("K.11.07", day, "10:00", "12:00") + "," + occupancy("K.11.07", day, "11:00", "13:00") + ","
                + occupancy("HZ.1", day, "11:15", "14:00") + "," + occupancy("I.13.71", day, "08:00", "11:00") + ","
                + occupancy("HS.33", day, "11:30", "12:00") + "," + occupancy("FG.01", day + 86400000L, "10:00", "12:00")
                + "]}", RoomOccupancyResponse.class);
        assertEquals(Arrays.asList("K.11.07", "HZ.1"), response.getOccupiedRoomIds(from, to));
    }

    private static String occupancy(String room, long day, String start, String end) {
        return "{\"room_id\":\"" + room + "\",\"day\":" + day + ",\"start_time\":\"" + start + "\",\"end_time\":\"" + end + "\"}";
    }
}
