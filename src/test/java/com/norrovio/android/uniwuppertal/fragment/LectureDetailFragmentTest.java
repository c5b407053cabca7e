/*
 * Tests the course detail. setUp waits until room K.11.07 is known, then opens
 * SingleDetailActivity with type 2, course id 101 and its title, and waits for the details
 * container to show. The tests read the fixed fields, the date and content containers, the share
 * text built from dates and lecturers, and the link handling of a second course; the text helper
 * turns any view into its shown string.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureDetailFragmentTest {

    private SingleDetailActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
        // the rooms are known (loaded once per process by any room, person or schedule screen)
        RoomsUtil rooms = RoomsUtil.getInstance(RuntimeEnvironment.getApplication());
        // Date rows name their room and lead to it on a tap, so the room list has to be loaded
        // first, with 20000 ms allowed.
        assertTrue(MainLooper.idleUntil(() -> rooms.findRoom("K.11.07") != null, 20000));
        // as the course list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class)
                .putExtra("singleActivityType", 2).putExtra("id", "101").putExtra("title", "Analysis I");
        activity = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        // The details container turning visible is the signal used here that the course data is on
        // screen.
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.containerDetails).getVisibility() == View.VISIBLE, 20000));
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void detailsShowDatesInstructorsAndTextsAndARoomOpensItsDetail() {
        assertEquals("Vorlesung", text(activity.findViewById(R.id.tvLectureType)));
        assertEquals("MA-101", text(activity.findViewById(R.id.tvLectureNumber)));
        assertEquals("4", text(activity.findViewById(R.id.tvSws)));
        assertEquals("nein", text(activity.findViewById(R.id.tvOccupancy)));
        assertEquals("Grundvorlesung für das erste Semester.", text(activity.findViewById(R.id.tvShortComment)));

        ViewGroup dates = activity.findViewById(R.id.containerDates);
        // Child 0 is the heading and children 1 and 2 are the weekly dates. Each date row holds
        // the time line, the date range and the place, in that order.
        assertEquals(3, dates.getChildCount()); // heading and two weekly dates
        ViewGroup monday = (ViewGroup) dates.getChildAt(1);
        assertEquals("Montag, wöchentlich, 10:00 – 12:00 Uhr", text(monday.getChildAt(0)));
        // Only the form dd.mm.yyyy bis dd.mm.yyyy is asserted, not the dates themselves.
        assertTrue(text(monday.getChildAt(1)).matches("\\d\\d\\.\\d\\d\\.\\d{4} bis \\d\\d\\.\\d\\d\\.\\d{4}"));
        assertEquals("Hörsaal 7, K.11.07", text(monday.getChildAt(2)));
        // Child 1 of the instructors container is the first instructor.
        assertEquals("Prof. Dr. Anna Albers", text(((ViewGroup) activity.findViewById(R.id.containerInstructors)).getChildAt(1)));

        ViewGroup content = activity.findViewById(R.id.containerContent);
        assertEquals("Kommentar", text(content.getChildAt(0)));
        assertEquals("Literatur", text(content.getChildAt(2)));
        assertEquals("_ Forster: Analysis 1\n_ Königsberger: Analysis 1", text(content.getChildAt(3)).trim());
        // Six sections, each a heading plus a body, give 12 children: comment at 0 and 1,
        // literature at 2 and 3.
        assertEquals(12, content.getChildCount()); // comment, literature, remark, prerequisites, target group, certificates

        // Tapping a date row opens the room detail: type 1, with the id of the row's room.
        monday.performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, room.getIntExtra("singleActivityType", -1));
        assertEquals("K.11.07", room.getStringExtra("roomId"));
    }

    @Test
    public void sharingALectureSendsItsDatesLecturersAndLink() {
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share));
        // The share item is clicked through the shadow. The started intent is a chooser whose
        // EXTRA_INTENT holds the SEND intent.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Veranstaltung", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the title, then "Termine:" and each date block, and ends with the
        // lecturers and a share link ending in the course id.
        assertTrue(text, text.startsWith("Analysis I\n\nTermine: \nMontag, wöchentlich, 10:00 – 12:00 Uhr\n"));
        assertTrue(text, text.contains("\nHörsaal 7, K.11.07\n\nDonnerstag, wöchentlich, 08:00 – 10:00 Uhr\n"));
        assertTrue(text, text.endsWith("\nLehrende: \nProf. Dr. Anna Albers\n\nhttps://campus-share.example/app?lehrveranstaltungen/101"));
    }

    /** A web address in the text that has its scheme already opens as written. */
    @Test
    public void aLinkWithItsOwnSchemeOpensAsWritten() {
        // Copies the current intent and swaps id and title, keeping type 2, to open course 302,
        // whose short comment contains a web address that already has its scheme.
        Intent intent = new Intent(activity.getIntent()).putExtra("id", "302").putExtra("title", "Baukonstruktion");
        activity = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.containerDetails).getVisibility() == View.VISIBLE, 20000));
        Spanned comment = (Spanned) ((TextView) activity.findViewById(R.id.tvShortComment)).getText();
        // The first URLSpan in the short comment must carry the address with its http scheme
        // unchanged.
        assertEquals("http://bau.campus.example/skript", comment.getSpans(0, comment.length(), URLSpan.class)[0].getURL());
    }

    private static String text(View view) {
        // The cast throws a ClassCastException for any view that is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
