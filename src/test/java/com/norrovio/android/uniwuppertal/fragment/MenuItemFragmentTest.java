/*
 * Robolectric tests check a drawer item that the server delivers. The drawer is waited on until it
 * holds 17 items, the item is tapped by its label, and the HTML its web view loaded is read back
 * through the web view's shadow. The first test then goes back, switches offline and expects
 * identical HTML. The second recreates the activity and expects the same title and HTML in the new
 * instance. tearDown ends offline mode and resets the app after each test.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A drawer item the server adds opens its page, and offline the page stored last time.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuItemFragmentTest {

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    @Test
    public void serverItemShowsItsPageAndOfflineTheStoredCopy() {
        TestBackend.start();
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        RecyclerView drawer = activity.findViewById(R.id.recyclerDrawer);
        // The count reaching 17 shows that the server's items have been added to the drawer.
        assertTrue(MainLooper.idleUntil(() -> drawer.getAdapter().getItemCount() == 17, 20000));

        String online = open(activity);
        assertEquals("Semesterticket", activity.getSupportActionBar().getTitle());
        assertTrue(online.contains("Fragen: ticket@campus.example"));
        // The loaded page carries both the server's text and a style block.
        assertTrue(online.contains("<style>body {"));

        // Going back lets the same item be tapped again; offline mode starts only after the online
        // page was captured.
        activity.onBackPressed();
        Offline.begin();
        // The stored copy shown offline must match the online HTML exactly.
        assertEquals(online, open(activity));
    }

    /** A rotation recreates the screen; the page comes back with its title and text. */
    @Test
    public void serverItemPageComesBackAfterARotation() {
        TestBackend.start();
        ActivityController<NavDrawerActivity> screen = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        RecyclerView drawer = screen.get().findViewById(R.id.recyclerDrawer);
        assertTrue(MainLooper.idleUntil(() -> drawer.getAdapter().getItemCount() == 17, 20000));
        ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Changelog")).requireView()
                .findViewById(R.id.changelog_close_button).performClick();
        // The changelog dialog is closed before the page is opened, and the page is captured
        // before the recreate.
        String online = open(screen.get());

        NavDrawerActivity rotated = screen.recreate().get();
        // The web view is taken from the recreated activity's content fragment, not the old one.
        WebView web = rotated.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView().findViewById(R.id.wvWebView);
        assertTrue(MainLooper.idleUntil(() -> web.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Semesterticket", rotated.getSupportActionBar().getTitle());
        // The reloaded data must equal the HTML captured before the rotation.
        assertEquals(online, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Taps the server's item "Semesterticket" and returns the page its web view shows. */
    private static String open(NavDrawerActivity activity) {
        Drawer.tap(activity, "Semesterticket");
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
        WebView web = page.findViewById(R.id.wvWebView);
        // Waits up to 20000 for the web view to be shown before reading the last data it loaded
        // with a base URL.
        assertTrue(MainLooper.idleUntil(() -> web.getVisibility() == View.VISIBLE, 20000));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
