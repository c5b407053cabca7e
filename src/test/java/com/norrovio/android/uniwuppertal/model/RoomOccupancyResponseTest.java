/*
 * Builds one RoomOccupancyResponse from four hand-written occupancies, three for today and one for
 * tomorrow. It checks the query for rooms taken in a time slot, and the per-room list of today's
 * lectures. The test runs as plain JUnit with no Robolectric runner, so the day values come from
 * the real calendar.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.util.DateUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RoomOccupancyResponseTest {

    private static final long TODAY = DateUtil.getDayFromCalendar(Calendar.getInstance());
    /**
     * Tomorrow's day value is today's plus 86,400,000 ms.
     */
    private static final long TOMORROW = TODAY + 24 * 60 * 60 * 1000L;

    /**
     * R1 appears twice, with its later lecture listed first, so the per-room list has to be
     * sorted.
     */
    private final RoomOccupancyResponse response = new Gson().fromJson("{\"occupancies\":["
            + occupancy("R1", TODAY, "10:00", "12:00", "Analysis") + ","
            + occupancy("R2", TODAY, "12:00", "13:00", "Physik") + ","
            + occupancy("R3", TOMORROW, "09:00", "11:00", "Chemie") + ","
            + occupancy("R1", TODAY, "08:00", "09:00", "Algebra") + "]}", RoomOccupancyResponse.class);

    /** A room is taken when one of its lectures that day overlaps the slot; touching ends do not. */
    @Test
    public void roomsAreTakenWhenALectureOverlapsTheSlotThatDay() {
        // The slot 11:00–12:00 overlaps R1's 10:00–12:00; R2 starts at 12:00 and only touches the
        // slot's end, so it is left out.
        assertEquals(Arrays.asList("R1"), response.getOccupiedRoomIds(at(TODAY, 11, 0), at(TODAY, 12, 0)));
        assertEquals(Arrays.asList("R2"), response.getOccupiedRoomIds(at(TODAY, 12, 0), at(TODAY, 12, 30)));
        // The slot 9:00–10:00 touches Algebra's end and Analysis's start, so no room is taken.
        assertEquals(Arrays.asList(), response.getOccupiedRoomIds(at(TODAY, 9, 0), at(TODAY, 10, 0)));
        // R1 is listed once even though two of its lectures overlap the slot 8:30–12:30.
        assertEquals(Arrays.asList("R1", "R2"), response.getOccupiedRoomIds(at(TODAY, 8, 30), at(TODAY, 12, 30)));
        // R3's lecture is found only when the slot lies on tomorrow's day.
        assertEquals(Arrays.asList("R3"), response.getOccupiedRoomIds(at(TOMORROW, 10, 0), at(TOMORROW, 12, 30)));
    }

    /** A room's list holds today's lectures only, in order of their start. */
    @Test
    public void aRoomsOccupanciesAreTodaysInOrder() {
        List<String> titles = new ArrayList<>();
        for (RoomOccupancyResponse.Occupancy occupancy : response.getOccupanciesByRoomId("R1")) {
            titles.add(occupancy.getTitle());
        }
        assertEquals(Arrays.asList("Algebra", "Analysis"), titles);
        // R3 has only tomorrow's lecture, so its list for today is empty.
        assertEquals(0, response.getOccupanciesByRoomId("R3").size());
    }

    private static String occupancy(String room, long day, String start, String end, String title) {
        return "{\"room_id\":\"" + room + "\",\"day\":" + day + ",\"start_time\":\"" + start + "\",\"end_time\":\""
                + end + "\",\"title\":\"" + title + "\"}";
    }

    private static Calendar at(long day, int hour, int minute) {
        // The seconds and milliseconds come from the day value, not from the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

}
