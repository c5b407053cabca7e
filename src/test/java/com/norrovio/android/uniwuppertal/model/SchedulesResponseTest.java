/*
 * Checks SchedulesResponse.getClassesAtDay on data built with Gson. The data mixes allowed and
 * in-selection classes across two days.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SchedulesResponseTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * A fixed day value, used as it stands in the lecture date lists.
     */
    private static final long DAY = 1781647200000L;

    @Test
    public void classesOfADayAreOrderedByTimeThenAllowedFirstThenNumber() {
        // C3 at 08:00 comes first. B2 and A0 both start at 10:00, and the allowed B2 comes before
        // A0 even though A0 sorts first by number. A1 falls on the next day and is left out.
        SchedulesResponse response = new Gson().fromJson("{\"allowed\":[" + cls("B2", "10:00", DAY) + "," + cls("A1", "08:00", DAY + 86400000L)
                + "],\"in_selection\":[" + cls("A0", "10:00", DAY) + "," + cls("C3", "08:00", DAY) + "]}", SchedulesResponse.class);
        List<String> numbers = new ArrayList<>();
        for (SchedulesResponse.Class cls : response.getClassesAtDay(DAY)) {
            numbers.add(cls.getNumber());
        }
        assertEquals(Arrays.asList("C3", "B2", "A0"), numbers);
    }

    private static String cls(String number, String start, long day) {
        // Every class gets exactly one lecture date, ending at 12:00 on the given day.
        return "{\"number\":\"" + number + "\",\"lecture_dates\":[{\"start_time\":\"" + start + "\",\"end_time\":\"12:00\",\"date_list\":[" + day + "]}]}";
    }
}
