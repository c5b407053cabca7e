/*
 * Checks, under Robolectric, how the courses adapter turns lectures parsed by Gson from a small
 * JSON literal into hour groups and child rows. It reads each row's text views after getChildView
 * has inflated them into a FrameLayout parent. TestApp.reset runs after every test so no state
 * carries over.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.LecturesResponse;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpandableCoursesAdapterTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void lecturesAreGroupedByStartHourInTimeOrderAndShowHoursMinutesAndRoom() {
        // The lectures are listed out of time order, and one has no room name, so grouping,
        // sorting and the room fallback all show in one fixture.
        LecturesResponse response = new Gson().fromJson("{current:["
                + "{title:'B',start:'09:30:00',finish:'11:00:00',room:'Hörsaal 7',room_id:'K.11.07'},"
                + "{title:'A',start:'14:15:00',finish:'15:45:00',room_id:'I.13.65'},"
                + "{title:'C',start:'09:00:00',finish:'10:00:00',room:'K.11.08',room_id:'K.11.08'}]}", LecturesResponse.class);
        ExpandableCoursesAdapter adapter = new ExpandableCoursesAdapter(RuntimeEnvironment.getApplication(), response.getCurrentLectures());

        // There are two groups, not three. The 09:30 and 09:00 lectures share hour 09, so that
        // group is titled 09:00 and holds C (09:00) before B (09:30). The 14:15 lecture falls into
        // 14:00.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("09:00", adapter.getGroup(0));
        assertEquals("14:00", adapter.getGroup(1));
        assertEquals("C 09:00 10:00 K.11.08", row(adapter, 0, 0));
        // A room name and a room id together show as "name, id". With only an id, as for A, the id
        // shows alone.
        assertEquals("B 09:30 11:00 Hörsaal 7, K.11.07", row(adapter, 0, 1));
        assertEquals("A 14:15 15:45 I.13.65", row(adapter, 1, 0));
    }

    /** A lecture's comment ends in one non-breaking space, however often its row is bound. */
    @Test
    public void aCommentKeepsOneTrailingSpaceWhenItsRowIsBoundAgain() {
        LecturesResponse response = new Gson().fromJson("{canceled:[{title:'A',start:'09:30:00',finish:'11:00:00',"
                + "comment:'Fällt heute aus.'}]}", LecturesResponse.class);
        ExpandableCoursesAdapter adapter = new ExpandableCoursesAdapter(RuntimeEnvironment.getApplication(), response.getCanceledLectures());
        // The first bind's row is discarded. Binding the same lecture a second time must not add
        // another space, so the comment text must not grow with each bind.
        row(adapter, 0, 0);
        View row = adapter.getChildView(0, 0, false, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Fällt heute aus.\u00A0", text(row, R.id.tvComment));
    }

    /**
     * Joins name, start, end and room with single spaces so one string compares a whole row.
     * convertView is null, so each call inflates a new row.
     */
    private static String row(ExpandableCoursesAdapter adapter, int group, int child) {
        View row = adapter.getChildView(group, child, false, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        return text(row, R.id.tvName) + " " + text(row, R.id.tvStart) + " " + text(row, R.id.tvEnd) + " " + text(row, R.id.tvRoom);
    }
}
