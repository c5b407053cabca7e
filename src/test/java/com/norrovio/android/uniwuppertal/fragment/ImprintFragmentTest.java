/*
 * Opens the imprint at drawer position 13 through InfoFragmentTest.openPage, which returns the
 * HTML loaded into the web view. It checks that the page begins with the shared style-sheet head
 * and the server's heading, then presses the toolbar item and expects the open-source licence
 * screen to start.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.opensourcelicenses.OpenSourceActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImprintFragmentTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** J63: the server's imprint with the app's style sheet; the toolbar item opens the open-source licences. */
    @Test
    public void imprintShowsTheServersPageAndOpensTheLicences() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        String page = InfoFragmentTest.openPage(activity, 13);
        // The page is passed as the assertion message, so a mismatch shows the whole HTML.
        assertTrue(page, page.startsWith(InfoFragmentTest.HEAD + "\n<h2>Impressum</h2>"));
        assertTrue(page.contains("<p>E-Mail: app@campus.example</p>"));
        // Once the page is loaded, the web view shows and the progress bar is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wvWebView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_open_source, 0);
        // The condition is always true and the wait is zero, so the call is used only for the
        // looper work it runs before the started intent is read.
        MainLooper.idleUntil(() -> true, 0);
        Intent licences = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenSourceActivity.class.getName(), licences.getComponent().getClassName());
    }
}
