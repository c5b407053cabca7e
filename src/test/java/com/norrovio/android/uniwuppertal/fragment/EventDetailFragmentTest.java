/*
 * Drives the event detail screen against the test backend. setUp opens the events from the drawer,
 * waits for the rooms, taps the first row and builds the detail activity from the intent that tap
 * started. The tests read the shown page through text and press toolbar items through tapToolbar,
 * which waits for the outgoing intent and then takes it. The calendar and share tests check what
 * those intents carry: online it comes from the server's ICS file, offline from the item's own
 * fields. tearDown ends offline mode and resets the app, so each test starts from the same state.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.activity.EventDetailActivity;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.constant.ServiceConstants;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailFragmentTest {

    private static final long WAIT = 30000; // generous for a busy machine

    /** Today's concert, 19:00 to 21:00, the first event of the server. */
    private static final long START = LocalDate.now().atTime(19, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * The detail activity under test; setUp builds it, and eventWithoutCategoryShowsItsTitle
     * replaces it with one built from a changed intent.
     */
    private EventDetailActivity detail;

    @Before
    public void setUp() {
        // The backend must be running before any activity is built, since the event list and the
        // rooms are loaded from it during setUp.
        TestBackend.start();
        // The first row of the event list opens the detail pager.
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // openEvents returns only once the list shows rows and the room list reports loaded, as it
        // asserts both itself.
        RecyclerView list = EventListFragmentTest.openEvents(activity);
        // The concert's room K.11.07 is a known room once the rooms have loaded.
        RoomsUtil rooms = RoomsUtil.getInstance(activity);
        // If the room is still unknown after WAIT milliseconds, setUp fails here rather than a
        // later test.
        assertTrue(MainLooper.idleUntil(() -> rooms.findRoom("K.11.07") != null, WAIT));
        // Position 0 is today's concert, the event whose fields every test below checks.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llEvent).performClick();
        // getNextStartedActivity removes the intent the row tap queued; building from it gives the
        // detail the same extras, such as eventItems and position, that the app passes.
        detail = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The condition is always true and the wait is zero, so the call is here only for the
        // main-looper work it runs before the tests read the page.
        MainLooper.idleUntil(() -> true, 0);
    }

    @After
    public void tearDown() {
        // Ends the offline mode that two of the tests begin, so it does not carry into later
        // tests.
        Offline.end();
        TestApp.reset();
    }

    private TextView text(int id) {
        // Searches only the page that NewsDetailFragmentTest.page returns for this activity, not
        // the whole window.
        return NewsDetailFragmentTest.page(detail).findViewById(id);
    }

    /** Taps a toolbar item and returns the intent then sent to another app. */
    private Intent tapToolbar(int id) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // The intent can follow background work such as fetching the ICS file. This polls with
        // peek, which leaves the intent queued, and only then takes it with
        // getNextStartedActivity.
        assertTrue(MainLooper.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, WAIT));
        return shadowOf(detail).getNextStartedActivity();
    }

    /** J15: the event's details; its place opens the room, its web address the browser. */
    @Test
    public void detailShowsTheEventAndOpensItsRoomAndWebPage() {
        // The time frame puts an en dash between start and end. The screen shows the category in
        // capitals before the title, while the calendar title further down keeps "Konzert".
        assertEquals("19:00 \u2013 21:00 Uhr", text(R.id.tvTimeFrame).getText().toString());
        assertEquals("KONZERT: Semesterkonzert", text(R.id.tvCategory).getText().toString());
        assertTrue(text(R.id.tvSubTitle).getText().toString().startsWith("Orchester und Chor der Universität"));
        assertEquals("Werke von Haydn und Brahms. Eintritt frei.\nKontakt: konzert@campus.example",
                text(R.id.tvDescription).getText().toString().trim());

        // Tapping the place opens the room detail inside the app: singleActivityType 1, with the
        // room id in roomId.
        text(R.id.tvLocation).performClick();
        Intent room = shadowOf(detail).getNextStartedActivity();
        assertEquals(SingleDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("K.11.07", room.getStringExtra("roomId"));
        assertEquals(1, room.getIntExtra("singleActivityType", -1));

        // Tapping the web address hands an ACTION_VIEW intent with the page's URI to another app.
        text(R.id.tvUrl).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://musik.campus.example/semesterkonzert"), web.getData());
    }

    /** An event without a category, as the calendar fallback allows, shows its title alone. */
    @Test
    @SuppressWarnings("unchecked")
    public void eventWithoutCategoryShowsItsTitle() {
        // The list the detail was opened with travels as a serializable extra. The test clears its
        // first item's category and puts the list back into a copy of the intent.
        ArrayList<EventsResponse.EventItem> events = (ArrayList<EventsResponse.EventItem>) detail.getIntent().getSerializableExtra("eventItems");
        events.get(0).setCategory(null);
        // The copied intent keeps its position extra, so the rebuilt detail shows the same first
        // event, now without a category.
        detail = Robolectric.buildActivity(EventDetailActivity.class, new Intent(detail.getIntent()).putExtra("eventItems", events)).setup().get();
        MainLooper.idleUntil(() -> true, 0);
        // Without a category the line holds the bare title, with no "KONZERT: " prefix as in the
        // first test.
        assertEquals("Semesterkonzert", text(R.id.tvCategory).getText().toString());
    }

    /** J16: the calendar item fills a new calendar event from the event's ICS file on the server. */
    @Test
    public void calendarGetsTheEventFromItsIcs() {
        Intent insert = tapToolbar(R.id.menu_calendar);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // START + 2 * 3600_000 is START plus 7,200,000 ms, the two hours from 19:00 to 21:00.
        assertEquals(START, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(START + 2 * 3600_000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Unlike the line on screen, the calendar title keeps the category in mixed case.
        assertEquals("Konzert: Semesterkonzert", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hörsaal 7", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The server's ICS has the plain text; the organizer it does not name stays out.
        assertEquals("Werke von Haydn und Brahms. Eintritt frei. Kontakt: konzert@campus.example",
                insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertFalse(insert.hasExtra(CalendarContract.Events.ORGANIZER));
    }

    /** J16 without the ICS file (offline): the calendar event is made from the item's own fields. */
    @Test
    public void withoutIcsTheCalendarGetsTheItemsOwnFields() {
        Offline.begin();
        Intent insert = tapToolbar(R.id.menu_calendar);
        // Offline, the begin time, title and location match the online test; only the organizer
        // and the description differ.
        assertEquals(START, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Konzert: Semesterkonzert", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hörsaal 7", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Offline, the organizer is present, whereas the online ICS names none.
        assertEquals("Hochschulmusik", insert.getStringExtra(CalendarContract.Events.ORGANIZER));
        // The description is the item's HTML as it stands, with a line-break tag and mail-link
        // markup, where the online ICS gave plain text.
        assertEquals("Werke von Haydn und Brahms. Eintritt frei.<br />Kontakt: <a href=\"mailto:konzert@campus.example\">konzert@campus.example</a>",
                insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    /** J17: sharing offers title, date, place and the short app link, with the event's ICS file attached. */
    @Test
    public void shareAttachesTheIcsFile() throws Exception {
        // The share text contains a short link, so the shortener URL must be in the URL config
        // before the tap.
        assertTrue(MainLooper.idleUntil(() -> UrlConfigUtil.getInstance(detail)
                .getUrl(ServiceConstants.URL_SHARE_SHORTENER, null) != null, WAIT));
        Intent chooser = tapToolbar(R.id.menu_share);
        // Sharing goes through a chooser; the SEND intent it wraps is read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Termin", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String date = text(R.id.tvDate).getText().toString(); // "<date>," on screen
        // The date is taken from the screen and wrapped in Pattern.quote, so any dots or other
        // regex characters in it match literally. \w+ accepts whatever short code the local
        // shortener returns.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Semesterkonzert\n\n" + Pattern.quote(date) + " 19:00 \u2013 21:00 Uhr\nOrt: Hörsaal 7\n\n"
                        + "https://campus-share\\.example/app\\?termine/t-1001&link=http://localhost:8643/s/\\w+"));

        // The ICS file travels as a content URI of the app's file provider, not as a file path.
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.uniwuppertal.campusapp.fileprovider", file.getAuthority());
        // file_paths.xml maps "cache" to the cache folder, where the ICS text was written.
        assertEquals("/cache/" + file.getLastPathSegment(), file.getPath());
        // Reads the attached file back from the cache folder by its last path segment, as UTF-8,
        // and checks that it names the event.
        String ics = new String(Files.readAllBytes(new File(detail.getCacheDir(), file.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(ics.contains("SUMMARY:Semesterkonzert"));
    }
}
