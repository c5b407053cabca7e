/*
 * Checks that a TimetableResponse parsed by Gson gives a campus's departures with past ones
 * dropped and the rest sorted earliest first.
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
public class TimetableResponseTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void departuresAreTheFutureOnesEarliestFirst() {
        // now is read before parsing, so the offsets of one and two hours leave a wide margin
        // against the clock the filter reads itself.
        long now = System.currentTimeMillis();
        TimetableResponse response = new Gson().fromJson("{\"campus\":[{\"name\":\"Grifflenberg\",\"departures\":["
                + departure("603", now + 7200000) + "," + departure("645", now - 3600000) + "," + departure("620", now + 3600000)
                + "]}]}", TimetableResponse.class);
        List<String> lines = new ArrayList<>();
        for (TimetableResponse.Campus.Departure departure : response.getCampus().get(0).getDepartures()) {
            lines.add(departure.getLine());
        }
        assertEquals(Arrays.asList("620", "603"), lines);
    }

    private static String departure(String line, long time) {
        return "{\"line\":\"" + line + "\",\"departure_time\":" + time + "}";
    }
}
