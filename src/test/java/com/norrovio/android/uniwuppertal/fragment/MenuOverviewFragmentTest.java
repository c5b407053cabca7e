/*
 * Drives the canteen menu screen end to end in Robolectric against TestBackend. Each test pins the
 * clock with setClock, opens the menu through the navigation drawer with openMenu, then reads the
 * toolbar title, the shown ViewPager page and the rows of that page's RecyclerView. The tests
 * cover meal rows and footers, switching day and canteen, the favourite canteen set on another
 * screen, which day opens at which time, and the range of the date picker. The helpers share the
 * activity field, which openMenu replaces on each call, so title(), page() and toolbar() always
 * read the screen opened last. TestBackend.start runs before every test and TestApp.reset after
 * it.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.PullToRefresh;
import com.norrovio.android.uniwuppertal.testing.Rows;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.imageWidth;
import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static com.norrovio.android.uniwuppertal.testing.Rows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The canteen menu (J20–J22). The app reads the clock with System.currentTimeMillis(), which
 * Robolectric turns into its settable SystemClock only in instrumented packages; hence the
 * instrumented fragment and model packages. The server lays its menu plans onto the real today
 * (plan day 0) and the following weekdays, ten days in all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norrovio.android.uniwuppertal.fragment", "com.norrovio.android.uniwuppertal.model"})
public class MenuOverviewFragmentTest {

    /** The calendar item MenuOverviewFragment adds to the toolbar in code. */
    private static final int DATE_PICKER_ITEM = 1338;
    // One zone is used both to set the clock and to turn the picker's millis back into dates, so
    // the two conversions agree on which day an instant falls.
    private static final ZoneId ZONE = ZoneId.systemDefault();
    // Titles for days other than today and tomorrow show the day and month with two digits each
    // and a trailing dot, as in "05.03." after the short weekday.
    private static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("EEE, dd.MM.", Locale.GERMAN);

    // Read when the test instance is built, from the real clock rather than the settable one, so
    // it matches the real today on which the server lays plan day 0.
    private final LocalDate today = LocalDate.now(ZONE);
    // Replaced by openMenu and by the favourite-canteen test, so the helpers always read the
    // activity opened last.
    private NavDrawerActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void eachCanteenShowsItsMealsForTheChosenDay() {
        // 10:00 falls before the 15:00 switch checked in the day-choice test, so the menu opens on
        // today and the title reads "Heute".
        openMenu(today.atTime(10, 0));
        assertEquals("Heute", title());
        assertEquals("Mensa Grifflenberg", text(page(), R.id.tvName));
        RecyclerView list = page().findViewById(R.id.listCanteenMenu);
        // Row 0 is the canteen header; polls for up to 10 s until its image has loaded and has the
        // expected width, because it arrives after the rows do.
        assertTrue(MainLooper.idleUntil(() -> imageWidth(row(list, 0).findViewById(R.id.ivHMensaHeader)) == 160, 10000));
        // Row 1 is the first meal of the day.
        View meal = row(list, 1);
        assertEquals("TAGESGERICHT", text(meal, R.id.tvCategory));
        assertEquals(color(R.color.menu3), ((TextView) meal.findViewById(R.id.tvCategory)).getCurrentTextColor());
        Spanned name = (Spanned) ((TextView) meal.findViewById(R.id.tvName)).getText();
        // Takes the first superscript span; the next assertions check that the span covers exactly
        // the bracketed additive list at the end of the name.
        SuperscriptSpan additives = name.getSpans(0, name.length(), SuperscriptSpan.class)[0];
        assertEquals("Spaghetti Bolognese(1,2,A)", name.toString());
        assertEquals("(1,2,A)", name.subSequence(name.getSpanStart(additives), name.getSpanEnd(additives)).toString());
        // The three prices are joined with spaces in the order student, staff, guest.
        assertEquals("2.90€ 4.90€ 6.10€", text(meal, R.id.tvPriceStudent) + " " + text(meal, R.id.tvPriceStaff) + " " + text(meal, R.id.tvPriceGuest));
        // The second meal's category uses another colour than the first, so colours follow the
        // category and are not fixed.
        assertEquals(color(R.color.menu2), ((TextView) row(list, 2).findViewById(R.id.tvCategory)).getCurrentTextColor());
        // Rows 3 and 4 are footers that expand on click, and each one must show its
        // expandedContent afterwards.
        for (int footer = 3; footer <= 4; footer++) {
            row(list, footer).performClick();
            assertEquals(View.VISIBLE, row(list, footer).findViewById(R.id.expandedContent).getVisibility());
        }
        // texts joins the text of each view in the opening-hours layout, each followed by "|", so
        // label and hours alternate.
        assertEquals("Mensa|Mo–Fr: 11:00–14:30|Café|Mo–Fr: 08:00–17:00|", texts(row(list, 5).findViewById(R.id.llCanteenOpeningHours)));
        assertEquals("Mo–Fr 11:00–14:30", text(row(list, 6), R.id.tvDescription));

        // The second menu day after today. For example, if today is a Friday, weekday(2) is the
        // following Tuesday.
        LocalDate day = weekday(2);
        DatePickerDialog picker = openDatePicker();
        // DatePicker months count from zero, hence the minus one.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call only lets queued main-thread work run before
        // the title is read.
        MainLooper.idleUntil(() -> true, 0);
        assertEquals(TITLE.format(day), title());
        assertEquals("Käsespätzle(A,C,G)", text(row((RecyclerView) page().findViewById(R.id.listCanteenMenu), 1), R.id.tvName));

        // Moves the pager to the next canteen; idling for one second lets the page change finish
        // before the name is read.
        toolbar().getMenu().performIdentifierAction(R.id.menu_forward, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Cafeteria Freudenberg", text(page(), R.id.tvName));
        assertEquals("Tomatensuppe(1)", text(row((RecyclerView) page().findViewById(R.id.listCanteenMenu), 1), R.id.tvName));
        row((RecyclerView) page().findViewById(R.id.listCanteenMenu), 0);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // After the refresh the chosen day and the shown canteen must both stay the same.
        PullToRefresh.pull(swipe);
        assertTrue(MainLooper.idleUntil(() -> !swipe.isRefreshing(), 10000));
        assertEquals(TITLE.format(day), title());
        assertEquals("Cafeteria Freudenberg", text(page(), R.id.tvName));

        // Going back from the second canteen returns to the first one.
        toolbar().getMenu().performIdentifierAction(R.id.menu_back, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Mensa Grifflenberg", text(page(), R.id.tvName));
    }

    @Test
    public void theLinkFooterOpensTheStudentServicesSite() {
        openMenu(today.atTime(10, 0));
        // Waits until the URL configuration holds the student services entry, so the footer has
        // its link target when clicked.
        assertTrue(MainLooper.idleUntil(() -> UrlConfigUtil.getInstance(activity).getUrl("dsa_social_department", null) != null, 10000));
        RecyclerView list = page().findViewById(R.id.listCanteenMenu);
        // The link footer is the last row of the list.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.tvLink).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://studierendenwerk.campus.example/"), intent.getData());
    }

    @Test
    public void theFavouriteCanteenChosenInSettingsComesFirst() {
        // Sets the clock without openMenu, because the favourite has to be chosen on another
        // screen before the menu opens.
        setClock(today.atTime(10, 0));
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 14);
        activity.findViewById(R.id.headerMensa).performClick();
        Spinner spinner = activity.findViewById(R.id.spMensas);
        assertTrue(MainLooper.idleUntil(() -> spinner.getVisibility() == View.VISIBLE, 10000));
        StringBuilder choices = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            choices.append(spinner.getItemAtPosition(i)).append('|');
        }
        // The first entry stands for no choice, so index 3 selects Cafeteria Haspel.
        assertEquals("Keine ausgewählt|Mensa Grifflenberg|Cafeteria Freudenberg|Cafeteria Haspel|", choices.toString());
        spinner.setSelection(3);
        MainLooper.idleUntil(() -> true, 0);
        // The choice is stored under "prefFavoriteMensa" in the preferences named after the
        // package.
        assertEquals("Cafeteria Haspel", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString("prefFavoriteMensa", null));

        // Reopens the menu, whose first page must now be the favourite canteen.
        Drawer.tap(activity, 5);
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.viewPager).isShown(), 10000));
        assertEquals("Cafeteria Haspel", text(page(), R.id.tvName));
    }

    @Test
    public void fromThreeOClockTheNextWorkingDayIsChosen() {
        // next() never returns today itself, so this is the first Thursday after today, and Monday
        // follows four days later.
        LocalDate thursday = today.with(TemporalAdjusters.next(DayOfWeek.THURSDAY));
        LocalDate monday = thursday.plusDays(4);
        // Trace: Thursday 14:59 keeps Thursday; at 15:00 the choice moves to Friday, shown as
        // "Morgen"; Friday 15:00 skips the weekend to Monday, which is not tomorrow and so gets a
        // dated title.
        openMenu(thursday.atTime(14, 59));
        assertEquals("Heute", title());
        openMenu(thursday.atTime(15, 0));
        assertEquals("Morgen", title());
        openMenu(thursday.plusDays(1).atTime(15, 0));
        assertEquals(TITLE.format(monday), title());
        // a weekend morning keeps its day, which has no menu
        openMenu(thursday.plusDays(2).atTime(10, 0));
        assertEquals("Heute", title());
        assertTrue(activity.findViewById(R.id.tvNoMenu).isShown());
        // Saturday 15:00 also moves to Monday, while Sunday 15:00 reaches Monday as the next day,
        // so the title reads "Morgen".
        openMenu(thursday.plusDays(2).atTime(15, 0));
        assertEquals(TITLE.format(monday), title());
        openMenu(thursday.plusDays(3).atTime(15, 0));
        assertEquals("Morgen", title());
    }

    @Test
    public void theDatePickerRunsFromTheLaterOfTheFirstMenuDayAndTodayToTheLastMenuDay() {
        // Yesterday lies before the server's first plan day, so no menu is shown, yet the picker
        // still opens on today.
        openMenu(today.minusDays(1).atTime(10, 0));
        assertTrue(activity.findViewById(R.id.tvNoMenu).isShown());
        DatePicker picker = openDatePicker().getDatePicker();
        assertEquals(today, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        // The minimum date is clamped to today, the later of yesterday and the first menu day.
        assertEquals(today, day(picker.getMinDate()));
        // The maximum is weekday(9), the tenth and last menu day.
        assertEquals(weekday(9), day(picker.getMaxDate()));

        // With the clock two menu days ahead, today is later than the first menu day, so the
        // minimum becomes that day.
        openMenu(weekday(2).atTime(10, 0));
        picker = openDatePicker().getDatePicker();
        assertEquals(weekday(2), day(picker.getMinDate()));
        assertEquals(weekday(9), day(picker.getMaxDate()));
    }

    private void setClock(LocalDateTime time) {
        // Turns the local time in ZONE into epoch millis for Robolectric's settable clock.
        SystemClock.setCurrentTimeMillis(time.atZone(ZONE).toInstant().toEpochMilli());
    }

    private void openMenu(LocalDateTime clock) {
        setClock(clock);
        // Builds a new activity on each call, so the menu opens with the day chosen for the clock
        // just set.
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 5);
        // Waits for either the pager or the no-menu text, because a day without a menu shows only
        // tvNoMenu.
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.viewPager).isShown()
                || activity.findViewById(R.id.tvNoMenu).isShown(), 10000));
    }

    /** The n-th menu day of the server: today is the 0th, then the weekdays after it. */
    private LocalDate weekday(int n) {
        // Starting at today, steps one day at a time and counts only Monday to Friday (values 1 to
        // 5). For example, from a Thursday with n = 2: Friday makes n 1, Saturday and Sunday are
        // skipped, and Monday makes n 0. With n = 0 the result is today, even on a weekend.
        LocalDate day = today;
        while (n > 0) {
            day = day.plusDays(1);
            if (day.getDayOfWeek().getValue() <= 5) {
                n--;
            }
        }
        return day;
    }

    private DatePickerDialog openDatePicker() {
        toolbar().getMenu().performIdentifierAction(DATE_PICKER_ITEM, 0);
        // Runs the pending transaction so the dialog fragment is attached before it is looked up
        // by its tag.
        activity.getFragmentManager().executePendingTransactions();
        // The dialog lives in the framework fragment manager, not the support one.
        return (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("menuDatePickerDialog")).getDialog();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private View page() {
        // Rows.page resolves the page the pager currently shows.
        return Rows.page(activity.findViewById(R.id.viewPager));
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private static LocalDate day(long millis) {
        // Turns the picker's bound in millis into a date in the same zone that set the clock.
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }
}
