/*
 * Checks the changelog dialog the main activity shows on a first start. It covers a loaded server
 * page, error texts for a failed or unusable page, the drawer opening when the dialog is closed,
 * and the dialog surviving recreation. start builds the activity and finds the dialog by its
 * Changelog tag, so the backend, offline mode or stored URL config must be set before start is
 * called. tearDown ends offline mode before resetting the app.
 */
package com.norrovio.android.uniwuppertal.dialog;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.Frames;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The changelog the app shows on its first start after an install or update (a fresh test
 * application is one).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangelogDialogTest {

    private NavDrawerActivity activity;
    /**
     * The dialog's root view, set by start. Tests read its WebView, error text and close button
     * from it.
     */
    private View dialog;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    @Test
    public void changelogShowsTheServerPageAndClosingItOpensTheDrawerOnTheFirstStart() {
        start();
        WebView page = dialog.findViewById(R.id.changelog_webview);
        // Waits up to 20 seconds for the WebView to become visible before reading what it was
        // loaded with.
        assertTrue(MainLooper.idleUntil(() -> page.getVisibility() == View.VISIBLE, 20000));
        // The page reaches the WebView through loadDataWithBaseURL, so its HTML is read back from
        // the shadow.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Neu in dieser Version"));
        // The drawer stays closed while the dialog is open.
        assertFalse(Drawer.isOpen(activity));

        dialog.findViewById(R.id.changelog_close_button).performClick();
        // The drawer is only open once the work queued by the click has run, so Frames.run must
        // come before the check.
        Frames.run(activity);
        assertTrue(Drawer.isOpen(activity));
    }

    @Test
    public void changelogShowsAnErrorTextWhenThePageFails() {
        // Offline mode begins before start, so the changelog request fails and the no-connection
        // text shows.
        Offline.begin();
        start();
        assertEquals(activity.getString(R.string.error_no_connection), shownError());
    }

    @Test
    public void changelogShowsAnErrorTextForAPageWithoutItsStyleAndBody() {
        // the configured changelog is a server page without a style
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefUrlConfig", "{\"dsa_change_log\":\"http://localhost:8643/pages/info.html\"}").apply();
        // The URL config is stored before start, so the dialog loads that page and shows the
        // unknown-error text in its place.
        start();
        assertEquals(activity.getString(R.string.error_unknown), shownError());
    }

    @Test
    public void changelogComesBackAfterARotation() {
        // recreate rebuilds the activity as a rotation would; the fragment manager must still hold
        // a ChangelogDialog under the Changelog tag.
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().recreate().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Changelog") instanceof ChangelogDialog);
    }

    /** Waits for the dialog's error text and returns it. */
    private String shownError() {
        TextView error = dialog.findViewById(R.id.changelog_error_msg);
        assertTrue(MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
        return error.getText().toString();
    }

    private void start() {
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // requireView throws if the dialog has no view, so setup must already have shown the
        // dialog when it returns.
        dialog = ((ChangelogDialog) activity.getSupportFragmentManager().findFragmentByTag("Changelog")).requireView();
    }
}
