/*
 * Robolectric tests of the news list opened through drawer entry 8. They check the rows' title,
 * date and picture, the intent a row sends to the detail screen, and the offline case both without
 * and with a stored list. The static openNewsList helper is shared with the detail tests, which
 * use it to reach a row to tap. Each test starts the backend first and ends by switching offline
 * mode off and resetting the app.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.Rows;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    /**
     * Upper bound in milliseconds for waits on the backend and on picture loading.
     */
    private static final long WAIT = 30000; // generous for a busy machine

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    /** Opens the news list from the drawer and waits until its rows show. */
    static RecyclerView openNewsList(NavDrawerActivity activity) {
        Drawer.tap(activity, 8);
        RecyclerView list = activity.findViewById(R.id.listNews);
        // Visible with at least one child means the news arrived and the adapter bound. The test
        // fails if that takes longer than WAIT.
        assertTrue(MainLooper.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, WAIT));
        return list;
    }

    /** Width of the row's picture: 160 for the server's news pictures, 360 for the placeholder. */
    private static int imageWidth(View row) {
        // Delegates to the shared Rows helper. The 160 and 360 are the values the tests below
        // compare against.
        return Rows.imageWidth(row.findViewById(R.id.ivNews));
    }

    /** J10: the news list shows title, date and the server's picture (else the placeholder); a row opens the detail. */
    @Test
    public void newsListShowsTheNewsWithPicturesAndOpensARow() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        RecyclerView list = openNewsList(activity);

        // The backend serves three news items, all laid out at once.
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Neue Lernräume in der Bibliothek", ((TextView) first.findViewById(R.id.tvNewsTitle)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tvNewsSubTitle)).getText().length() > 0);
        // The picture arrives after the row is bound, so the first row is polled until it reaches
        // the server picture's width. The third row is checked once and keeps the placeholder
        // width.
        assertTrue(MainLooper.idleUntil(() -> imageWidth(first) == 160, WAIT));
        assertEquals(360, imageWidth(list.getChildAt(2)));

        list.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's index travels as the "position" extra. The -1 default makes a missing extra
        // fail the comparison.
        assertEquals(2, detail.getIntExtra("position", -1));
    }

    /** J10 offline: with nothing stored the error view, once a list is stored that list. */
    @Test
    public void offlineTheStoredListElseTheErrorView() {
        Offline.begin();
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // Offline with nothing stored, the list never gets rows, so openNewsList would time out.
        // The error text is polled instead.
        Drawer.tap(activity, 8);
        TextView error = activity.findViewById(R.id.tvErrorText);
        assertTrue(MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE, WAIT));
        assertEquals(activity.getString(R.string.error_no_connection), error.getText().toString());

        Offline.end();
        // One online load stores the list for the offline run that follows.
        openNewsList(Robolectric.buildActivity(NavDrawerActivity.class).setup().get());

        Offline.begin();
        // A fresh activity offline shows the three stored rows.
        assertEquals(3, openNewsList(Robolectric.buildActivity(NavDrawerActivity.class).setup().get()).getChildCount());
    }
}
