/*
 * Checks the news box on the home screen. Once the backend's news has loaded, the box turns
 * visible with three titled rows; tapping a row starts the news detail with its position, and the
 * close icon hides the box. The hidden state lives in a static field, so tearDown sets it back by
 * reflection.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static final long WAIT = 30000; // generous for a busy machine

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Closing the box hides it for the rest of the process; a new process shows it again.
        Field show = HomeFragment.class.getDeclaredField("sShowNewsContainer");
        show.setAccessible(true);
        // The field is static, hence set(null, …); true is the value under which the box shows
        // again for the next test.
        show.set(null, true);
        TestApp.reset();
    }

    /** J9: the home screen's news box lists the server's news, a row opens it, the close icon hides the box. */
    @Test
    public void newsBoxListsTheNewsOpensARowAndCloses() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        View box = activity.findViewById(R.id.rlNewsContainer);
        assertTrue(MainLooper.idleUntil(() -> box.getVisibility() == View.VISIBLE, WAIT));

        TableLayout table = activity.findViewById(R.id.tlNews);
        // The rows sit at even indices 0, 2 and 4, with dividers at 1 and 3, so the loop steps by
        // two.
        assertEquals(5, table.getChildCount()); // three rows, dividers between them
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i += 2) {
            titles.add(((TextView) table.getChildAt(i).findViewById(R.id.tvNewsTitle)).getText().toString());
        }
        assertEquals(List.of("Neue Lernräume in der Bibliothek", "Rückmeldung zum Sommersemester",
                "Mensa mit neuem Salatbuffet"), titles);

        // Child 2 is the second news row, so the detail gets position 1 along with all three
        // items.
        table.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(3, ((List<?>) detail.getSerializableExtra("newsItems")).size());

        activity.findViewById(R.id.ivClose).performClick();
        // The box is checked right after the tap, with no wait for the looper.
        assertEquals(View.GONE, box.getVisibility());
    }
}
