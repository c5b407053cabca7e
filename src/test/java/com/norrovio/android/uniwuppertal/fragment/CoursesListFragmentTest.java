/*
 * Opens the courses screen through drawer item 2 of the main activity against TestBackend and
 * checks today's current and canceled lecture tabs. It covers the date header, hour groups, row
 * texts, the detail intent on a click, and the stored lists shown when the screen opens again.
 * list waits for a tab's adapter. child finds a group by title, expands it with a click if needed
 * and returns the child row. setUp builds the activity and opens the screen before each test.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.uniwuppertal.campusapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursesListFragmentTest {

    private NavDrawerActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 2);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void todaysCurrentAndCanceledLecturesShowGroupedByHourAndOpenTheirDetail() {
        ExpandableListView current = list(0);
        // The header shows today in the app's long date pattern and the default locale, so the
        // check holds on any day.
        String today = new SimpleDateFormat(activity.getString(R.string.date_format_long), Locale.getDefault()).format(new Date());
        assertEquals(today, ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());
        View lecture = child(current, "18:00", 0);
        assertEquals("SP-901", text(lecture, R.id.tvNumber));
        assertEquals("Deutsch als Fremdsprache – Intensivkurs", text(lecture, R.id.tvName));
        assertEquals("Prof. Weber, Paul", text(lecture, R.id.tvInstructor));
        assertEquals("18:00 19:30", text(lecture, R.id.tvStart) + " " + text(lecture, R.id.tvEnd));
        // A room with both a name and an id shows as "name, id".
        assertEquals("Hörsaal 7, K.11.07", text(lecture, R.id.tvRoom));
        // Loading the current list stores its last-modified value in the app's own preferences
        // file, named after the package.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).contains("prefLastModifiedLecturesCurrent"));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After the pager switches to tab 1, the canceled list is read the same way, grouped under
        // 16:00.
        View canceled = child(list(1), "16:00", 0);
        assertEquals("Englisch Konversation", text(canceled, R.id.tvName));
        // Non-breaking spaces are stripped, since the adapter ends each comment with one.
        assertEquals("Fällt heute wegen Krankheit aus.", text(canceled, R.id.tvComment).replace("\u00A0", ""));

        lecture = child(current, "18:00", 0);
        // performItemClick takes the row's flat position and item id, both derived from the view
        // itself.
        int position = current.getPositionForView(lecture);
        current.performItemClick(lecture, position, current.getItemIdAtPosition(position));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the type extra 2, the lecture id 901 and the lecture title.
        assertEquals(2, detail.getIntExtra("singleActivityType", -1));
        assertEquals("901", detail.getStringExtra("id"));
        assertEquals("Deutsch als Fremdsprache – Intensivkurs", detail.getStringExtra("title"));

        // opened again, the unchanged lists (304) come from the stored copy
        activity.onBackPressed();
        // Going back and tapping item 2 again builds a fresh screen, whose current list must show
        // the same first row.
        Drawer.tap(activity, 2);
        assertEquals("SP-901", text(child(list(0), "18:00", 0), R.id.tvNumber));
    }

    /** The list of a tab (0 current, 1 canceled) once it has loaded. */
    private ExpandableListView list(int tab) {
        // The courses fragment sits in content_frame and holds one child fragment per tab, in tab
        // order.
        Fragment course = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ExpandableListView list = course.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.expandableList);
        // A tab sets its adapter only once its data is in, so the test waits for the adapter, up
        // to 20 seconds.
        assertTrue(MainLooper.idleUntil(() -> list.getExpandableListAdapter() != null, 20000));
        return list;
    }

    /** Taps the group with the title open if needed and returns its child row. */
    private static View child(ExpandableListView list, String groupTitle, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = 0;
        // The loop has no upper bound, so the title must exist among the groups.
        while (!groupTitle.equals(adapter.getGroup(group))) {
            group++;
        }
        if (!list.isGroupExpanded(group)) {
            // The header's flat position comes from the packed group position; clicking the header
            // expands the group.
            int header = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(row(list, header), header, list.getItemIdAtPosition(header));
        }
        // Once the group is expanded, the child's flat position is found the same way and its row
        // view is returned.
        return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }
}
