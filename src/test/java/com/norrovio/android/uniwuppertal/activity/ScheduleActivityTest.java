/*
 * Robolectric tests of the weekly schedule reached from the "my study" page of the navigation
 * drawer. setUp starts the test backend and a drawer activity for each test, and openSchedule()
 * taps through to the schedule intent and builds the activity from it. The tests check the week's
 * dates on the day tabs, navigation by fling and date picker, and the go-to-settings text shown
 * without a login, with the option turned off or with an expired or rejected token. The last test
 * follows the locked schedule's result back to the drawer's login and, after logging in, back into
 * the schedule. tearDown logs out and resets the app, so stored tokens and settings do not leak
 * between tests.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.PortalLogin;
import com.norrovio.android.uniwuppertal.testing.PullToRefresh;
import com.norrovio.android.uniwuppertal.testing.Rows;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My weekly schedule, reached from my study, and the way back to it through the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScheduleActivityTest {

    /**
     * Tab date views from Monday to Sunday, in the same order as the list built by week(), so both
     * lists compare element by element.
     */
    private static final int[] DATES = {R.id.tvDateMonday, R.id.tvDateTuesday, R.id.tvDateWednesday,
            R.id.tvDateThursday, R.id.tvDateFriday, R.id.tvDateSaturday, R.id.tvDateSunday};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built fresh in setUp for each test; openSchedule() starts the schedule from it, and the last
     * test receives the schedule's result in it.
     */
    private NavDrawerActivity drawer;

    @Before
    public void setUp() {
        TestBackend.start();
        drawer = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PortalLogin.logOut(context);
        // Logging out first clears the portal session that some tests store before the app state
        // is reset.
        TestApp.reset();
    }

    @Test
    public void theWeekShowsMyLecturesPerDayAndChangesByFlingAndDatePicker() {
        PortalLogin.logIn(context);
        ScheduleActivity schedule = openSchedule();
        // Without any navigation the tabs show the Monday-to-Sunday dates of the current week.
        assertEquals(week(Calendar.getInstance()), tabDates(schedule));

        // today's page is shown; the test account has a course on every day
        ListView today = currentList(schedule);
        List<View> rows = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Each row is built through the adapter with no view to reuse, so every position gets its
        // own view that can be clicked below.
        for (int i = 0; i < today.getAdapter().getCount(); i++) {
            rows.add(today.getAdapter().getView(i, null, today));
            titles.add(((TextView) rows.get(i).findViewById(R.id.tvName)).getText().toString());
        }
        int row = titles.indexOf("Deutsch als Fremdsprache – Intensivkurs");
        // The list of titles is the failure message, which shows what the day held if the course
        // is missing.
        assertTrue(titles.toString(), row >= 0);

        // row -> lecture detail, room -> room detail
        today.performItemClick(rows.get(row), row, row);
        Intent lecture = shadowOf(schedule).getNextStartedActivity();
        assertEquals(SingleDetailActivity.class.getName(), lecture.getComponent().getClassName());
        assertEquals(2, lecture.getIntExtra("singleActivityType", -1));
        assertEquals("901", lecture.getStringExtra("id"));
        rows.get(row).findViewById(R.id.tvRoom).performClick();
        Intent room = shadowOf(schedule).getNextStartedActivity();
        assertEquals(1, room.getIntExtra("singleActivityType", -1));
        assertEquals("K.11.07", room.getStringExtra("roomId"));

        // a fling to the left on the tabs shows the next week
        fling(schedule.findViewById(R.id.llWednesday), -600);
        Calendar next = Calendar.getInstance();
        // The next week is today plus seven days, so week() yields the following Monday to Sunday.
        next.add(Calendar.DATE, 7);
        assertEquals(week(next), tabDates(schedule));

        // the date picker offers the semester range; a Sunday picked shows its week with Sunday last
        shadowOf(schedule).clickMenuItem(R.id.action_date);
        MainLooper.idleUntil(() -> true, 0);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ((android.app.DialogFragment)
                schedule.getFragmentManager().findFragmentByTag("scheduleDatePickerDialog")).getDialog();
        DatePicker picker = dialog.getDatePicker();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getMinDate());
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(picker.getMaxDate());
        assertTrue(min.getTimeInMillis() < System.currentTimeMillis() && System.currentTimeMillis() < max.getTimeInMillis());
        assertEquals(1, min.get(Calendar.DATE));
        // The earliest date is the first of April or of October, which the test takes as a
        // semester start.
        assertTrue(min.get(Calendar.MONTH) == Calendar.APRIL || min.get(Calendar.MONTH) == Calendar.OCTOBER);
        Calendar sunday = (Calendar) min.clone();
        // This finds the first Sunday after the minimum and adds a week; for a minimum on
        // Wednesday the 1st, (1 − 4 + 7) % 7 = 4 and 4 + 7 = 11 days give Sunday the 12th. A
        // minimum that is itself a Sunday gives 0 + 7, the next Sunday, so the pick always lies
        // inside the range.
        sunday.add(Calendar.DATE, 7 + (Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        picker.updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DATE));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> true, 0);
        assertEquals(week(sunday), tabDates(schedule));
        // The picked day's tab is selected, and Sunday is the last tab of its week.
        assertTrue(schedule.findViewById(R.id.llSunday).isSelected());
    }

    @Test
    public void withoutLoginOrWithoutTheOptionTheScreenPointsToTheSettings() {
        ScheduleActivity loggedOut = openSchedule();
        // Without a login the screen asks to go to the settings, with the placeholder text filled
        // into the message.
        assertEquals(context.getString(R.string.my_study_go_to_settings, context.getString(R.string.my_study_go_to_settings_placeholder)),
                ((TextView) loggedOut.findViewById(R.id.tvGoToSettings)).getText().toString());
        // the spinner stops, and a pull asks again
        SwipeRefreshLayout swipe = loggedOut.findViewById(R.id.swipeRefreshLayout);
        assertFalse(swipe.isRefreshing());
        // Pulling to refresh while logged out is expected to stop the spinner again, not leave it
        // running.
        PullToRefresh.pull(swipe);
        assertFalse(swipe.isRefreshing());

        ServiceInterface.setAuthentication(context, TestBackend.MATRICULATION_NUMBER, "some-token");
        // A session and saved settings with the flags given are expected to turn the schedule
        // option off, which changes the message to one asking to activate it.
        SettingsUtil.saveSettings(context, new SettingsResponse(TestBackend.MATRICULATION_NUMBER, false, true, false).settings);
        ScheduleActivity optionOff = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertEquals(context.getString(R.string.my_study_activate_setting, context.getString(R.string.my_study_go_to_settings_placeholder)),
                ((TextView) optionOff.findViewById(R.id.tvGoToSettings)).getText().toString());
        // The empty matriculation number and null token undo the session set above.
        ServiceInterface.setAuthentication(context, "", null);
    }

    @Test
    public void anExpiredSessionOrOneTheServerRejectsLeadsToTheSettings() {
        PortalLogin.logIn(context);
        String token = context.getSharedPreferences(context.getPackageName(), 0).getString("prefToken", null);
        // the client trusts a token for 24 h
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putLong("prefTokenValidUntil", System.currentTimeMillis() - 1).apply();
        assertTrue(goToSettingsShown(Robolectric.buildActivity(ScheduleActivity.class).setup().get()));

        // a token the server rejects (401): one relogin with the saved password, which fails without one
        ServiceInterface.setAuthentication(context, TestBackend.MATRICULATION_NUMBER, "unknown-to-the-server");
        ScheduleActivity rejected = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // The server rejects this token, and the relogin that follows fails; the hint may take
        // until the request completes, so this waits up to 30 s.
        assertTrue(MainLooper.idleUntil(() -> goToSettingsShown(rejected), 30000));
        // The token from the real login is put back, so tearDown's logout works on a valid
        // session.
        ServiceInterface.setAuthentication(context, TestBackend.MATRICULATION_NUMBER, token);
    }

    @Test
    public void fromTheLockedScheduleToTheLoginAndBack() {
        ScheduleActivity locked = openSchedule();
        // openSchedule() only peeked at the started request, so it is still queued here; taking it
        // gives the request the drawer made for a result.
        Intent request = shadowOf(drawer).getNextStartedActivityForResult().intent;
        locked.findViewById(R.id.tvGoToSettings).performClick();
        assertTrue(locked.isFinishing());
        // The schedule's result code and intent are handed back to the drawer as the answer to its
        // request, which is expected to show the login form.
        shadowOf(drawer).receiveResult(request, shadowOf(locked).getResultCode(), shadowOf(locked).getResultIntent());
        MainLooper.idleUntil(() -> true, 0);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.groupLogin).getVisibility());

        drawer.findViewById(R.id.etMatriculationNumber).requestFocus();
        ((TextView) drawer.findViewById(R.id.etMatriculationNumber)).setText(TestBackend.MATRICULATION_NUMBER);
        drawer.findViewById(R.id.etPassword).requestFocus();
        ((TextView) drawer.findViewById(R.id.etPassword)).setText(TestBackend.PASSWORD);
        drawer.findViewById(R.id.btnLogin).performClick();
        assertTrue(MainLooper.idleUntil(() -> ServiceInterface.isAuthenticated(context), 30000));

        drawer.onBackPressed();
        MainLooper.idleUntil(() -> true, 0);
        // After the login, pressing back is expected to make the drawer start the schedule again
        // for a result.
        Intent again = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleActivity.class.getName(), again.getComponent().getClassName());
    }

    /** Opens my study from the drawer and taps the schedule; waits for the week when logged in. */
    private ScheduleActivity openSchedule() {
        Drawer.tap(drawer, 0);
        drawer.findViewById(R.id.tvSchedule).performClick();
        // Peeking leaves the request queued, so a test can still take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(drawer).peekNextStartedActivityForResult().intent;
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // The wait ends when either the week or the settings hint shows, up to 30 s; its result is
        // not checked, so the helper serves logged-in and logged-out tests alike.
        MainLooper.idleUntil(() -> schedule.findViewById(R.id.container).getVisibility() == View.VISIBLE
                || goToSettingsShown(schedule), 30000);
        return schedule;
    }

    private static boolean goToSettingsShown(Activity schedule) {
        return schedule.findViewById(R.id.tvGoToSettings).getVisibility() == View.VISIBLE;
    }

    private static ListView currentList(ScheduleActivity schedule) {
        // The list of the pager page currently shown, which is today's page right after opening.
        return Rows.page(schedule.findViewById(R.id.viewPager)).findViewById(android.R.id.list);
    }

    private static void fling(View tab, float dx) {
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves spread dx evenly over 50 ms before the finger lifts at 10 + dx after 60
            // ms, fast enough to count as a fling.
            tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 5, 10, 0));
        }
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        // Two seconds of main-looper time let the fling's page change finish before the tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static List<String> tabDates(Activity schedule) {
        List<String> dates = new ArrayList<>();
        for (int id : DATES) {
            dates.add(((TextView) schedule.findViewById(id)).getText().toString());
        }
        return dates;
    }

    /** Monday to Sunday of the day's week, as the tabs show them. */
    private static List<String> week(Calendar day) {
        // With the German locale the week starts on Monday, so setting DAY_OF_WEEK to MONDAY moves
        // back to that week's Monday; a Sunday maps to the Monday six days before it.
        Calendar monday = new GregorianCalendar(Locale.GERMAN);
        monday.setTimeInMillis(day.getTimeInMillis());
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Formats each day as day and month with trailing dots, as the tabs show them, and
            // steps one day at a time up to Sunday.
            dates.add(new SimpleDateFormat("dd.MM.", Locale.GERMAN).format(monday.getTime()));
            monday.add(Calendar.DATE, 1);
        }
        return dates;
    }
}
