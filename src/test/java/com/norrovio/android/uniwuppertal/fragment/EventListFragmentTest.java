/*
 * Tests the event list reached from the drawer. openEvents taps drawer position 9, waits until the
 * list is visible with rows and checks that the rooms have loaded; EventDetailFragmentTest.setUp
 * reuses it. The single test compares the month headers with those computed from the server's day
 * offsets, checks that each weekday name fits on one line, reads category colours from text spans
 * and taps a row to check the detail intent.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.activity.EventDetailActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {

    private static final long WAIT = 30000; // generous for a busy machine

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** Opens the events from the drawer and waits until the list shows (events and rooms loaded). */
    static RecyclerView openEvents(NavDrawerActivity activity) {
        Drawer.tap(activity, 9);
        RecyclerView list = activity.findViewById(R.id.listNews);
        // Polls for up to WAIT ms until the list is visible and holds at least one child view; a
        // timeout fails the caller through assertTrue.
        assertTrue(MainLooper.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, WAIT));
        // Callers such as EventDetailFragmentTest depend on the rooms being loaded once this
        // returns.
        assertTrue(RoomsUtil.getInstance(activity).isRoomListLoaded());
        return list;
    }

    private static int categoryColour(View row) {
        Spanned category = (Spanned) ((TextView) row.findViewById(R.id.tvCategory)).getText();
        // Takes the colour of the first ForegroundColorSpan on the first character. The row's text
        // must be a Spanned; plain text would throw a ClassCastException at the cast.
        return category.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /** J14: the events in date order under a header for each month, categories in their colours; a row opens the detail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void eventsShowByMonthInCategoryColours() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        RecyclerView list = openEvents(activity);

        // The server's events lie 0, 1, 3, 8, 20 and 40 days ahead.
        List<String> months = IntStream.of(0, 1, 3, 8, 20, 40)
                .mapToObj(day -> LocalDate.now().plusDays(day).getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toUpperCase(Locale.ENGLISH))
                .distinct().collect(Collectors.toList());
        // Collects the visible section titles in adapter order. Later events of a month show no
        // header, so this must equal months. For example, with ten days left in the month, offsets
        // 0, 1, 3 and 8 give one header, and 20 and 40 give one or two more.
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView header = row(list, i).findViewById(R.id.tvSectionTitle);
            if (header.getVisibility() == View.VISIBLE) {
                headers.add(header.getText().toString());
            }
        }
        assertEquals(months, headers);

        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView weekday = row(list, i).findViewById(R.id.tvDayOfWeek);
            // Under native graphics the weekday is measured as on a device, so a line count of 1
            // means the full name did not wrap.
            assertEquals(weekday.getText().toString(), 1, weekday.getLineCount()); // the whole name
        }
        View first = row(list, 0);
        // Row 0 is the concert and row 1 an information meeting, each drawn in its own colour
        // resource.
        assertEquals("KONZERT: Semesterkonzert", ((TextView) first.findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.concert), categoryColour(first));
        assertEquals(ContextCompat.getColor(activity, R.color.info_meeting), categoryColour(row(list, 1)));

        row(list, 1).findViewById(R.id.llEvent).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the tapped position together with the whole list of six events.
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(6, ((List<?>) detail.getSerializableExtra("eventItems")).size());
    }
}
