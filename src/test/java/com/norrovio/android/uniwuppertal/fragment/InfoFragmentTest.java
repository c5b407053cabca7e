/*
 * Covers the drawer's web-view pages: the info page at position 12 and the imprint at 13.
 * openPage, which ImprintFragmentTest also uses, taps the drawer entry, polls until the web view
 * has received loadDataWithBaseURL and returns that HTML. HEAD is the prefix each such page is
 * expected to start with. The offline test switches Offline on and off to show which source wins:
 * the bundled page while nothing is stored, and the stored page after an online load.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    private static final long WAIT = 30000; // generous for a busy machine

    /**
     * Pages are wrapped in this head so that they use global.css from the app's assets.
     */
    static final String HEAD = "<html><head><link href=\"file:///android_asset/global.css\" rel=\"stylesheet\" type=\"text/css\" /></head><body>";

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    /** Opens a drawer section and returns the page then loaded into its web view. */
    static String openPage(NavDrawerActivity activity, int position) {
        Drawer.tap(activity, position);
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wvWebView));
        // ShadowWebView records the last loadDataWithBaseURL call; the value stays null until the
        // fragment has loaded a page.
        assertTrue(MainLooper.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, WAIT));
        // Every page is expected to load against this same base URL.
        assertEquals("https://www.uni-wuppertal.de", web.getLastLoadDataWithBaseURL().baseUrl);
        return web.getLastLoadDataWithBaseURL().data;
    }

    private static NavDrawerActivity start() {
        // Builds a fresh activity on each call, so each openPage reads the page its own fragment
        // loads.
        return Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
    }

    /** J62: the server's info page with the app's style sheet; the header picture opens full screen. */
    @Test
    public void infoShowsTheServersPageAndTheHeaderFullScreen() {
        NavDrawerActivity activity = start();
        assertEquals(HEAD + "\n<h2>Über diese App</h2>\n<p>Mensa, Termine, Personen, Räume und Ihr Studium auf einen Blick.</p>\n"
                + "<p>Fragen und Anregungen: app@campus.example</p>\n</body></html>", openPage(activity, 12));

        activity.findViewById(R.id.flZoom).performClick();
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // assertSame requires the photo screen to show the very same Bitmap object as the header,
        // not merely an equal one.
        assertSame(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivHeaderImage)).getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap());
    }

    /** HTML rule offline: the stored page, else the bundled info_new / imprint_new, each cut to its body with "{at}" as "@". */
    @Test
    public void offlineTheStoredPageElseTheBundledOne() {
        Offline.begin();
        // No online load has happened in this test yet, so offline the bundled page is shown.
        String bundled = openPage(start(), 12);
        assertTrue(bundled.startsWith(HEAD + "\n<h1>Über die Campus App</h1>"));
        assertTrue(bundled.contains("<a href=\"mailto:app-feedback@campus.example\">app-feedback@campus.example</a>"));
        assertTrue(bundled.endsWith("</body></html>"));
        // The bundled file's {at} placeholders must be replaced and its own head with the title
        // cut away.
        assertFalse(bundled.contains("{at}") || bundled.contains("<title>"));
        String imprint = openPage(start(), 13);
        assertTrue(imprint.startsWith(HEAD + "\n<h1>Impressum</h1>"));
        assertTrue(imprint.contains("<a href=\"mailto:info@campus.example\">info@campus.example</a>"));

        // An online load is done next. The offline load after it must return exactly that HTML,
        // not the bundled page.
        Offline.end();
        String online = openPage(start(), 12);
        assertTrue(online.contains("<h2>Über diese App</h2>"));
        Offline.begin();
        assertEquals(online, openPage(start(), 12));
    }
}
