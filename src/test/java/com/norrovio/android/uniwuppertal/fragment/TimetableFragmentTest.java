/*
 * Exercises the departure screens against the TestBackend: the campus list reached through the
 * drawer, and TimetableDetailActivity's pager of campus pages. It covers toolbar paging, timed
 * refresh, pull-to-refresh before and after a recreate, and pull-to-refresh being switched on and
 * off as the list is flung. Robolectric's main looper is moved on with idleFor, which advances the
 * clock together with any refreshes the app has scheduled; MainLooper.idleUntil then waits for the
 * lists to settle. page() and toolbar() read through the detail field, so they follow the activity
 * across the recreate.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrovio.android.uniwuppertal.activity.TimetableDetailActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.PullToRefresh;
import com.norrovio.android.uniwuppertal.testing.Rows;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.imageWidth;
import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Departures (J23). Departures are kept while System.currentTimeMillis() has not passed them; the
 * model package is instrumented so that this reads Robolectric's SystemClock, which the test sets
 * to now and then advances (the packages are those of MenuOverviewFragmentTest, so both share one
 * sandbox). The server answers each line's next three departures after the real now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norrovio.android.uniwuppertal.fragment", "com.norrovio.android.uniwuppertal.model"})
public class TimetableFragmentTest {

    // Reassigned on recreate, so page() and toolbar() always read the current instance.
    private TimetableDetailActivity detail;

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void eachCampusShowsItsComingDeparturesRefreshedOnPageChangePullAndEveryHalfMinute() {
        TestBackend.start();
        // Robolectric's clock otherwise starts at a fixed value; setting it to the real now lines
        // it up with the backend, which answers with departures after the real now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 6);
        RecyclerView campuses = activity.findViewById(R.id.listCampus);
        // Waits for all three campus rows, and for the third row's image to reach its expected
        // width, so binding has finished before the rows are read.
        assertTrue(MainLooper.idleUntil(() -> campuses.getChildCount() == 3
                && imageWidth(campuses.getChildAt(2).findViewById(R.id.ivCampusImage)) == 160, 10000));
        assertEquals("Campus Freudenberg", text(campuses.getChildAt(0), R.id.tvCampusName));
        assertEquals("Campus Grifflenberg", text(campuses.getChildAt(1), R.id.tvCampusName));
        // The click on the second campus starts the detail activity; its intent is taken from the
        // shadow and the activity is built by hand below.
        campuses.getChildAt(1).performClick();

        ActivityController<TimetableDetailActivity> controller = Robolectric.buildActivity(TimetableDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        detail = controller.get();
        assertEquals("Abfahrten ab Campus Grifflenberg", text(page(), R.id.tvCampusName));
        RecyclerView grifflenberg = page().findViewById(R.id.listTimetableDetail);
        // Nine rows are three departures each for three lines.
        assertEquals(9, grifflenberg.getAdapter().getItemCount());
        View s9 = null;
        // Scans the rows from the top until one shows line S9.
        for (int i = 0; s9 == null; i++) {
            View row = row(grifflenberg, i);
            s9 = text(row, R.id.tvLine).equals("S9") ? row : null;
        }
        assertEquals("Wuppertal-Steinbeck Essen Hbf", text(s9, R.id.tvStart) + " " + text(s9, R.id.tvEnd));
        // The time cell shows "sofort", a one- or two-digit number, or an hh:mm time.
        assertTrue(text(s9, R.id.tvDepartureTime).matches("sofort|\\d{1,2}|\\d\\d:\\d\\d"));

        // Pages forward to the next campus.
        toolbar().getMenu().performIdentifierAction(R.id.menu_forward, 0);
        // a quarter of an hour on the board: every line 60 departure has passed, line 620 ones remain
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        RecyclerView haspel = page().findViewById(R.id.listTimetableDetail);
        assertEquals("Abfahrten ab Campus Haspel", text(page(), R.id.tvCampusName));
        // The pattern matches only when every row shows 620; lines() returns "" while rows are
        // being replaced, and "" does not match, so the wait continues.
        assertTrue(MainLooper.idleUntil(() -> lines(haspel).matches("(620 )+"), 10000));

        // Grifflenberg's page still holds the old answer until it is shown again
        assertEquals(9, grifflenberg.getAdapter().getItemCount());
        // Showing the page again makes it fetch; with its passed departures dropped, the count
        // falls below nine.
        toolbar().getMenu().performIdentifierAction(R.id.menu_back, 0);
        assertTrue(MainLooper.idleUntil(() -> grifflenberg.getAdapter().getItemCount() < 9, 10000));

        // A second of idling lets the paging settle before the first row is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(grifflenberg, 0);
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipeRefreshLayout);
        // The adapter instance is kept because a refresh installs a new adapter, so the pull's
        // answer shows as a different instance rather than as a change in row count.
        RecyclerView.Adapter<?> beforePull = grifflenberg.getAdapter();
        PullToRefresh.pull(swipe);
        assertTrue(MainLooper.idleUntil(() -> !swipe.isRefreshing() && grifflenberg.getAdapter() != beforePull, 10000));

        // turned: the pager restores its pages, and a pull's answer reaches the page shown
        detail = controller.recreate().get();
        // The earlier swipe layout and list belong to the destroyed activity, so both are looked
        // up again.
        SwipeRefreshLayout turned = detail.findViewById(R.id.swipeRefreshLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView restored = page().findViewById(R.id.listTimetableDetail);
        RecyclerView.Adapter<?> beforeTurnedPull = restored.getAdapter();
        PullToRefresh.pull(turned);
        assertTrue(MainLooper.idleUntil(() -> !turned.isRefreshing() && restored.getAdapter() != beforeTurnedPull, 10000));
    }

    /** A fling away from the top turns pull-to-refresh off, and one back to the top on again. */
    @Test
    public void pullToRefreshFollowsTheListWhenItIsFlung() {
        // The clock is not set here, since only scrolling is tested and not which departures
        // remain.
        TestBackend.start();
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 6);
        RecyclerView campuses = activity.findViewById(R.id.listCampus);
        assertTrue(MainLooper.idleUntil(() -> campuses.getChildCount() == 3, 10000));
        campuses.getChildAt(1).performClick();
        detail = Robolectric.buildActivity(TimetableDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = page().findViewById(R.id.listTimetableDetail);
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipeRefreshLayout);

        // A fling at 5000 pixels per second downwards, later one upwards, each followed by three
        // seconds of idling so the list comes to rest.
        list.fling(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // canScrollVertically(-1) is true while the list is away from its top.
        assertTrue(list.canScrollVertically(-1));
        assertFalse(swipe.isEnabled());
        list.fling(0, -5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(list.canScrollVertically(-1));
        assertTrue(swipe.isEnabled());
    }

    private View page() {
        return Rows.page(detail.findViewById(R.id.viewPager));
    }

    private Toolbar toolbar() {
        return detail.findViewById(R.id.toolbar);
    }

    /** The lines of all rows; "" while an answer replaces them. */
    private static String lines(RecyclerView departures) {
        StringBuilder lines = new StringBuilder();
        // Each position is scrolled into view before it is read, because RecyclerView only binds
        // rows that are visible.
        for (int i = 0; i < departures.getAdapter().getItemCount(); i++) {
            departures.scrollToPosition(i);
            // Lets pending main-looper work, such as the layout after the scroll, run before the
            // holder is looked up.
            MainLooper.idleUntil(() -> true, 0);
            RecyclerView.ViewHolder row = departures.findViewHolderForAdapterPosition(i);
            // A null holder returns "" at once, so a caller waiting on a pattern such as (620 )+
            // simply tries again.
            if (row == null) {
                return "";
            }
            lines.append(text(row.itemView, R.id.tvLine)).append(' ');
        }
        return lines.toString();
    }
}
