/*
 * Checks the validity window that IdCardUtil gives added cards. The test works out the expected
 * semester start and end from the current date with Calendar and compares them, to the second,
 * with what the stored cards carry. It then checks that moving a card's end into the past makes it
 * invalid and that a new library card is valid.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;

import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.LibraryCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.SportCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.StudyCardViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IdCardUtilTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J50/J52/J53: an added card is valid up to the end of the running semester (31 March or
     * 30 September, 23:59:59); the study card from that semester's start (1 October or 1 April).
     * After the end it is invalid; the library card never expires.
     */
    @Test
    public void addedCardsAreValidUntilTheSemesterEnds() {
        Context context = RuntimeEnvironment.getApplication();
        IdCardViewModel study = new StudyCardViewModel();
        IdCardViewModel sport = new SportCardViewModel("4006381333931", "EAN_13");
        IdCardUtil.addIdCard(context, study);
        IdCardUtil.addIdCard(context, sport);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Picks the first semester end that is not before now: 31 March of this year, else 30
        // September, else 31 March of next year. For example, on a day in May the March end has
        // passed, so the September end and the 1 April start are chosen.
        Calendar end = at(year, Calendar.MARCH, 31, 23, 59, 59);
        Calendar start = at(year - 1, Calendar.OCTOBER, 1, 0, 0, 0);
        if (end.before(now)) {
            end = at(year, Calendar.SEPTEMBER, 30, 23, 59, 59);
            start = at(year, Calendar.APRIL, 1, 0, 0, 0);
        }
        if (end.before(now)) {
            end = at(year + 1, Calendar.MARCH, 31, 23, 59, 59);
            start = at(year, Calendar.OCTOBER, 1, 0, 0, 0);
        }
        for (IdCardViewModel card : IdCardUtil.readIdCards(context)) {
            // Both sides are divided down to whole seconds, so any millisecond part the card's end
            // carries does not affect the comparison.
            assertEquals(end.getTimeInMillis() / 1000, card.mValidityEnd / 1000);
            assertTrue(card.isValid());
        }
        // Only the first card read back has its start checked; the test expects this to be the
        // study card, which was added first.
        assertEquals(start.getTimeInMillis() / 1000, IdCardUtil.readIdCards(context).get(0).mValidityStart / 1000);

        // Putting the end one millisecond in the past checks that isValid turns false once the end
        // has passed.
        sport.mValidityEnd = System.currentTimeMillis() - 1;
        assertFalse(sport.isValid());
        assertTrue(new LibraryCardViewModel("UB0123456789").isValid());
    }

    private static Calendar at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the result is exactly the given
        // second; without it, the milliseconds from getInstance would remain.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }
}
